package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class SkillUnit extends Interactable {

    public final void update() {

        if (this.hasFlag(1074266112)) {
            this.clearHits();
            this.attributes |= 0x1000000;
            this.clearFlag(1074266112);
            return;
        }

        // Area states: attack every active actor, the player included
        if (this.action == 27 || this.action == 28
                || this.action == 30
                || this.action == 29
                || this.action == 31) {
            if (this.hasFlag(1140850688)) this.setActive(false);

            // Each area attack uses the fixed argument 10, and the return skips the projectile
            // logic.
            int i = World.head;
            while (i >= 0) {
                Actor other = World.actors[i];
                if ((other.isType(1) || other == World.player)
                        && other != this
                        && other.hasFlag(-2147483640)
                        && other.stats[0] > 0) {
                    this.tryAttack(other, 10);
                }
                i = World.next[i];
            }
            return;
        }

        // Projectile: hits the player, ends on contact with anything
        if (this.tryAttack(World.player, 10)) {
            // Player states 10 and 11 skip the transition but still receive the flag, and the
            // projectile still ends.
            if (World.player.state != 10
                    && World.player.state != 11) {
                // States 4 and 38 take the action from AnimationTable.frameIndices row 2, other
                // states from row 0.
                if (World.player.state != 4 && World.player.state != 38) {
                    World.player.transitionTo(AnimationTable.frameIndices[0][0]);
                } else {
                    World.player.transitionTo(AnimationTable.frameIndices[2][0]);
                }
            }
            World.player.clearFlag(1509949440);
            this.setActive(false);
        }

        this.applyVelocity();
        if (this.blocked || this.onGround) this.setActive(false);
        if (!this.isInBounds()) this.setActive(false);
    }

}
