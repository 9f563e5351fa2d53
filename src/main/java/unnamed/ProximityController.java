package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

final public class ProximityController extends Interactable {
    public final void update() {
        Actor obj = this;
        if (obj.isFlagSet(1074266112)) {
            obj.clearFlag(1074266112);
            return;
        }
        Actor player = World.player;
        World.player.onTouchHook(obj);
        switch (obj.state) {
        case 0:
            // Needs both touch and attachment. The push velocity -7936 is -31 units in 8.8 (-7936
            // / 256).
            if (obj.touches(player) && player.grabbed == obj) {
                obj.setState(1);
                obj.setFrame(1);
                player.setState(5);
                player.setFrame(AnimationTable.frameGroups[5][3]);
                player.setFlag(1107296256);
                player.velX = -7936;
            }
            break;
        case 1:
            // Returning to state 0 lets the trigger fire again.
            if (obj.isFlagSet(1140850688)) {
                obj.setState(0);
                obj.setFrame(0);
            }
            break;
        }
    }
}
