package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

final public class SwitchController extends Interactable {
    public final void update() {
        Actor obj = this;
        if (obj.isFlagSet(1074266112)) {
            obj.clearFlag(1074266112);
            // Init only sets stats[0] to 1 and skips the rest of this update.
            obj.stats[0] = 1;
            return;
        }
        Player player = World.player;
        obj.timer += obj.getDelta();
        // Phase 1 switches to frame 2 and returns, so the checks below wait for the next update.
        if (obj.phase == 1 && obj.isFlagSet(1140850688)) {
            obj.setFrame(2);
            return;
        }
        // Needs a fresh press of mask 16384 (key codes 5 or 53), not a held key, while overlapping
        // the player.
        if (obj.phase == 6 && obj.collidesWith(player) && KeyInput.isPressed(16384)) {
            obj.setFrame(5);
            World.player.setState(8);
            World.player.setFrame(123);
        }
        if (obj.phase == 5 && obj.isFlagSet(1140850688)) {
            obj.setFrame(4);
        }
    }
}
