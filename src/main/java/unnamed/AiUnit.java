package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class AiUnit extends Interactable {

    public final void update() {
        AiUnit _ai = this;

        // --- FIRST FRAME: copy the AI parameters ---
        if (_ai.hasFlag(1074266112)) {
            _ai.counters[0] = _ai.readInt(16398);
            _ai.params[1] = _ai.readInt(16399);
            _ai.params[2] = _ai.readInt(16400);
            _ai.params[3] = _ai.readInt(16401);
            _ai.params[4] = _ai.readInt(16402);
            _ai.params[5] = _ai.readInt(16403);
            _ai.params[14] = _ai.readInt(16404);
            // Start action 9 keeps the values read above; params[12] = 1 later makes every return
            // to idle pick action 9 instead of 12.
            if (_ai.action == 9) {
                _ai.params[12] = 1;
            } else {
                // fixed defaults for every other start state
                _ai.params[1] = 50; _ai.params[2] = 10;
                _ai.params[3] = 30; _ai.params[4] = 30;
                _ai.params[5] = 25; _ai.counters[0] = 30;
                _ai.setPhase(0); _ai.transitionTo(12);
                _ai.params[6] = 1;
            }
            _ai.initParams();
            _ai.setPhase(0);
            _ai.clearFlag(1074266112);
            return;
        }

        if (_ai.linkedIndex < 0 && _ai.checkRange(150, 100)) {
            _ai.endAction(false); return;
        }

        if (!_ai.hasFlag(-2147483640)) return;

        Player _aiP = World.player;

        // React to a hit taken since the last frame
        if (_ai.hasFlag(1074790400)) {
            _ai.clearFlag(1074790400);
            if (_ai.counters[0] <= 0) {
                // out of health: start dying
                _ai.setPhase(9);
                if (_ai.params[9] == 1) {
                    if (!_ai.canAttackTarget(_aiP)) _ai.turnAround();
                    _ai.transitionTo(21);
                } else if (_ai.canAttackTarget(_aiP)) {
                    _ai.transitionTo(18);
                } else {
                    _ai.transitionTo(20);
                }
            } else {
                _ai.setPhase(8); _ai.setFlag(1107296256);
                if (_ai.action == 4) {
                    // A hit in state 4 clears the 0x1000000 bit and zeroes counters[0], as a fall
                    // does below.
                    _ai.attributes &= 0xfeffffff; _ai.counters[0] = 0;
                }
            }
        }

        _ai.applyPhysics(); _ai.updateMovement();

        // Lost footing: fall
        if (!_ai.blockedY && !_ai.standing &&
                _ai.action != 4 && _ai.action != 5 &&
                _ai.action != 6 && _ai.action != 21 &&
                _ai.action != 22) {
            _ai.setPhase(8); _ai.transitionTo(5); _ai.attributes &= 0xfeffffff; _ai.counters[0] = 0;
        }

        // The timer thresholds below are params times 3; with the default params[5] = 25, that is
        // 75.
        _ai.timer += _ai.getSpeed();

        boolean _isBehind    = _ai.inFront(_ai.facing(), 48);
        boolean _isNearXback = _ai.isNearTarget(_aiP);
        boolean _cmd       = _ai.hasFlag(1140850688);

        // Counters tick only while counters[0] is above zero.
        if (_ai.counters[0] > 0) _ai.tickCounters();
        // Touching the player's attack box kills this actor
        _ai.fillBounds(1, Actor.boundsA);
        World.player.fillBounds(2, Actor.boundsB);
        // The overlap check runs every frame, so state 18 or 20 is set again on each overlapping
        // frame, and the switch below already sees phase 9.
        if (MathUtil.rectsOverlap(Actor.boundsA, Actor.boundsB)) {
            _ai.setPhase(9);
            if (_ai.canAttackTarget(_aiP)) _ai.transitionTo(18);
            else                           _ai.transitionTo(20);
        }

        switch (_ai.state) {
        case 0: // idle / waiting
            if (_ai.action == 25 && _cmd) {
                _ai.setPhase(0); _ai.transitionTo(9);
                _ai.moveToward(_aiP); _ai.params[6] = 1;
                break;
            }
            if (_ai.action == 12) {
                if (_ai.detectsTarget(_ai.params[1])) {
                    _ai.transitionTo(9);
                    _ai.params[13] = 1;
                    _ai.timer = 0;
                }
            } else if (_ai.action == 9) {
                if (_ai.params[13] > 0 && _cmd && _ai.timer >= 90) {
                    // After 90 timer units, state 9 reached from state 12 turns around and goes
                    // back.
                    _ai.turnAround(); _ai.transitionTo(12); _ai.params[13] = 0;
                }
            }
            if (_cmd && (_isNearXback || (_isBehind && _ai.action != 10))) {
                _ai.moveToward(_aiP); _ai.setPhase(3);
                if (_ai.isPlayerFar(_ai.params[3])) {
                    // Presetting the timer to params[5]*3 lets phase 3 pass its wait check at once
                    // and go to state 16.
                    _ai.transitionTo(9); _ai.timer = _ai.params[5]*3; _ai.params[6] = 1;
                } else if (_ai.params[6] != 0) {
                    // Half of the params[4]*3 wait that phase 3 needs: 45 of 90 with the default
                    // 30.
                    _ai.transitionTo(9); _ai.timer = _ai.params[4]*3/2;
                } else {
                    _ai.transitionTo(26); _ai.params[6] = 1;
                }
            }
            break;

        case 3: { // engaged
            if (!_ai.canAttackTarget(_aiP)) _ai.moveToward(_aiP);
            if (_ai.action == 26 && _cmd) {
                _ai.transitionTo(11);
                break;
            }
            if ((_ai.action != 11 && _ai.action != 9) || !_cmd) break;
            _ai.clearFlag(1140850688);
            if (!_isBehind) {
                // player no longer ahead: back to idle
                _ai.setPhase(0);
                if (_ai.params[12] > 0) { _ai.transitionTo(9); }
                else                   { _ai.transitionTo(12); }
                break;
            }
            if (_ai.isPlayerFar(_ai.params[3])) {
                if (_ai.action != 11 && _ai.timer < _ai.params[5]*3) break;
                _ai.setPhase(6); _ai.transitionTo(16);
                break;
            }
            boolean _aiOut = _ai.isOutsideView();
            // params[11] counts finished attack rounds; 15360 is 60 pixels in 1/256-pixel units.
            if (_ai.params[11] >= 2 && MathUtil.randomInt(0, 100) > 55
                    && Math.abs(_aiP.posX - _ai.posX) >= 15360 && !_aiOut
                    && !_ai.blockedX && _ai.canSee) {
                _ai.setPhase(5); _ai.transitionTo(13);
                break;
            }
            if (_ai.action == 11 || _ai.timer >= _ai.params[4]*3) {
                _ai.setPhase(7);
                if (MathUtil.randomInt(0, 100) > 70) { _ai.transitionTo(15); }
                else                                 { _ai.transitionTo(17); }
            }
            break;
        }

        case 4: // moving toward targetX
            // The tolerance is params[1] pixels converted to 1/256 pixel; the default 50 gives
            // 12800.
            if (Math.abs(_ai.targetX - _ai.posX) <= (_ai.params[1]<<8)) {
                _ai.setPhase(0);
                if (_ai.params[12] > 0) _ai.transitionTo(9); else _ai.transitionTo(12);
                _ai.cooldown = 0;
            }
            break;

        case 5: { // advancing
            _ai.fillBounds(2, Actor.boundsA);
            // The effect spawns only when the attack box has nonzero width and height.
            if (Actor.boundsA[0] != Actor.boundsA[2] && Actor.boundsA[1] != Actor.boundsA[3]) _ai.spawnEffect(_ai.params[14]);
            boolean _aiOut = _ai.isOutsideView();
            if (!_aiOut && !_ai.blockedX && _ai.canSee) {
                if (!_isBehind) {
                    _ai.setPhase(0);
                    if (_ai.params[12] > 0) _ai.transitionTo(9); else _ai.transitionTo(12);
                    break;
                }
                if (_ai.isPlayerFar(_ai.params[3])) {
                    _ai.setPhase(3); _ai.transitionTo(9); _ai.timer = _ai.params[5]*3;
                }
                break;
            }
            // way blocked or out of range
            if (_isBehind) {
                _ai.setPhase(3); _ai.transitionTo(9);
                break;
            }
            _ai.setPhase(4); _ai.transitionTo(12);
            // A negative product means targetX lies opposite the facing.
            if ((_ai.targetX - _ai.posX) * _ai.facing() < 0) _ai.turnAround();
            // The cooldown is reset to 0 when phase 4 reaches targetX.
            _ai.cooldown = 1000;
            break;
        }

        case 6: // chasing the player
            _ai.chaseTarget(_aiP);
            if (_cmd) {
                _ai.setPhase(3); _ai.transitionTo(9);
            }
            break;

        case 7: // attacking
            _ai.fillBounds(2, Actor.boundsA);
            if (Actor.boundsA[0] != Actor.boundsA[2] && Actor.boundsA[1] != Actor.boundsA[3])
                _ai.spawnEffect(_ai.params[14]);
            if (_cmd) {
                _ai.clearFlag(1140850688);
                _ai.params[10]++;
                // Two completed commands make one round, which increments params[11].
                if (_ai.params[10] >= 2) {
                    _ai.params[10] = 0; _ai.params[11]++;
                    _ai.setPhase(3); _ai.transitionTo(9);
                }
            }
            break;

        case 8: // hit / falling
            if ((_ai.action == 4 || _ai.action == 5) && _ai.checkRange(0, 0)) _ai.endAction(false);

            if (_cmd) {
                _ai.params[6] = 1;
                if      (_ai.action == 2) _ai.transitionTo(8);
                else if (_ai.action == 8) _ai.transitionTo(14);
                else if (_ai.action != 4 && _ai.action != 5) {
                    if (_ai.action == 6) { _ai.endAction(false); }
                    else if (MathUtil.randomInt(0, 100) > 25) {
                        _ai.setPhase(3); _ai.transitionTo(9);
                    } else {
                        _ai.moveToward(_aiP);
                        if (_ai.isPlayerFar(_ai.params[3])) {
                            _ai.setPhase(6); _ai.transitionTo(16); _ai.timer = _ai.params[5]*3/2;
                        } else {
                            _ai.setPhase(7);
                            if (MathUtil.randomInt(0, 100) > 50) { _ai.transitionTo(15); } else { _ai.transitionTo(17); }
                        }
                    }
                }
                else if (_ai.checkRange(0, 0)) { _ai.endAction(false); }
                _ai.clearFlag(1107296256);
            }
            break;

        case 9: // dying
            _ai.setFlag(-2147483392); if (_ai.checkRange(20, 0)) _ai.endAction(false);
            if (_cmd) {
                if      (_ai.action == 18) { _ai.transitionTo(19); }
                else if (_ai.action == 20) { _ai.transitionTo(23); }
                else if (_ai.action == 21) {
                    if (_ai.blockedY) { _ai.transitionTo(22); } }
                else { _ai.endAction(false); }
            }
            break;

        default:
            break;
        }
    }

    // True when this actor's x lies outside the horizontal range of its linked actor's bounds.
    private boolean isOutsideView() {
        // With no linked actor this always returns false; x exactly on an edge counts as outside.
        boolean _result = false;
        if (linkedIndex >= 0) {
            Actor.boundsOf(linkedIndex, Actor.boundsA);
            if (posX >> 8 <= Actor.boundsA[0] || posX >> 8 >= Actor.boundsA[2]) _result = true;
        }
        return _result;
    }
    
    // Spawns an effect actor centered on the actor's bounds.
    private void spawnEffect(int _ai_param) {
        fillBounds(2, Actor.boundsA);
        // Adding two pixel edges and shifting by 7 halves the sum and converts it to 1/256 pixel:
        // (10 + 30) << 7 = 5120 = 20 << 8.
        Actor.spawn(91, _ai_param,
                ((Actor.boundsA[0] + Actor.boundsA[2]) << 7),
                ((Actor.boundsA[1] + Actor.boundsA[3]) << 7),
                hasFlag(-2147483647));
    }
    
}
