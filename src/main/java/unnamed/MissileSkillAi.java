/*
 * Runs a player-triggered projectile through four actions taken from the params[0] row of
 * phaseCodes. In the first action, if the player is seen, on the ground and in state 0, pressing
 * key 16384 puts the player in state 50 and launches. The second waits for flag 1140850688. The
 * third moves until it is blocked or overlaps a live type 1 actor, which takes params[1] damage,
 * and the fourth deactivates on the flag.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class MissileSkillAi extends Interactable {
    /**
     * params[0] must be 0 to 2; each row lists the four actions of one variant in order.
     */
    private static byte[][] phaseCodes = {{0, 3, 6, 9}, {1, 4, 7, 10}, {2, 5, 8, 11}};

    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            return;
        }
        Player player = World.player;
        if (this.action == phaseCodes[this.params[0]][0]) {
            if (this.canSee(player) && player.onGround && player.state == 0) {
                if (KeyInput.isPressed(16384)) {
                    player.setState(50);
                    player.setAction(AnimationTable.frameGroups[50][0]);
                    player.refresh();
                    // The projectile copies the player's facing by turning around when the player
                    // faces -1.
                    if (player.facing() == -1) this.turnAround();
                    this.setAction(phaseCodes[this.params[0]][1]);
                }
            }
        } else if (this.action == phaseCodes[this.params[0]][1]) {
            if (this.hasFlag(1140850688))
                this.setAction(phaseCodes[this.params[0]][2]);
        } else if (this.action == phaseCodes[this.params[0]][2]) {
            this.setFlag(-2147483392);
            this.applyVelocity();
            if (!this.blocked) {
                // Keep flying until the blast overlaps a live enemy.
                boolean hit = false;
                this.fillBox(1, Actor.tmpBoxA);
                for (int i = World.headIndex; i >= 0; i = World.nextIndex[i]) {
                    Actor a;
                    if (!(a = World.actors[i]).isType(1)
                            || a == this
                            || !a.hasFlag(-2147483640)
                            || a.stats[0] <= 0) continue;
                    a.fillBox(1, Actor.tmpBoxB);
                    if (MathUtil.rectsOverlap(Actor.tmpBoxA, Actor.tmpBoxB)) {
                        // Only the first overlapping actor in list order is hit, and setAction(0)
                        // follows only when damage returns true.
                        if (a.damage(this.params[1])) a.setAction(0);
                        hit = true;
                        break;
                    }
                }
                if (!hit) return;
            }
            this.setAction(phaseCodes[this.params[0]][3]);
        } else if (this.action == phaseCodes[this.params[0]][3]) {
            this.setFlag(-2147483392);
            if (this.hasFlag(1140850688)) this.setActive(false);
        }
    }
}
