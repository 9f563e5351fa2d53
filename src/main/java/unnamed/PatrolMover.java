package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * Moves back and forth between vars[4] and vars[5], waiting about ten updates at each end. It also
 * carries an attached player.
 */
final public class PatrolMover extends Interactable {
    public final void update() {
        Actor obj = this;
        if (obj.isFlagSet(1074266112)) {
            obj.clearFlag(1074266112);
            obj.vars[0] = obj.readParam(16398);
            obj.vars[1] = obj.readParam(16399);
            obj.vars[2] = obj.readParam(16400);
            obj.vars[3] = obj.readParam(16401);
            // vars[3] selects axis and direction; vars[4]/vars[5] are the turning points
            if (obj.vars[3] == 0) {
                // vars[4] is always the end reached while moving +1 and vars[5] the end reached
                // while moving -1. With origin 100 and vars[2] = 30, mode 0 gives vars[4] = 100,
                // vars[5] = 70 and direction -1.
                obj.vars[6] = -1;
                obj.vars[4] = obj.originX >> 8;
                obj.vars[5] = (obj.originX >> 8) + obj.vars[2] * obj.vars[6];
            } else if (obj.vars[3] == 1) {
                obj.vars[6] = 1;
                obj.vars[5] = obj.originX >> 8;
                obj.vars[4] = (obj.originX >> 8) + obj.vars[2] * obj.vars[6];
            } else if (obj.vars[3] == 2) {
                obj.vars[6] = -1;
                obj.vars[4] = obj.originY >> 8;
                obj.vars[5] = (obj.originY >> 8) + obj.vars[2] * obj.vars[6];
            } else if (obj.vars[3] == 3) {
                obj.vars[6] = 1;
                obj.vars[5] = obj.originY >> 8;
                obj.vars[4] = (obj.originY >> 8) + obj.vars[2] * obj.vars[6];
            }
            obj.setState(0);
            return;
        }
        World.player.onTouchHook(obj);
        obj.timer += obj.getDelta();
        switch (obj.state) {
        case 0:
            if (obj.timer > 10 * obj.getDelta()) {
                obj.setState(1);
                if (obj.vars[3] == 1 || obj.vars[3] == 0) {
                    // Speed is in whole units, shifted into 8.8, with the sign taken only from
                    // vars[6]. vars[1] = 3 gives 768 or -768.
                    obj.velX = Math.abs(obj.vars[1]) * obj.vars[6] << 8;
                } else {
                    obj.velY = Math.abs(obj.vars[1]) * obj.vars[6] << 8;
                }
            }
            break;
        case 1:
            obj.moveStep();
            // On reaching or passing an end, the position is snapped exactly onto it and the
            // direction flips. State 0 then waits before the velocity is set again.
            if (obj.vars[6] == 1) {
                if (obj.vars[3] == 3 || obj.vars[3] == 2) {
                    if (obj.posY >= obj.vars[4] << 8) {
                        obj.posY = obj.vars[4] << 8;
                        obj.vars[6] = -obj.vars[6];
                        obj.setState(0);
                    }
                } else if (obj.posX >= obj.vars[4] << 8) {
                    obj.posX = obj.vars[4] << 8;
                    obj.vars[6] = -obj.vars[6];
                    obj.setState(0);
                }
            } else if (obj.vars[3] == 3 || obj.vars[3] == 2) {
                if (obj.posY <= obj.vars[5] << 8) {
                    obj.posY = obj.vars[5] << 8;
                    obj.vars[6] = -obj.vars[6];
                    obj.setState(0);
                }
            } else if (obj.posX <= obj.vars[5] << 8) {
                obj.posX = obj.vars[5] << 8;
                obj.vars[6] = -obj.vars[6];
                obj.setState(0);
            }
            break;
        }
        // carry the player standing on this platform
        if (World.player.grabbed != null && World.player.grabbed == obj) {
            // The player's y follows the platform each frame, offset by offsets[1] scaled to 8.8.
            // carryY is set only for modes 2 and 3, and is zeroed while paused.
            World.player.posY = obj.posY + (obj.offsets[1] << 8);
            if (obj.vars[3] == 2 || obj.vars[3] == 3) {
                World.player.carryY = obj.velY;
            }
            if (obj.state == 0) {
                World.player.carryY = 0;
            }
        }
    }
}
