/*
 * Reacts to the player touching this object. Action 10 sets World.exitReached. Action 9 stores a
 * checkpoint and saves. Other actions only track contact in a flag.
 */
package unnamed;

import game.Interactable;
import game.World;

public final class ProximityTrigger extends Interactable {

    public final void update() {
        boolean touching = isTouching(World.player);

        if (action == 10) {
            if (touching) { setActive(false); World.exitReached = true; } return;
        } else if (touching && action == 9) {
            if (touching) {
                // The position is stored in rect units (>> 8). Attributes are kept only for the
                // bits in 0x300000FF.
                World.player.setValue(8, (posX >> 8));
                World.player.setValue(9, (posY >> 8));
                World.player.setValue(2, (World.player.attributes&0x300000FF));
                setActive(false);
                World.saveCheckpoint();
            } return;
        }

        if (hasFlag(1140850688)) { if (hasFlag(-2147483640)) { timer = (timer + frameTicks()); clearFlag(1140850688); } }

        if (touching) { setFlag(-2147483640); } else { clearFlag(-2147483640); }
    }
}
