/*
 * Drives an enemy that moves within params[0] of its home x and switches to an attack sequence
 * when playerInRange passes. Setup under flag 1074266112 loads stats[0], stats[17] and the timing
 * and range params, zeroes the counter params[5], and starts in state 1. Each update advances
 * stateTime and applies velocity. It then checks for death and the params[5] counter, steers
 * toward the player with stats[17], and runs the current state. States 0, 1 and 6 reach state 4
 * through checkRange, and state 4 flows on to 5 and 6 and back to 1. States 8 and 7 form the
 * forced interruption, and state 9 removes the actor.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class CombatAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.stats[0] = this.readParam(16405);
            this.stats[17] = this.readParam(16406);
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            this.params[2] = this.readParam(16402);
            this.params[3] = this.readParam(16403);
            this.params[4] = this.readParam(16404);
            this.params[6] = this.readParam(16407);
            this.params[5] = 0;
            this.reset();
            this.setState(1);
            return;
        }
        Actor player = World.player;
        this.stateTime += this.tickRate();
        this.applyVelocity();

        // Death is checked before the switch, so state 9 takes priority this update. Excluding
        // state 9 keeps its state and action from being set again on every update.
        if (this.state != 9 && this.stats[0] <= 0) {
            this.setState(9);
            this.setAction(10);
        }
        if (this.hasFlag(1074790400)) {
            // params[5] adds player.stats[16] for each flag event; at 7 per event, the third event
            // reaches 21 and trips the block below.
            this.params[5] += player.stats[16];
            this.clearFlag(1074790400);
        }
        // Reaching 20 before death resets the counter and forces state 8, then 7, then back into
        // the state 4 sequence.
        if (this.state != 9 && this.params[5] >= 20) {
            this.params[5] = 0;
            this.setFlag(1074003968);
            this.setState(8);
            this.setAction(9);
        }
        this.steerToward(player, this.stats[17]);

        switch (this.state) {
            case 0:
                // After params[4] tickRate steps, state 0 goes to state 3 (action 4), which turns
                // around into state 1 on flag 1140850688.
                if (this.stateTime >= this.params[4] * this.tickRate()) {
                    this.setState(3);
                    this.setAction(4);
                }
                this.checkRange();
                break;
            case 1:
                // The walk ends once isNearHome(params[0]) fails, a floor gap appears ahead, or
                // the actor is blocked.
                if (!this.isNearHome(this.params[0]) || !this.floorAhead || this.blocked) {
                    this.setState(0);
                    this.setAction(2);
                }
                this.checkRange();
                break;
            case 3:
                if (this.hasFlag(1140850688)) {
                    this.setState(1);
                    this.setAction(3);
                    this.turnAround();
                }
                break;
            case 4:
                // The sequence first holds action 6 while flag 1207959552 is set until flag
                // 1140850688 arrives. It then moves in action 5 for params[2] tickRate steps,
                // turning at walls and gaps, plays action 6 again, and ends in state 5.
                if (this.hasFlag(1207959552) && this.action == 6) {
                    if (this.hasFlag(1140850688)) {
                        this.clearFlag(1207959552);
                        this.setAction(5);
                        this.stateTime = 0;
                    }
                } else if (this.action == 5) {
                    if (this.blocked || !this.floorAhead) this.turnAround();
                    if (this.stateTime >= this.params[2] * this.tickRate()) this.setAction(6);
                } else if (this.action == 6 && this.hasFlag(1140850688)) {
                    this.setState(5);
                    this.setAction(7);
                }
                break;
            case 5:
                if (this.stateTime >= this.params[3] * this.tickRate()) {
                    this.setState(6);
                    this.setAction(3);
                }
                break;
            case 6:
                this.checkRange();
                if (this.isNearHome(this.params[0])) {
                    this.setState(1);
                    this.setAction(3);
                }
                // Positions are fixed point, so params[0]<<8 puts the range in posX units; range
                // 40 gives 10240 either side of homeX. Only motion further outward is reversed.
                if (this.posX >= this.homeX + (this.params[0] << 8)) {
                    if (this.velX > 0) this.turnAround();
                } else if (this.posX <= this.homeX - (this.params[0] << 8)) {
                    if (this.velX < 0) this.turnAround();
                }
                break;
            case 7:
                // Leaving state 7 clears the flag set when the counter tripped and restarts the
                // attack sequence at action 6.
                if (this.stateTime > this.params[6] * this.tickRate()) {
                    this.clearFlag(1074003968);
                    this.setState(4);
                    this.setFlag(1207959552);
                    this.setAction(6);
                }
                break;
            case 8:
                if (this.hasFlag(1140850688)) {
                    this.setState(7);
                    this.setAction(8);
                }
                break;
            case 9:
                if (this.hasFlag(1140850688)) this.setActive(false);
                break;
        }
    }

    /**
     * Starts the state 4 sequence whenever playerInRange(params[1], true) reports true. It is
     * called from states 0, 1 and 6.
     */
    private void checkRange() {
        if (this.playerInRange(this.params[1], true)) {
            this.setState(4);
            this.setFlag(1207959552);
            this.setAction(6);
        }
    }
}
