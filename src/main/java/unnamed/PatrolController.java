package unnamed;

import game.Actor;
import game.Interactable;

final public class PatrolController extends Interactable {
    private int savedState = 0;
    public final void update() {
        Actor obj = this;
        if (obj.isFlagSet(1074266112)) {
            obj.clearFlag(1074266112);
            // stats[0] starts at 1, and state 1 needs it at zero or below while flag 1074790400
            // is set.
            obj.stats[0] = 1;
            // The phase at init is kept, so the frame shown on entering state 1 is that phase plus
            // one.
            this.savedState = obj.phase;
            obj.reset();
            obj.vars[0] = obj.readParam(16398);
            obj.setState(0);
            return;
        }
        obj.tick();
        obj.applyMovement();
        obj.tickTimer();
        switch (obj.state) {
        case 0:
            if (obj.isFlagSet(1074790400)) {
                obj.clearFlag(1074790400);
                if (obj.stats[0] <= 0) {
                    obj.setState(1);
                    this.savedState++;
                    obj.setFrame(this.savedState);
                }
            }
            break;
        case 1:
            if (obj.isFlagSet(1140850688)) {
                obj.setLocked(false);
                // A vars[0] of -1 skips the lookup, and no direction is set.
                if (obj.vars[0] != -1) {
                    Actor target = Actor.findNearest(obj.vars[0], obj.posX, obj.posY, false);
                    if (target.isFlagSet(Integer.MIN_VALUE + 1)) {
                        target.setDirection(-1);
                    } else {
                        target.setDirection(1);
                    }
                }
            }
            break;
        }
    }
}
