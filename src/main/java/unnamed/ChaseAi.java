package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * On setup, params[0] is 80. State 0 hits type-1 actors until blocked, state 1 waits params[0]
 * tick units, and state 2 removes the actor when flag 1140850688 is set.
 */
public final class ChaseAi extends Interactable {
    public final void update() {
        Actor self = this;
        if (self.hasFlag(1074266112)) {
            self.clearFlag(1074266112);
            self.params[0] = 80;
            self.setState(0);
            return;
        }
        Actor player = World.player;
        self.applyVelocity();
        self.stateTime += self.tickRate();
        switch (self.state) {
            case 0:
                Actor s = self;
                // Walks the world's linked list from headIndex through nextIndex. A negative index
                // ends the walk.
                for (int i = World.headIndex; i >= 0; i = World.nextIndex[i]) {
                    Actor o;
                    if (!(o = World.actors[i]).isType(1)
                            || o == s
                            || !o.hasFlag(-2147483640)
                            || o.stats[0] <= 0) {
                        continue;
                    }
                    // Stops once isReady fails, so actors later in the list get no hit on this
                    // tick.
                    if (!s.isReady()) break;
                    if (s.canHit(o)) {
                        o.setFlag(1082130432);
                        s.hitTarget(o);
                        s.onHitLanded();
                    }
                }
                if (self.blocked) {
                    self.setState(1);
                    self.setAction(0);
                }
                break;
            case 1:
                World.player.canHit(self);
                // The threshold scales with tickRate. For example, 80 at tickRate 2 passes once
                // stateTime exceeds 160.
                if (self.stateTime > self.params[0] * self.tickRate()) {
                    self.setState(2);
                    self.setAction(1);
                }
                break;
            case 2:
                if (self.hasFlag(1140850688)) {
                    // Clears the player's chaseTarget only if it points here, so no other chase
                    // target is lost.
                    if (player.chaseTarget == self) player.chaseTarget = null;
                    self.remove(false);
                }
                break;
        }
    }
}
