package unnamed;

import game.Actor;
import game.Interactable;

public final class IdleUnit extends Interactable {

    public final void update() {
        Actor _enemy = this;

        if (_enemy.hasFlag(1074266112)) {
            _enemy.clearFlag(1074266112);
            // counters[0] = 1 keeps this actor selectable by attacks that require counters[0]
            // above zero.
            _enemy.counters[0] = 1;
            _enemy.setPhase(0);
            return;
        }

        Actor _self = _enemy;
        if (_enemy.hasFlag(1074790400)) {
            _self.clearFlag(1074790400);
            _self.setPhase(1);
            // Once flag 1074790400 has been set, the actor moves under physics in phase 1 until it
            // leaves bounds.
            _self.transitionTo(1);
        }
        switch (_enemy.state) {
            case 0: return;
            case 1: _self.applyPhysics();
                if (!_self.isInBounds()) _self.endAction(false);
                break;
            default: break;
        }
    }
}
