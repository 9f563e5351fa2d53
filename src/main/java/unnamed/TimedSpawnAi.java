/*
 * Arms on contact with the player and fires after a countdown. Setup loads three params and starts
 * in state 0 with action 1, and touching the player moves it to state 1. Once the count runs out
 * it switches to action 0 and state 2, damaging the player and setting their action to params[2]
 * only if still touching. State 2 deactivates on flag 1140850688.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class TimedSpawnAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            this.params[2] = this.readParam(16400);
            this.setState(0);
            this.setAction(1);
            this.clearFlag(1074266112);
            return;
        }
        switch (this.state) {
            case 0:
                if (this.isTouching(World.player)) {
                    this.setState(1);
                    this.setAction(2);
                }
                break;
            case 1:
                // The count drops once per update and is not scaled by tickRate, so 30 fires on
                // the 30th update in state 1.
                this.params[1]--;
                if (this.params[1] <= 0) {
                    this.setAction(0);
                    this.setState(2);
                    if (this.isTouching(World.player)) {
                        World.player.damage(this.readParam(16398));
                        World.player.setAction(this.params[2]);
                    }
                }
                break;
            case 2:
                if (this.hasFlag(1140850688)) this.setActive(false);
                break;
        }
    }
}
