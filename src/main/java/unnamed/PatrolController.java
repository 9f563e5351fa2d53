/*
 * Per-frame update for an object that waits in state 0 until flag 1074790400 arrives with stats[0]
 * at zero or below. It then shows the frame one past the phase it had at setup. In state 1, once
 * flag 1140850688 is set, it deactivates and turns the nearest actor found by vars[0], with
 * direction -1 when that actor has flag Integer.MIN_VALUE + 1 set and 1 otherwise.
 */
package unnamed;

import game.Actor;
import game.Interactable;

final public class PatrolController extends Interactable {
    private int savedState = 0;
    public final void update() {
        if (this.isFlagSet(1074266112)) {
            this.clearFlag(1074266112);
            // stats[0] starts at 1, and state 1 needs it at zero or below while flag 1074790400
            // is set.
            this.stats[0] = 1;
            // The phase is captured before reset(), so the state-1 frame is that phase plus one.
            this.savedState = this.phase;
            this.reset();
            this.vars[0] = this.readParam(16398);
            this.setState(0);
            return;
        }
        this.tick();
        this.applyVelocity();
        this.tickTimer();
        switch (this.state) {
        case 0:
            if (this.isFlagSet(1074790400)) {
                this.clearFlag(1074790400);
                if (this.stats[0] <= 0) {
                    this.setState(1);
                    this.savedState++;
                    this.setFrame(this.savedState);
                }
            }
            break;
        case 1:
            if (this.isFlagSet(1140850688)) {
                this.setActive(false);
                // A vars[0] of -1 turns no actor.
                if (this.vars[0] != -1) {
                    Actor target = Actor.findNearest(this.vars[0], this.posX, this.posY, false);
                    if (target.isFlagSet(Integer.MIN_VALUE + 1)) {
                        target.setDir(-1);
                    } else {
                        target.setDir(1);
                    }
                }
            }
            break;
        }
    }
}
