/*
 * Runs a three-state actor. State 0 checks other live type 1 actors for hits until it is blocked,
 * state 1 waits, and state 2 deactivates it on flag 1140850688, first clearing the player's
 * chaseTarget if it points here. Setup under flag 1074266112 sets the wait to 80 and starts state
 * 0.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class ChaseAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = 80;
            this.setState(0);
            return;
        }
        Actor player = World.player;
        this.applyVelocity();
        this.stateTime += this.tickRate();
        switch (this.state) {
            case 0:
                // The actor list is walked through nextIndex from headIndex until a negative index
                // is reached. Once isHitActive is false, the scan stops for this update.
                for (int i = World.headIndex; i >= 0; i = World.nextIndex[i]) {
                    Actor o;
                    if (!(o = World.actors[i]).isType(1)
                            || o == this
                            || !o.hasFlag(-2147483640)
                            || o.stats[0] <= 0) {
                        continue;
                    }
                    if (!this.isHitActive()) break;
                    if (this.canHit(o)) {
                        o.setFlag(1082130432);
                        this.hitTarget(o);
                        this.onHitLanded();
                    }
                }
                if (this.blocked) {
                    this.setState(1);
                    this.setAction(0);
                }
                break;
            case 1:
                World.player.canHit(this);
                // The wait is scaled by tickRate, so with params[0] at 80 it ends when stateTime
                // passes 80 tickRate steps.
                if (this.stateTime > this.params[0] * this.tickRate()) {
                    this.setState(2);
                    this.setAction(1);
                }
                break;
            case 2:
                if (this.hasFlag(1140850688)) {
                    if (player.chaseTarget == this) player.chaseTarget = null;
                    this.setActive(false);
                }
                break;
        }
    }
}
