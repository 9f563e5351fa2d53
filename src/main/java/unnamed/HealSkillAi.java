/*
 * Applies a pickup effect to the player on contact. params[2] chooses a type from 0 to 3, and its
 * row in stateCodes gives an idle action and a used action. Touching the player in the idle action
 * adds params[1] to one player stat, switches to the used action and moves the actor onto the
 * player. In the used action, flag 1140850688 deactivates it.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class HealSkillAi extends Interactable {
    /**
     * params[2] must be 0 to 3 or the row lookup throws.
     */
    private static byte[][] stateCodes = {{0, 1}, {2, 3}, {4, 5}, {6, 7}};

    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            this.params[2] = this.readParam(16400);
            return;
        }
        Actor player = World.player;
        if (this.action == stateCodes[this.params[2]][0]) {
            if (this.isTouching(player)) {
                if (this.params[2] == 1) {
                    player.stats[10] += this.params[1];
                } else if (this.params[2] == 0) {
                    player.stats[0] += this.params[1];
                    if (player.stats[0] >= player.stats[1]) {
                        player.stats[0] = player.stats[1];
                    }
                } else if (this.params[2] == 2) {
                    player.stats[5] += this.params[1];
                    if (player.stats[5] >= player.stats[6]) {
                        player.stats[5] = player.stats[6];
                    }
                } else if (this.params[2] == 3) {
                    player.stats[10] += this.params[1];
                }
                this.setAction(stateCodes[this.params[2]][1]);
                // bounds[1] offsets y from the player's position, in the units left after shifting
                // by 8.
                this.setPosition(player.posX >> 8, (player.posY >> 8) + player.bounds[1]);
                return;
            }
        } else if (this.action == stateCodes[this.params[2]][1]) {
            this.setFlag(-2147483392);
            if (this.hasFlag(1140850688)) {
                this.setActive(false);
            }
        }
    }
}
