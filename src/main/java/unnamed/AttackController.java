package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * Only kind 11 has behaviour. Every other kind does nothing in update.
 */
final public class AttackController extends Interactable {
    public final void update() {
        switch (kind) {
        case 11: {
            Actor obj = this;
            if (obj.isFlagSet(1074266112)) {
                obj.clearFlag(1074266112);
                obj.reset();
                return;
            }
            // Movement is applied only on updates where isReady(2) holds.
            if (obj.isReady(2)) {
                obj.applyMovement();
            }
            switch (obj.state) {
            case 0:
                obj.fillBox(1, Actor.box);
                if (!obj.onGround) {
                    obj.setState(2);
                    obj.setFrame(2);
                    World.player.onPushTarget(2, obj);
                } else if (!World.player.hitTest(obj.posX, obj.posY, Actor.box, 16)) {
                    World.player.onPushTarget(2, obj);
                } else {
                    World.player.onPushTarget(1, obj);
                }
                break;
            case 2:
                if (obj.onGround) {
                    obj.setState(0);
                    obj.setFrame(0);
                }
                break;
            }
        }
        }
    }
}
