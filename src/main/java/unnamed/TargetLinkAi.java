/*
 * Links this actor to the actor in slot params[0]. In action 0, touching the player sets both
 * actors to action 1, and so does touching the actor in slot params[1] when that slot is set and
 * occupied. Action 1 then moves on to 2 on flag 1140850688. In action 3, touching the player while
 * key 16384 is pressed puts the player in state 8 and sets the linked actor to action 1 and this
 * one to 4, which moves to 5 on the same flag.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class TargetLinkAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.reset();
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            return;
        }
        // These blocks run in sequence, so an action set by one block can be handled by a later
        // block in the same update.
        if (this.action == 0) {
            // -1 is ruled out both as the slot and as its index before actors is indexed.
            if (this.params[1] != -1
                    && World.slotIndex[this.params[1]] != -1
                    && this.isTouching(World.actors[World.slotIndex[this.params[1]]])) {
                Actor target = World.actors[World.slotIndex[this.params[0]]];
                target.setAction(1);
                this.setAction(1);
            }
            if (this.isTouching(World.player)) {
                Actor target = World.actors[World.slotIndex[this.params[0]]];
                target.setAction(1);
                this.setAction(1);
            }
        }
        if (this.action == 1) {
            if (this.hasFlag(1140850688)) this.setAction(2);
        }
        if (this.action == 3) {
            if (this.isTouching(World.player)) {
                if (KeyInput.isPressed(16384)) {
                    World.player.setState(8);
                    World.player.setAction(AnimationTable.frameGroups[8][0]);
                    Actor target = World.actors[World.slotIndex[this.params[0]]];
                    target.setAction(1);
                    this.setAction(4);
                }
            }
        }
        if (this.action == 4) {
            if (this.hasFlag(1140850688)) this.setAction(5);
        }
    }
}
