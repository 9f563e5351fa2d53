/*
 * Drives an actor that steers toward World.player, moves between states based on the player's
 * range, staggers after enough accumulated damage and deactivates once its stats[0] has run out.
 * Setup reads ranges and a mode from params and starts it in state 1. Every later frame advances
 * the timer and applies velocity. It then checks the death and stagger conditions and steers
 * toward the player before running the state machine. vars[11] chooses what state 3 does.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

final public class PlayerController extends Interactable {
    public final void update() {
        if (this.isFlagSet(1074266112)) {
            this.clearFlag(1074266112);
            this.stats[0] = this.readParam(16398);
            this.stats[17] = this.readParam(16399);
            this.vars[0] = this.readParam(16402);
            this.vars[1] = this.readParam(16400);
            this.vars[2] = this.readParam(16401);
            this.vars[3] = this.readParam(16403);
            this.vars[11] = this.readParam(16404);
            // vars[10] is the threshold that vars[9] must reach before the stagger into state 5.
            this.vars[10] = 20;
            this.reset();
            this.setState(1);
            return;
        }
        this.timer += this.getDelta();
        this.applyVelocity();
        Actor player = World.player;
        // The state check makes this fire once. Without it, setFrame(15) would restart every frame
        // while stats[0] stays at zero or below.
        if (this.state != 6 && this.stats[0] <= 0) {
            this.setState(6);
            this.setFrame(15);
        }
        // accumulate the damage dealt by the player until the stagger threshold in vars[10]
        if (this.isFlagSet(1074790400)) {
            this.vars[9] += player.stats[16];
            this.clearFlag(1074790400);
        }
        // Example: a player.stats[16] of 7 per hit reaches 21 on the third hit, which resets
        // vars[9] to 0 and enters state 5.
        if (this.vars[9] >= this.vars[10]) {
            this.vars[9] = 0;
            this.setState(5);
            this.setFrame(0);
        }
        this.steerToward(player, this.stats[17]);
        switch (this.state) {
        case 0:
            if (this.vars[11] == 0) {
                if (this.timer > 10 * this.getDelta() && this.playerInRange(this.vars[1], true)) {
                    this.setState(3);
                    this.setFrame(11);
                    return;
                }
                break;
            }
            if (this.timer >= 5 * this.getDelta()) {
                this.setState(4);
                this.setFrame(4);
                return;
            }
            break;
        case 1:
            // A state change here does not end the frame; the range checks below can still replace
            // it with state 3 or 4.
            if (!this.isNearHome(this.vars[3]) || !this.floorAhead || this.blocked) {
                this.setState(0);
                this.setFrame(2);
            }
            if (this.playerInRange(this.vars[1], false)) {
                if (this.playerInRange(this.vars[2], true)) {
                    this.setState(3);
                    // Within 40, frame 8 starts and vars[6] saves the current x in pixels.
                    if (!this.playerInRange(40, true)) {
                        this.setFrame(2);
                    } else {
                        this.setFrame(8);
                        this.vars[6] = this.posX >> 8;
                    }
                } else if (!this.canSee(World.player)) {
                    this.setState(4);
                    this.setFrame(4);
                }
            }
            return;
        case 3:
            // With vars[11] at 0, state 3 waits on a hit box and phase 11. Otherwise it runs a
            // sequence: phase 2 picks a target, phase 6 moves there, phases 7 to 10 play out, and
            // phase 10 sets vars[8]. The next pass through phase 6 then returns to vars[6], and
            // phase 7 ends the sequence in state 1.
            if (this.vars[11] == 0) {
                if (this.isHitActive()) {
                    this.fillHitBox(2, Actor.rect);
                    // While the hit box collapses to a single point, the frame ends here and the
                    // phase 11 check below is skipped.
                    if (Actor.rect[0] == Actor.rect[2]) if (Actor.rect[1] == Actor.rect[3]) return;
                    int saveX = 0;
                    int saveY = 0;
                }
                if (this.phase == 11 && this.isFlagSet(1140850688)) {
                    this.setState(0);
                    this.setFrame(2);
                }
            }
            else if (this.phase == 2) {
                if (this.timer > 5 * this.getDelta()) {
                    this.setFlag(1074003968);
                    this.setFrame(6);
                    // The target is the player's x offset by 35 times facing(); vars[6] keeps the
                    // starting x for the return leg.
                    this.vars[4] = (World.player.posX >> 8) + this.facing() * 35;
                    this.vars[6] = this.posX >> 8;
                }
            } else if (this.phase == 6) {
                this.faceTowards(World.player);
                if (this.isFlagSet(1140850688)) {
                    if (this.vars[8] != 0) {
                        this.setFrame(7);
                        this.setPosition(this.vars[6], this.posY >> 8);
                    } else {
                        this.setFrame(7);
                        this.setPosition(this.vars[4], this.posY >> 8);
                        // keep the jump target within vars[3] of the origin
                        int limitRight = this.homeX + (this.vars[3] << 8);
                        int limitLeft = this.homeX - (this.vars[3] << 8);
                        // Example: homeX at 200 pixels and a vars[3] of 50 give limits 150 and
                        // 250, so a target of 270 is placed at 250.
                        if (this.vars[4] << 8 >= limitRight) {
                            this.setPosition(limitRight >> 8, this.posY >> 8);
                        } else if (this.vars[4] << 8 <= limitLeft) {
                            this.setPosition(limitLeft >> 8, this.posY >> 8);
                        }
                        this.fillHitBox(1, Actor.rect);
                        this.snapTo(Actor.rect, World.player.facing());
                        // If snapping leaves the actor off the ground, it falls back to its home
                        // x.
                        if (!this.onGround) {
                            this.setPosition(this.homeX >> 8, this.posY >> 8);
                        }
                    }
                }
            } else if (this.phase == 7) {
                this.faceTowards(World.player);
                if (this.isFlagSet(1140850688)) {
                    if (this.vars[8] == 1) {
                        this.vars[8] = 0;
                        this.setState(1);
                        this.setFrame(3);
                        this.clearFlag(1074003968);
                    } else {
                        this.setFrame(8);
                        this.clearFlag(1074003968);
                    }
                }
            } else if (this.phase == 8) {
                this.faceTowards(World.player);
                if (this.isFlagSet(1140850688)) {
                    this.setFrame(9);
                }
            } else if (this.phase == 9) {
                if (this.isFlagSet(1140850688)) {
                    this.setFrame(10);
                }
            } else if (this.phase == 10 && this.isFlagSet(1140850688)) {
                this.vars[8] = 1;
                this.setFlag(1074003968);
                this.setFrame(6);
            }
            return;
        case 4:
            if (this.isFlagSet(1140850688)) {
                this.setState(1);
                this.setFrame(3);
                // The turn runs only on the exit from state 4, not on the exit from state 5.
                this.turnAround();
            }
            break;
        case 5:
            if (this.isFlagSet(1140850688)) {
                this.setState(1);
                this.setFrame(3);
            }
            break;
        case 6:
            if (this.isFlagSet(1140850688)) {
                this.setActive(false);
            }
            break;
        case 7:
            break;
        case 2:
            break;
        }
    }
}
