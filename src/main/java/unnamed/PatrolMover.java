/*
 * Moves a platform back and forth along one axis between two turning points worked out at setup
 * from its home position, a distance and a mode. It alternates between a pause in state 0 and
 * movement in state 1. After the pause it gets a speed of vars[1] in the current direction.
 * Movement ends by clamping to the turning point, reversing direction and pausing again. Each
 * frame it also calls player.onTouchHook and moves the player with it while the player's grabbed
 * field points at it.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

final public class PatrolMover extends Interactable {
    public final void update() {
        if (this.isFlagSet(1074266112)) {
            this.clearFlag(1074266112);
            // vars[1] is the speed, vars[2] the travel distance and vars[3] the mode; a mode
            // outside 0 to 3 leaves vars[4] to vars[6] unchanged.
            this.vars[0] = this.readParam(16398);
            this.vars[1] = this.readParam(16399);
            this.vars[2] = this.readParam(16400);
            this.vars[3] = this.readParam(16401);
            // vars[3] selects axis and direction; vars[4]/vars[5] are the turning points
            if (this.vars[3] == 0) {
                // In every mode vars[4] is the upper bound and vars[5] the lower. Mode 0 example:
                // homeX >> 8 of 100 and vars[2] of 40 give vars[4] 100 and vars[5] 60, moving
                // toward 60 first.
                this.vars[6] = -1;
                this.vars[4] = this.homeX >> 8;
                this.vars[5] = (this.homeX >> 8) + this.vars[2] * this.vars[6];
            } else if (this.vars[3] == 1) {
                this.vars[6] = 1;
                this.vars[5] = this.homeX >> 8;
                this.vars[4] = (this.homeX >> 8) + this.vars[2] * this.vars[6];
            } else if (this.vars[3] == 2) {
                this.vars[6] = -1;
                this.vars[4] = this.homeY >> 8;
                this.vars[5] = (this.homeY >> 8) + this.vars[2] * this.vars[6];
            } else if (this.vars[3] == 3) {
                this.vars[6] = 1;
                this.vars[5] = this.homeY >> 8;
                this.vars[4] = (this.homeY >> 8) + this.vars[2] * this.vars[6];
            }
            this.setState(0);
            return;
        }
        World.player.onTouchHook(this);
        this.timer += this.getDelta();
        switch (this.state) {
        case 0:
            if (this.timer > 10 * this.getDelta()) {
                this.setState(1);
                // The speed magnitude comes from vars[1] whatever its sign; vars[6] supplies the
                // direction, and the value is shifted into 8.8 form on the moving axis only.
                if (this.vars[3] == 1 || this.vars[3] == 0) {
                    this.velX = Math.abs(this.vars[1]) * this.vars[6] << 8;
                } else {
                    this.velY = Math.abs(this.vars[1]) * this.vars[6] << 8;
                }
            }
            break;
        case 1:
            this.moveStep();
            if (this.vars[6] == 1) {
                if (this.vars[3] == 3 || this.vars[3] == 2) {
                    // Clamping to the bound keeps an overshoot from building up over repeated
                    // trips.
                    if (this.posY >= this.vars[4] << 8) {
                        this.posY = this.vars[4] << 8;
                        this.vars[6] = -this.vars[6];
                        this.setState(0);
                    }
                } else if (this.posX >= this.vars[4] << 8) {
                    this.posX = this.vars[4] << 8;
                    this.vars[6] = -this.vars[6];
                    this.setState(0);
                }
            } else if (this.vars[3] == 3 || this.vars[3] == 2) {
                if (this.posY <= this.vars[5] << 8) {
                    this.posY = this.vars[5] << 8;
                    this.vars[6] = -this.vars[6];
                    this.setState(0);
                }
            } else if (this.posX <= this.vars[5] << 8) {
                this.posX = this.vars[5] << 8;
                this.vars[6] = -this.vars[6];
                this.setState(0);
            }
            break;
        }
        // carry the player standing on this platform
        if (World.player.grabbed != null && World.player.grabbed == this) {
            // The player's y follows the platform each frame, offset by bounds[1] scaled to 8.8.
            // carryY is set only for modes 2 and 3, and is zeroed while paused.
            World.player.posY = this.posY + (this.bounds[1] << 8);
            if (this.vars[3] == 2 || this.vars[3] == 3) {
                World.player.carryY = this.velY;
            }
            if (this.state == 0) {
                World.player.carryY = 0;
            }
        }
    }
}
