package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * Per-frame behaviour. The first update after init flag 1074266112 only loads parameters and
 * enters state 1, with no movement that frame.
 */
final public class PlayerController extends Interactable {
    public final void update() {
        Actor obj = this;
        if (obj.isFlagSet(1074266112)) {
            // The flag is cleared before loading, so the parameter load runs once per init.
            obj.clearFlag(1074266112);
            obj.stats[0] = obj.readParam(16398);
            obj.stats[17] = obj.readParam(16399);
            obj.vars[0] = obj.readParam(16402);
            obj.vars[1] = obj.readParam(16400);
            obj.vars[2] = obj.readParam(16401);
            obj.vars[3] = obj.readParam(16403);
            obj.vars[11] = obj.readParam(16404);
            // This threshold is fixed at 20 instead of being read from a parameter like the other
            // vars.
            obj.vars[10] = 20;
            obj.reset();
            obj.setState(1);
            return;
        }
        obj.timer += obj.getDelta();
        obj.applyMovement();
        Actor enemy = World.player;
        obj = this;
        // The state check makes this fire once. Without it, setFrame(15) would restart every frame
        // while stats[0] stays at zero or below.
        if (obj.state != 6 && obj.stats[0] <= 0) {
            obj.setState(6);
            obj.setFrame(15);
        }
        // accumulate the damage dealt by the player until the stagger threshold in vars[10]
        if (obj.isFlagSet(1074790400)) {
            obj.vars[9] += enemy.stats[16];
            obj.clearFlag(1074790400);
        }
        // The counter resets to 0 and does not keep the excess. Hits of 8, 8 and 8 reach 24 on the
        // third hit and leave 0, not 4.
        if (obj.vars[9] >= obj.vars[10]) {
            obj.vars[9] = 0;
            obj.setState(5);
            obj.setFrame(0);
        }
        obj.chase(enemy, obj.stats[17]);
        switch (this.state) {
        case 0:
            if (this.vars[11] == 0) {
                // The timer grows by getDelta each update, so with a steady delta this waits ten
                // updates when vars[11] is 0. Line 54 waits five updates otherwise.
                if (this.timer > 10 * this.getDelta() && this.checkRange(this.vars[1], true)) {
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
            obj = this;
            // There is no return here, so the range checks below can still replace state 0 in the
            // same frame.
            if (!this.canMove(this.vars[3]) || !this.inSight || this.blocked) {
                this.setState(0);
                this.setFrame(2);
            }
            if (obj.checkRange(obj.vars[1], false)) {
                if (obj.checkRange(obj.vars[2], true)) {
                    obj.setState(3);
                    if (!obj.checkRange(40, true)) {
                        obj.setFrame(2);
                    } else {
                        obj.setFrame(8);
                        obj.vars[6] = obj.posX >> 8;
                    }
                } else if (!obj.canSee(World.player)) {
                    obj.setState(4);
                    obj.setFrame(4);
                }
            }
            return;
        // When vars[11] is nonzero, each time flag 1140850688 is set the phase advances 2, 6, 7,
        // 8, 9, 10, then back to 6 and 7 with vars[8] = 1. That second pass through 7 ends in
        // state 1.
        case 3:
            obj = this;
            if (this.vars[11] == 0) {
                if (obj.canAct()) {
                    obj.fillHitBox(2, Actor.rect);
                    // A hit box with equal corners on both axes ends this update early.
                    if (Actor.rect[0] == Actor.rect[2]) if (Actor.rect[1] == Actor.rect[3]) return;
                    int saveX = 0;
                    int saveY = 0;
                }
                if (obj.phase == 11 && obj.isFlagSet(1140850688)) {
                    obj.setState(0);
                    obj.setFrame(2);
                }
            }
            else if (obj.phase == 2) {
                if (obj.timer > 5 * obj.getDelta()) {
                    obj.setFlag(1074003968);
                    obj.setFrame(6);
                    // Both values are whole units (>> 8 drops the 8 fractional bits). vars[4] lies
                    // 35 units from the player along getFacing, and vars[6] is this actor's
                    // starting x.
                    obj.vars[4] = (World.player.posX >> 8) + obj.getFacing() * 35;
                    obj.vars[6] = obj.posX >> 8;
                }
            } else if (obj.phase == 6) {
                obj.trackTarget(World.player);
                if (obj.isFlagSet(1140850688)) {
                    // vars[8] is set only in phase 10, so the second pass through phase 6 returns
                    // to the start point vars[6] instead of the target.
                    if (obj.vars[8] != 0) {
                        obj.setFrame(7);
                        obj.moveTo(obj.vars[6], obj.posY >> 8);
                    } else {
                        obj.setFrame(7);
                        obj.moveTo(obj.vars[4], obj.posY >> 8);
                        // keep the jump target within vars[3] of the origin
                        int limitRight = obj.homeX + (obj.vars[3] << 8);
                        int limitLeft = obj.homeX - (obj.vars[3] << 8);
                        if (obj.vars[4] << 8 >= limitRight) {
                            obj.moveTo(limitRight >> 8, obj.posY >> 8);
                        } else if (obj.vars[4] << 8 <= limitLeft) {
                            obj.moveTo(limitLeft >> 8, obj.posY >> 8);
                        }
                        obj.fillHitBox(1, Actor.rect);
                        obj.clampX(Actor.rect, World.player.getFacing());
                        if (!obj.onGround) {
                            obj.moveTo(obj.homeX >> 8, obj.posY >> 8);
                        }
                    }
                }
            } else if (obj.phase == 7) {
                obj.trackTarget(World.player);
                if (obj.isFlagSet(1140850688)) {
                    if (obj.vars[8] == 1) {
                        obj.vars[8] = 0;
                        obj.setState(1);
                        obj.setFrame(3);
                        obj.clearFlag(1074003968);
                    } else {
                        obj.setFrame(8);
                        obj.clearFlag(1074003968);
                    }
                }
            } else if (obj.phase == 8) {
                obj.trackTarget(World.player);
                if (obj.isFlagSet(1140850688)) {
                    obj.setFrame(9);
                }
            } else if (obj.phase == 9) {
                if (obj.isFlagSet(1140850688)) {
                    obj.setFrame(10);
                }
            } else if (obj.phase == 10 && obj.isFlagSet(1140850688)) {
                obj.vars[8] = 1;
                obj.setFlag(1074003968);
                obj.setFrame(6);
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
                // State 6 only unlocks and is never left here. States 2 and 7 do nothing.
                this.setLocked(false);
            }
            break;
        case 7:
            break;
        case 2:
            break;
        }
    }
}
