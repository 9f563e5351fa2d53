/*
 * Drives an enemy through numbered states from per-frame flags, timers and player distance. An
 * update that sees the init flag loads parameters into vars and stats. If action is not 9, it
 * replaces them with fixed defaults and starts action 12. Otherwise vars[12] is set, and every
 * later return to state 0 then picks action 9 instead of 12. Each later frame handles a pending
 * hit, forces a fall state when airborne, advances timer, and then dispatches on state: 0
 * idle/walk, 3 engage, 4 return toward homeX, 5 and 7 attack moves, 6 move toward the player, 8
 * hit reaction and 9 defeat. Most transitions wait for flag 1140850688, which is read once per
 * frame into isAttack.
 */
package unnamed;

import game.Interactable;
import game.Player;
import game.World;

public final class EnemyAi extends Interactable {

    public final void update() {
        if (hasFlag(1074266112)) {
            stats[0] = getParam(16398);
            vars[1] = getParam(16399);
            vars[2] = getParam(16400);
            vars[3] = getParam(16401);
            vars[4] = getParam(16402);
            vars[5] = getParam(16403);
            vars[14] = getParam(16404);
            if (action == 9) { vars[12] = (short)1; }
            else {
                vars[1] = (short)50;
                vars[2] = (short)10;
                vars[3] = (short)30;
                vars[4] = (short)30;
                vars[5] = (short)25;
                stats[0] = (short)30;
                trySetState(0);
                setAction(12);
                vars[6] = (short)1;
            }
            reset();
            trySetState(0); clearFlag(1074266112);
            return;
        }

        // Only actors with no area (areaId < 0) are culled when off screen, with margins 150 and
        // 100.
        if (areaId < 0) { if (isOffScreen(150, 100)) { setActive(false); return; } }
        if (hasFlag(-2147483640)) {
            Player player = World.player;
            if (hasFlag(1074790400)) {
                clearFlag(1074790400);
                if (stats[0] <= 0) {
                    trySetState(9);
                    if (vars[9] == 1) {
                        if (!isFacing(player)) {
                            turnAround();
                        }
                        setAction(21);
                    }
                    else if (isFacing(player)) { setAction(18); }
                    else { setAction(20); }
                } else {
                    trySetState(8);
                    setFlag(1107296256);
                    // 0xfeffffff clears bit 24 of attributes. Together with stats[0] = 0, this is
                    // the same change made by the airborne check below.
                    if (action == 4) { attributes &= 0xfeffffff; stats[0] = (short)0; }
                }
            } applyVelocity(); updateMovement();

            // Airborne here means neither onGround nor standing. Actions 4, 5, 6, 21 and 22 are
            // exempt, so a fall already in progress is not restarted.
            if (!onGround && !standing && action != 4 && action != 5) {
                if (action != 6) {
                    if (action != 21) {
                        if (action != 22) {
                            trySetState(8); setAction(5);
                            attributes &= 0xfeffffff; stats[0] = (short)0;
                        }
                    }
                }
            }

            timer = (timer + frameTicks());
            boolean isInvincible = isPlayerAhead(facing(), 48);
            boolean isHit = isTouching(player);
            boolean isAttack = hasFlag(1140850688);
            // refresh() runs only while health is positive.
            if (stats[0] > 0) { refresh(); }

            switch (state) {
                case 0:
                    if (action == 25 && isAttack) {
                        trySetState(0); setAction(9);
                        faceTowards(player);
                        vars[6] = (short)1;
                        return;
                    }
                    else if (action == 12) {
                        if (walkedPast(vars[1])) {
                            setAction(9);
                            vars[13] = (short)1; timer = 0;
                        }
                    } else if (action == 9 && vars[13] > 0) {
                        if (isAttack) {
                            if (timer >= 90) {
                                turnAround();
                                setAction(12);
                                vars[13] = (short)0;
                            }
                        }
                    } if (isAttack && (isHit || (isInvincible && action != 10))) {
                        faceTowards(player); trySetState(3);
                        if (isPlayerFar(vars[3])) {
                            setAction(9);
                            timer = vars[5] * 3;
                            vars[6] = (short)1;
                            return;
                        } else if (vars[6] != 0) {
                            setAction(9);
                            timer = vars[4] * 3 / 2;
                            return;
                        } else {
                            setAction(26);
                            vars[6] = (short)1;
                            return;
                        }
                    }
                    return;
                case 1: return;
                case 2: return;
                case 3:
                    // State 3 turns toward the player every frame. Decisions wait for isAttack and
                    // for action 11 or 9; action 26 first advances to action 11.
                    if (!isFacing(player)) { faceTowards(player); }
                    if (action == 26) {
                        if (isAttack) { setAction(11); return; }
                    }
                    if (action != 11 && action != 9) { return; }
                    if (isAttack) {
                        clearFlag(1140850688);
                        // If isPlayerAhead() is false, the enemy drops back to state 0.
                        if (!isInvincible) {
                            trySetState(0);
                            if (vars[12] > 0) {
                                setAction(9);
                            } else {
                                setAction(12);
                            }
                            return;
                        }
                        if (isPlayerFar(vars[3])) {
                            if (action == 11 || timer >= (vars[5] * 3)) {
                                trySetState(6);
                                setAction(16);
                            }
                            return;
                        } else {
                            boolean outside = isOutsideArea();
                            // Only after vars[11] reaches 2 can a random roll above 55 choose
                            // state 5. That choice also needs the player at least 15360 units (60
                            // << 8) away horizontally, the enemy inside its area, not blocked, and
                            // floor ahead.
                            if (vars[11] >= 2) {
                                if (MathUtil.randomInt(0, 100) > 55) {
                                    if (Math.abs(player.posX - posX) >= 15360) {
                                        if (!outside) {
                                            if (!blocked) {
                                                if (floorAhead) {
                                                    trySetState(5); setAction(13);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Action 11 skips the timer wait. A roll above 70 picks action 15, and
                            // any other roll picks action 17.
                            if (action == 11 || timer >= (vars[4] * 3)) {
                                trySetState(7);
                                if (MathUtil.randomInt(0, 100) > 70) {
                                    setAction(15);
                                } else { setAction(17); }
                                return;
                            } else { return; }
                        }
                    } else { return; }
                case 4:
                    // The enemy returns to state 0 once within vars[1] << 8 of homeX, which is
                    // 12800 with the default of 50.
                    if (Math.abs(homeX - posX) <= (vars[1] << 8)) {
                        trySetState(0);
                        if (vars[12] > 0) { setAction(9); } else { setAction(12); }
                        cooldown = 0;
                    } return;
                case 5: case 7:
                    // The effect spawns only when rect 2 has nonzero width and height.
                    getRect(2, rectA);
                    if (rectA[0] != rectA[2] && rectA[1] != rectA[3]) { spawnEffect(vars[14]); }

                    if (state == 7) {
                        if (isAttack) {
                            clearFlag(1140850688);
                            // vars[10] counts flag events in state 7. Every second one resets it,
                            // adds 1 to vars[11], and goes back to state 3.
                            vars[10] = (short)(vars[10] + 1);
                            if (vars[10] >= 2) {
                                vars[10] = (short)0;
                                vars[11] = (short)(vars[11] + 1);
                                trySetState(3);
                                setAction(9);
                                return;
                            }
                        }
                        return;
                    } else { boolean outside;
                        // In state 5 the enemy keeps going only while it is inside its area, not
                        // blocked and has floor ahead. Otherwise it re-engages, or heads home in
                        // state 4.
                        if (!(outside = isOutsideArea()) && !blocked) {
                            if (floorAhead) {
                                if (!isInvincible) {
                                    trySetState(0);
                                    if (vars[12] > 0) { setAction(9); } else { setAction(12); }
                                    return;
                                }
                                if (isPlayerFar(vars[3])) {
                                    trySetState(3);
                                    setAction(9); timer = vars[5] * 3;
                                } return;
                            }
                        }

                        if (isInvincible) { trySetState(3); setAction(9); return; }
                        else {
                            trySetState(4); setAction(12);
                            // A negative product means homeX lies opposite to the facing
                            // direction, so the enemy turns to walk home.
                            if ((homeX - posX) * facing() < 0) { turnAround(); }
                            cooldown = 1000; return;
                        }
                    }
                case 6:
                    moveTowards(player);
                    if (isAttack) { trySetState(3); setAction(9); return; }
                    return;
                case 8:
                    // Actions 4 and 5 are removed once fully off screen, whether or not isAttack
                    // is set.
                    if (action == 4 || action == 5) { if (isOffScreen(0, 0)) { setActive(false); } }
                    if (isAttack) {
                        vars[6] = (short)1;
                        if (action == 2) { setAction(8); }
                        else if (action == 8) { setAction(14); }
                        else if (action != 4 && action != 5) {
                            if (action == 6) { setActive(false); }
                            else if (MathUtil.randomInt(0, 100) > 25) { trySetState(3); setAction(9); }
                            else {
                                faceTowards(player);
                                if (isPlayerFar(vars[3])) {
                                    trySetState(6);
                                    setAction(16); timer = vars[5] * 3 / 2;
                                } else {
                                    trySetState(7);
                                    if (MathUtil.randomInt(0, 100) > 50) { setAction(15); } else { setAction(17); }
                                }
                            }
                        } else { if (isOffScreen(0, 0)) { setActive(false); } }
                        clearFlag(1107296256); return;
                    } return;
                case 9:
                    // Flag -2147483392 is set on every frame in state 9.
                    setFlag(-2147483392);
                    if (isOffScreen(20, 0)) { setActive(false); }
                    if (isAttack) {
                        if (action == 18) { setAction(19); return; }
                        if (action == 20) { setAction(23); return; }
                        if (action == 21) {
                            if (onGround) { setAction(22); } return;
                        } else { setActive(false); return; }
                    } return;
            }
        }
    }

    // True when this actor stands on or beyond either horizontal edge of its area
    private boolean isOutsideArea() {
        // With no area (areaId < 0) the result is false.
        boolean outside = false;
        if (areaId >= 0) {
            getAreaRect(areaId, rectA);
            // posX >> 8 converts to rect units. Both edges count as outside because the
            // comparisons are inclusive.
            boolean beyondEdge = ((posX >> 8) <= rectA[0] || (posX >> 8) >= rectA[2]);
            if (beyondEdge) { outside = true; }
        } return outside;
    }

    // Spawns actor type 91 at the centre of this actor's rect
    private void spawnEffect(int variant) {
        getRect(2, rectA);
        // (a + b) << 7 equals ((a + b) / 2) << 8 without the rounding step. For example, rect x
        // 10..30 gives 40 << 7 = 5120 = 20 << 8.
        spawn(91, variant,
                ((rectA[0] + rectA[2]) << 7), ((rectA[1] + rectA[3]) << 7), hasFlag(-2147483647));
    }
}
