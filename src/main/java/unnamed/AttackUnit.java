package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class AttackUnit extends Interactable {

    public final void update() {
        Actor _attack = this;

        // The block returns at its end, so none of the state handling below runs in the same call.
        if (_attack.hasFlag(1074266112)) {
            _attack.clearHits();
            // Actions 39, 40 and 41 keep the 0x1000000 bit clear; the same three actions also never
            // end on a collision further down.
            if (_attack.action != 39 && _attack.action != 40 && _attack.action != 41) _attack.attributes |= 0x1000000;
            _attack.clearFlag(1074266112);
            return;
        }

        if (_attack.action == 34
                || _attack.action == 36
                || _attack.action == 38
                || _attack.action == 74
                || _attack.action == 39
                || _attack.action == 40
                || _attack.action == 41
                || _attack.action == 43
                || _attack.action == 37) {
            // Action 74 is ended here but still goes through the hit, physics and bounds steps
            // below in this call.
            if (_attack.action == 74 && _attack.hasFlag(1140850688))
                _attack.endAction(false);
            if (_attack.params[0] == 1) {
                // params[0]=1: damage only the player
                if (_attack.tryAttack(World.player, _attack.params[2])) {
                    if (World.player.hasFlag(1073750016)) World.player.onTouchHook(_attack);
                    Actor _attackHit = _attack.spawnHit(_attack, World.player);
                    _attackHit.params[2] = _attack.params[2];
                    World.player.clearFlag(1509949440);
                    // The transition runs only if the player still has counters[0] above zero
                    // after the attack.
                    if (World.player.counters[0] > 0) World.player.transitionTo(_attack.params[1]);
                    // The higher params[3], the less often a hit ends the attack; a value at or
                    // above the largest randomInt(0, 100) result keeps it alive.
                    if (MathUtil.randomInt(0, 100) > _attack.params[3]) _attack.endAction(false);
                }
            } else {
                // otherwise damage every other active actor that is not in the same guarded group
                int _idx = World.head;
                // World.next links the actor indices; a negative index ends the walk.
                while (_idx >= 0) {
                    Actor _other = World.actors[_idx];
                    // Actors in the attack's own enemyGroup are skipped unless their params[8] is
                    // zero or below.
                    if (_other.isActive(1) && _other != _attack
                            && _other.hasFlag(-2147483640)
                            && _other.counters[0] > 0
                            && _other != null
                            && (_other.params[7] != _attack.enemyGroup || _other.params[8] <= 0)
                            && _attack.tryAttack(_other, _attack.params[2])) {
                        _attack.spawnHit(_attack, _other);
                        _other.onTouchHook(_attack);
                        if (_other.counters[0] > 0) {
                            _other.transitionTo(_attack.params[1]);
                            // The target's own update runs inside this loop, so it reacts within
                            // the same frame.
                            _other.update();
                        }
                        if (MathUtil.randomInt(0, 100) > _attack.params[3]) {
                            _attack.endAction(false);
                            // Returning skips applyPhysics and the collision spawn for this frame.
                            return;
                        }
                    }
                    _idx = World.next[_idx];
                }
            }
            _attack.applyPhysics();
            // On any collision the attack ends and leaves a follow-up actor behind
            if ((_attack.blockedX || _attack.grounded || _attack.blockedY)
                    && _attack.action != 74 && _attack.action != 39 && _attack.action != 40 && _attack.action != 41) {
                _attack.endAction(false);
                Actor _dSpike = null;
                if (_attack.action == 43) {
                    // spawned at the bounds edge in the facing direction
                    _attack.fillBounds(1, Actor.boundsA);
                    int _spkX = (_attack.facing() == 1) ? Actor.boundsA[2] : Actor.boundsA[0];
                    // Bounds are in whole pixels and positions in 1/256 pixel, hence the shift; an
                    // edge at x = 120 gives 30720.
                    _dSpike = Actor.spawn(7, _attack.params[5],
                            _spkX << 8, _attack.posY, _attack.hasFlag(-2147483647));
                } else {
                    _dSpike = Actor.spawn(7, _attack.params[5],
                            _attack.posX, _attack.posY, _attack.hasFlag(-2147483647));
                }
                // The follow-up actor carries the same params[2] value into its own attacks.
                _dSpike.params[2] = _attack.params[2];
            }
            if (!_attack.isInBounds()) _attack.endAction(false);
        }

        if ((_attack.action == 22
                || _attack.action == 23
                || _attack.action == 24
                || _attack.action == 47
                || _attack.action == 48
                || _attack.action == 49
                || _attack.action == 58
                || _attack.action == 25
                || _attack.action == 32
                || _attack.action == 33
                || _attack.action == 26)
                && _attack.hasFlag(1140850688)) {
            _attack.endAction(false);
        }

        // Area attack: hits every overlapping active actor, the player included
        if (_attack.action == 27
                || _attack.action == 28
                || _attack.action == 30
                || _attack.action == 29
                || _attack.action == 31) {
            if (_attack.hasFlag(1140850688)) _attack.endAction(false);
            int _idx = World.head;
            while (_idx >= 0) {
                Actor _other = World.actors[_idx];
                if ((_other.isActive(1) || _other == World.player)
                        && _other != _attack
                        && _other.hasFlag(-2147483640)
                        && _other.counters[0] > 0) {
                    // boundsA and boundsB are static arrays shared by every actor, so both are
                    // filled right before each overlap test.
                    _attack.fillBounds(2, Actor.boundsA);
                    _other.fillBounds(1, Actor.boundsB);
                    if (MathUtil.rectsOverlap(Actor.boundsA, Actor.boundsB)
                            && _other.applyDamage(_attack.params[2] > 0 ? _attack.params[2] : 10)) {
                        if (_other.kind == 0) {
                            // Kind 0 targets go to state 3 when they can attack back and to state
                            // 2 otherwise.
                            if (!_other.canAttackTarget(_attack)) _other.transitionTo(2);
                            else _other.transitionTo(3);
                        } else {
                            _other.transitionTo(2);
                        }
                    }
                }
                _idx = World.next[_idx];
            }
        }

        if ((_attack.action == 0
                || _attack.action == 12
                || _attack.action == 6
                || _attack.action == 16
                || _attack.action == 17
                || _attack.action == 18
                || _attack.action == 2
                || _attack.action == 4
                || _attack.action == 14)
                && _attack.hasFlag(1140850688)) {
            _attack.endAction(false);
        }

        if (_attack.action == 76) {
            _attack.applyPhysics();
            if (_attack.blockedX) {
                _attack.turnAround();
                // Integer division truncates toward zero, so small speeds die out: 3 becomes 1,
                // then 0.
                _attack.velX /= 2;
            }
            // bounce off the floor while moving
            if (_attack.velY > 0 && _attack.blockedY && _attack.velX != 0) {
                // The rebound keeps a third or a quarter of the fall speed, reversed; velY 900
                // becomes -300 or -225.
                if (MathUtil.randomInt(0, 1) == 1) {
                    _attack.velY /= -3;
                    _attack.velX /= 2;
                } else {
                    _attack.velY /= -4;
                    _attack.velX /= 2;
                }
            }
            // After this, state 77 holds for its own delay and then ends the actor.
            if (_attack.timerElapsed(35)) {
                _attack.transitionTo(77);
                return;
            }
        }
        else if (_attack.action == 77) {
            if (_attack.timerElapsed(10)) {
                _attack.endAction(false);
                return;
            }
        }
        else if ((_attack.action == 61 || _attack.action == 62 || _attack.action == 63 || _attack.action == 64)
                && _attack.hasFlag(1140850688)) {
            _attack.endAction(false);
        }
    }
}
