/*
 * Each update compares this actor's box in Actor.posA (raised 2 units for action 3) with the
 * player's box in Actor.posB. On overlap it copies this actor's action, facing, position and box
 * origin into the player's dash fields. Any action other than 4 applies only while dashActive is
 * false, while action 4 applies only when the player is in state 20. Action 3 is skipped for
 * player states 5 and 6 when the vertical gap exceeds 20.
 */
package unnamed;

public final class DashBehavior extends AiBase {
    public final void update() { runStateMachine(); }

    public final void runStateMachine() {
        if (checkFlag(0x40080000)) {
            if (action == 3) {
                Actor.fillPosition(animIndex, Actor.posA);
                startY = (Actor.posA[1] - 1) << 8;
            }
            clearFlag(0x40080000);
        }
        Player player = Game.player;
        Actor.fillPosition(animIndex, Actor.posA);
        if (action == 3) {
            Actor.posA[1] -= 2;
        }
        player.attachTarget(1, Actor.posB);
        if ((player.dashActive || action == 4)
                && (action != 4 || player.state != 20)
                || !Collision.intersects(Actor.posA, Actor.posB)) {
            return;
        }
        if (action == 3 && (player.state == 5 || player.state == 6)
                && Math.abs(Actor.posA[1] - Actor.posB[1]) > 20) {
            return;
        }
        player.dashActive = true;
        player.dashAction = action;
        player.dashFacing = getFacing();
        player.dashX = posX;
        player.dashStartY = startY;
        player.dashFromX = Actor.posA[0] << 8;
        player.dashFromY = Actor.posA[1] << 8;
        player.dashFromZ = Actor.posA[2] << 8;
    }
}
