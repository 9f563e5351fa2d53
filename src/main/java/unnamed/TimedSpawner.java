/*
 * Damages the player on contact, then rests for a while. At init four parameters load into vars.
 * In action 0, touching the player sets player state 10 and a ground or air action from
 * vars[2]/vars[3], then applies damage. Flag 1140850688 switches to action 1, which counts vars[0]
 * down once per update and then returns to action 0.
 */
package unnamed;

import game.Interactable;
import game.World;

public final class TimedSpawner extends Interactable {

    public final void update() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            vars[0] = getParam(16399);
            vars[1] = getParam(16398);
            vars[2] = getParam(16400);
            vars[3] = getParam(16401);
            return;
        }

        if (action == 1) {
            // The count runs once per update, not by frameTicks(). A parameter of 30 gives 30
            // updates before it reloads.
            vars[0] = (short)(vars[0] - 1);
            if (vars[0] <= 0) {
                setAction(0); vars[0] = getParam(16399);
            }
        }

        if (action == 0) {
            if (isTouching(World.player)) {
                // vars[2] equal to -1 disables the player reaction.
                if (vars[2] != (short)0xFFFF) {
                    World.player.trySetState(10);

                    if (World.player.onGround) { World.player.setAction(vars[2]); }
                    else { World.player.setAction(vars[3]); }
                    // The damage amount is read again from parameter 16398 on each touching
                    // update.
                    World.player.damage(getParam(16398));

                    if (World.player.stats[0] <= 0) { World.player.trySetState(11); }
                }
            } if (hasFlag(1140850688)) {
                setAction(1);
            }
        }
    }
}
