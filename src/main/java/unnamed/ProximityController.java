/*
 * While the player touches this object with its grabbed field pointing here, the object enters
 * state 1. It forces the player into state 5 with the frame from AnimationTable.frameGroups[5][3],
 * sets flag 1107296256 on the player and gives it a negative velX. Once flag 1140850688 is set,
 * the object returns to state 0 and can trigger again.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

final public class ProximityController extends Interactable {
    public final void update() {
        if (this.isFlagSet(1074266112)) {
            this.clearFlag(1074266112);
            return;
        }
        Actor player = World.player;
        World.player.onTouchHook(this);
        switch (this.state) {
        case 0:
            if (this.isTouching(player) && player.grabbed == this) {
                this.setState(1);
                this.setFrame(1);
                player.setState(5);
                player.setFrame(AnimationTable.frameGroups[5][3]);
                player.setFlag(1107296256);
                player.velX = -7936;
            }
            break;
        case 1:
            if (this.isFlagSet(1140850688)) {
                this.setState(0);
                this.setFrame(0);
            }
            break;
        }
    }
}
