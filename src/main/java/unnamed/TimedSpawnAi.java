package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * State 0 waits for the player to come near. State 1 counts params[1] down once per update. State
 * 2 removes the actor when flag 1140850688 is set.
 */
public final class TimedSpawnAi extends Interactable {
    public final void update() {
        Actor self = this;
        if (self.hasFlag(1074266112)) {
            self.params[0] = self.readParam(16398);
            self.params[1] = self.readParam(16399);
            self.params[2] = self.readParam(16400);
            self.setState(0);
            self.setAction(1);
            self.clearFlag(1074266112);
            return;
        }
        switch (self.state) {
            case 0:
                if (self.isNear(World.player)) {
                    self.setState(1);
                    self.setAction(2);
                }
                break;
            case 1:
                // Counts updates rather than tickRate units. A starting params[1] of zero or less
                // fires on the first update.
                self.params[1]--;
                if (self.params[1] <= 0) {
                    self.setAction(0);
                    self.setState(2);
                    // Damage and the player action apply only if the player is still near when the
                    // count ends.
                    if (self.isNear(World.player)) {
                        World.player.takeDamage(self.readParam(16398));
                        World.player.setAction(self.params[2]);
                    }
                }
                break;
            case 2:
                if (self.hasFlag(1140850688)) self.remove(false);
                break;
        }
    }
}
