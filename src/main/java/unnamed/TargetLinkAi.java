package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * params[0] is the slot of the linked actor. params[1] is an optional second trigger slot, where
 * -1 means none.
 */
public final class TargetLinkAi extends Interactable {
    public final void update() {
        TargetLinkAi self = this;
        if (self.hasFlag(1074266112)) {
            self.clearFlag(1074266112);
            self.initBounds();
            self.params[0] = self.readParam(16398);
            self.params[1] = self.readParam(16399);
            return;
        }
        if (self.action == 0) {
            // Skips the second trigger when params[1] is -1 or its slot maps to -1, before actors
            // is indexed.
            if (self.params[1] != -1
                    && World.slotIndex[self.params[1]] != -1
                    && self.isNear(World.actors[World.slotIndex[self.params[1]]])) {
                Actor target = World.actors[World.slotIndex[self.params[0]]];
                target.setAction(1);
                self.setAction(1);
            }
            // Both triggers set action 1 on the linked actor and on this one, and both can fire on
            // the same tick.
            if (self.isNear(World.player)) {
                Actor target = World.actors[World.slotIndex[self.params[0]]];
                target.setAction(1);
                self.setAction(1);
            }
        }
        if (self.action == 1) {
            if (self.hasFlag(1140850688)) self.setAction(2);
        }
        if (self.action == 3) {
            if (self.isNear(World.player)) {
                // Fires only in action 3, with the player near and input bit 16384 pressed.
                if (KeyInput.isPressed(16384)) {
                    World.player.setState(8);
                    World.player.setAction(AnimationTable.frameGroups[8][0]);
                    Actor target = World.actors[World.slotIndex[self.params[0]]];
                    target.setAction(1);
                    self.setAction(4);
                }
            }
        }
        if (self.action == 4) {
            if (self.hasFlag(1140850688)) self.setAction(5);
        }
    }
}
