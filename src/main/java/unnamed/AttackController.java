/*
 * Runs the per-frame update for an object whose kind is 11; other kinds do nothing. It moves only
 * when isReady(2) passes. While grounded in state 0, it calls World.player.handlePushPull with 1
 * or 2 depending on whether player.hitTest touches its box. Leaving the ground switches it to
 * state 2, and landing returns it to state 0.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

final public class AttackController extends Interactable {
    public final void update() {
        switch (kind) {
        case 11: {
            // When flag 1074266112 is set, the update clears it and calls reset() in place of this
            // frame's movement and state logic.
            if (this.isFlagSet(1074266112)) {
                this.clearFlag(1074266112);
                this.reset();
                return;
            }
            if (this.isReady(2)) {
                this.applyVelocity();
            }
            switch (this.state) {
            case 0:
                // Actor.box is a shared scratch rectangle, refilled here before hitTest reads it.
                this.fillBox(1, Actor.box);
                if (!this.onGround) {
                    this.setState(2);
                    this.setFrame(2);
                    World.player.handlePushPull(2, this);
                } else if (!World.player.hitTest(this.posX, this.posY, Actor.box, 16)) {
                    World.player.handlePushPull(2, this);
                } else {
                    World.player.handlePushPull(1, this);
                }
                break;
            case 2:
                if (this.onGround) {
                    this.setState(0);
                    this.setFrame(0);
                }
                break;
            }
        }
        }
    }
}
