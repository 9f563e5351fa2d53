/*
 * Steps an object's animation by phase: phases 1 and 5 move to a new frame once flag 1140850688 is
 * set. Phase 6 starts frame 5 and sets the player to state 8, frame 123.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

final public class SwitchController extends Interactable {
    public final void update() {
        if (this.isFlagSet(1074266112)) {
            this.clearFlag(1074266112);
            // Init only sets stats[0] to 1 and skips the rest of this update.
            this.stats[0] = 1;
            return;
        }
        Player player = World.player;
        this.timer += this.getDelta();
        if (this.phase == 1 && this.isFlagSet(1140850688)) {
            this.setFrame(2);
            return;
        }
        // isPressed is true only on the poll where the key went down, so holding it does not
        // retrigger; keyToMask gives 16384 for codes 5 and 53.
        if (this.phase == 6 && this.isTouching(player) && KeyInput.isPressed(16384)) {
            this.setFrame(5);
            World.player.setState(8);
            World.player.setFrame(123);
        }
        if (this.phase == 5 && this.isFlagSet(1140850688)) {
            this.setFrame(4);
        }
    }
}
