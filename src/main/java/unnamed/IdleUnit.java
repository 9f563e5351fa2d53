/*
 * Keeps an actor still until flag 1074790400 is seen, then puts it in state 1 with action 1; there
 * it moves with its velocity and is deactivated once it leaves bounds.
 */
package unnamed;

import game.Actor;
import game.Interactable;

public final class IdleUnit extends Interactable {

    public final void update() {

        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            // stats[0] = 1 keeps this actor selectable by attacks that require stats[0]
            // above zero.
            this.stats[0] = 1;
            this.setState(0);
            return;
        }

        if (this.hasFlag(1074790400)) {
            this.clearFlag(1074790400);
            this.setState(1);
            this.transitionTo(1);
        }
        switch (this.state) {
            case 0: return;
            case 1: this.applyVelocity();
                if (!this.isInBounds()) this.setActive(false);
                break;
            default: break;
        }
    }
}
