/*
 * Drives a ground enemy through a per-frame state machine with states 0 to 4. While flag
 * 1074266112 is set, the update only loads its settings, resets and clears the flag, so setup
 * always runs before any behaviour. The settings come from readParam when areaId is non-negative
 * and from fixed values otherwise. Later updates first react to flag 1074790400, apply velocity
 * and sample the player checks. They then branch on state: walk and watch for the player in 0,
 * face the player and step through actions in 1, move in action 13 in 2 until a stop condition,
 * wait in 3, and end in 4.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class BossAttackAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            // With a target area, the values come from consecutive readParam keys 16398 to 16404.
            // Being in action 10 at setup also sets params[11], which later keeps the actor in
            // action 10 rather than returning it to walking in action 12.
            if (this.areaId >= 0) {
                this.stats[0] = this.readParam(16398);
                this.params[1] = this.readParam(16399);
                this.params[2] = this.readParam(16400);
                this.params[3] = this.readParam(16401);
                this.params[4] = this.readParam(16402);
                this.params[5] = this.readParam(16403);
                this.params[6] = this.readParam(16404);
                if (this.action == 10) {
                    this.params[11] = 1;
                }
            } else {
                // Without an area the actor starts walking in action 12 with fixed values.
                this.params[1] = 50;
                this.params[2] = 10;
                this.params[3] = 30;
                this.params[4] = 30;
                this.params[5] = 25;
                this.params[6] = 70;
                this.stats[0] = 30;
                this.setAction(12);
                this.params[6] = 1;
            }
            this.reset();
            this.setState(0);
            this.clearFlag(1074266112);
            return;
        }
        // Untargeted instances are discarded when isOffScreen(150, 100) reports true. This check
        // comes before the flag gate, so it still runs while the actor is gated off.
        if (this.areaId < 0 && this.isOffScreen(150, 100)) {
            this.setActive(false);
            return;
        }
        if (!this.hasFlag(-2147483640)) return;
        if (this.hasFlag(1074790400)) {
            this.clearFlag(1074790400);
            // A zero or negative stats[0] ends the actor the same way state 2 does: state 4,
            // action 16 and a spawned type 91 actor. Otherwise it goes to state 3 with flag
            // 1107296256 set.
            if (this.stats[0] <= 0) {
                this.setState(4);
                this.setAction(16);
                this.fillBox(2, Actor.tmpBoxA);
                // tmpBoxA is a static scratch array on Actor, so the corner is read straight after
                // fillBox fills it. Shifting by 8 puts the box x and y into the same fixed-point
                // units as posX; for example, 120 becomes 30720.
                Actor attack = Actor.spawn(91, 31, Actor.tmpBoxA[0] << 8, Actor.tmpBoxA[1] << 8, true);
                attack.lifetime = 100;
            } else {
                this.setState(3);
                this.setFlag(1107296256);
                // Masking with 0xFEFFFFFF clears only bit 24 (0x01000000) of attributes.
                if (this.action == 4) this.attributes &= 0xFEFFFFFF;
            }
        }
        this.applyVelocity();
        // Leaving the ground outside actions 4 and 5 forces state 3 and action 5 and zeroes
        // stats[0], so the refresh call below stops running.
        if (!this.onGround && !this.standing && this.action != 4 && this.action != 5) {
            this.setState(3);
            this.setAction(5);
            this.attributes &= 0xFEFFFFFF;
            this.stats[0] = 0;
        }
        this.stateTime += this.tickRate();
        // These four values are sampled once and shared by every state branch below; justPressed
        // is just flag 1140850688.
        boolean canAttack = this.isPlayerAhead(this.facing(), 48);
        Player player = World.player;
        boolean inRange = this.isTouching(player);
        boolean justPressed = this.hasFlag(1140850688);
        if (this.stats[0] > 0) this.refresh();
        switch (this.state) {
            case 0:
                // Once walkedPast(params[1]) is true, walking in action 12 turns into action 10,
                // and params[12] records this so the turn-back below can happen. stateTime
                // restarts for the 90 count.
                if (this.action == 12 && this.walkedPast(this.params[1])) {
                    this.setAction(10);
                    this.params[12] = 1;
                    this.stateTime = 0;
                }
                if (justPressed) {
                    if (this.action == 10) {
                        // With params[11] set, the flag is cleared and action 11 is picked only
                        // when the roll exceeds 85. Otherwise, after a walk, the actor turns back
                        // to action 12 once stateTime reaches 90.
                        if (this.params[11] > 0) {
                            this.clearFlag(1140850688);
                            if (MathUtil.randomInt(0, 100) > 85) this.setAction(11);
                        } else if (this.params[12] > 0 && justPressed && this.stateTime >= 90) {
                            this.turnAround();
                            this.setAction(12);
                            this.params[12] = 0;
                        }
                    } else if (this.action == 11) {
                        this.setAction(10);
                    }
                    if (this.action == 21) {
                        this.setState(0);
                        this.setAction(10);
                        this.faceTowards(player);
                        this.params[6] = 1;
                    } else if (World.activeCount > 0 || inRange || canAttack) {
                        this.faceTowards(player);
                        this.setState(1);
                        if (this.params[6] != 0) this.setAction(10);
                        else {
                            this.setAction(22);
                            this.params[6] = 1;
                        }
                    }
                }
                break;
            case 1:
                if (!this.isFacing(player)) this.faceTowards(player);
                if (justPressed) {
                    // Action 22 always goes to 14. Otherwise, losing both canAttack and
                    // activeCount returns the actor to state 0, where it walks away (turning first
                    // at a floor gap) unless params[11] keeps it in action 10. Action 10 leads to
                    // 14, and 14 leads to state 2 with action 13.
                    if (this.action == 22) this.setAction(14);
                    else if (!canAttack && World.activeCount <= 0) {
                        this.setState(0);
                        if (this.params[11] > 0) {
                            this.setAction(10);
                        } else {
                            if (!this.floorAhead) this.turnAround();
                            this.setAction(12);
                        }
                    } else if (this.action == 10) {
                        this.setAction(14);
                    } else if (this.action == 14) {
                        this.setState(2);
                        this.setAction(13);
                    }
                }
                break;
            case 2:
                // True when this actor has left the target's horizontal span.
                boolean outside;
                if (this.areaId >= 0) {
                    Actor.getAreaRect(this.areaId, Actor.tmpBoxA);
                    // posX is fixed point, so shifting by 8 converts it to the rectangle's units.
                    // Touching either x edge counts as outside.
                    outside = this.posX >> 8 <= Actor.tmpBoxA[0] || this.posX >> 8 >= Actor.tmpBoxA[2];
                } else {
                    outside = false;
                }
                // The run stops on leaving the area, on being blocked, with no floor ahead, on
                // touching the player, or once stateTime reaches params[6]*3 (3 when params[6] is
                // 1).
                if (outside || this.blocked || !this.floorAhead || this.stateTime >= this.params[6] * 3 || inRange) {
                    this.stats[0] = 0;
                    this.setState(4);
                    this.setAction(16);
                    this.fillBox(2, Actor.tmpBoxA);
                    Actor attack = Actor.spawn(91, 31, Actor.tmpBoxA[0] << 8, Actor.tmpBoxA[1] << 8, true);
                    attack.lifetime = 100;
                }
                break;
            case 3:
                // params[6] is set to 1 on each update here, so a later engage from state 0 uses
                // action 10, not 22.
                this.params[6] = 1;
                if ((this.action == 4 || this.action == 5) && this.isOffScreen(0, 0)) this.setActive(false);
                if (justPressed) {
                    this.clearFlag(1107296256);
                    // A comboCount of exactly 2 sends the actor straight back to state 2. In
                    // actions 4 and 5 it stays in state 3 until it goes off screen.
                    if (this.comboCount == 2) {
                        this.setState(2);
                        this.setAction(13);
                    } else if (this.action != 4 && this.action != 5) {
                        this.setState(1);
                        this.setAction(10);
                    } else if (this.isOffScreen(0, 0)) this.setActive(false);
                }
                break;
            case 4:
                // Ending takes two flag events: the first switches action 16 to 17, and the next
                // deactivates the actor.
                if (justPressed) {
                    if (this.action == 16) this.setAction(17);
                    else this.setActive(false);
                }
                break;
        }
    }
}
