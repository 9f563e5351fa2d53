/*
 * Offers the player an action whenever the player's rect overlaps this object's area rect. It
 * writes the action type (this object's action), facing, position and the area's bounds in
 * position units into the player. Action 3 is stricter. At init its posY is moved just above the
 * area top, its rect top is raised by 2, and it only applies while the player is in state 5 or 6
 * with top edges within 20 units. Action 4 applies only while the player is in state 20. Every
 * other action applies only while the player has no action queued.
 */
package unnamed;

import game.Interactable;
import game.Player;
import game.World;

public final class SightCheck extends Interactable {

    public final void update() {
        if (hasFlag(1074266112)) {
            if (action == 3) { getAreaRect(areaId, rectA); posY = (rectA[1] - 1) << 8; } clearFlag(1074266112);
        }

        Player player = World.player;
        getAreaRect(areaId, rectA);
        if (action == 3) { rectA[1] -= 2; }
        player.getRect(1, rectB);

        if ((!player.actionQueued && action != 4) || (action == 4 && player.state == 20)) {
            if (MathUtil.rectsOverlap(rectA, rectB)) {
                if (action == 3 && (player.state == 5 || player.state == 6)) {
                    if (Math.abs(rectA[1] - rectB[1]) <= 20) {
                        player.actionQueued = true;
                        player.actionType = action;
                        player.actionDir = facing();
                        player.actionX = posX;
                        player.actionY = posY;
                        // Bounds are scaled by << 8 into posX/posY units. No maximum Y is written.
                        player.minX = (rectA[0] << 8);
                        player.minY = (rectA[1] << 8);
                        player.maxX = (rectA[2] << 8);
                    }
                } else {
                    player.actionQueued = true;
                    player.actionType = action;
                    player.actionDir = facing();
                    player.actionX = posX;
                    player.actionY = posY;
                    player.minX = (rectA[0] << 8);
                    player.minY = (rectA[1] << 8);
                    player.maxX = (rectA[2] << 8);
                }
            }
        }
    }
}
