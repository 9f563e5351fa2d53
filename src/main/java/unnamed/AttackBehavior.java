/*
 * Runs one enemy through a numbered state machine once per update. While flag 0x40080000 is set,
 * an update only loads stats[0], stats[17] and params 0–4 and 6 through readParam, clears
 * params[5] and enters state 1. Later updates add frameTime() to stateTimer, advance the animation
 * and apply the player's hits before handling the current state. States 0, 1 and 6 call
 * checkRange, which can start the state 4 sequence.
 */
package unnamed;

public final class AttackBehavior extends AiBase {
    public final void update() { runStateMachine(); }

    /**
     * The death check runs before the stagger check. Once stats[0] is zero or below, the actor
     * enters state 9, and since the stagger check tests state != 9, no stagger follows. pushBack
     * runs on every call.
     */
    private void applyDamage(Actor attacker) {
        if (state != 9 && stats[0] <= 0) {
            setState(9);
            setAction(10);
        }
        // Damage from the attacker's stats[16] builds up in params[5]; reaching 20 before death
        // resets it and forces stagger state 8.
        if (checkFlag(0x40100000)) {
            // For example, with stats[16] at 7, three flagged hits give 21, so the third one
            // crosses 20.
            params[5] += attacker.stats[16];
            clearFlag(0x40100000);
        }
        if (state != 9 && params[5] >= 20) {
            params[5] = 0;
            setFlag(0x40040000);
            setState(8);
            setAction(9);
        }
        pushBack(attacker, stats[17]);
    }

    private void runStateMachine() {
        if (checkFlag(0x40080000)) {
            clearFlag(0x40080000);
            stats[0] = readParam(0x4015);
            stats[17] = readParam(0x4016);
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            params[2] = readParam(0x4012);
            params[3] = readParam(0x4013);
            params[4] = readParam(0x4014);
            params[6] = readParam(0x4017);
            params[5] = 0;
            resetTimers();
            setState(1);
            return;
        }

        Player player = Game.player;
        stateTimer += frameTime();
        advanceFrame();
        applyDamage(player);

        switch (state) {
            default:
                return;
            case 0:
                // params[4] counts updates, because stateTimer gains frameTime() once per update;
                // params[4] = 30 means 30 updates' worth of time.
                if (stateTimer >= params[4] * frameTime()) {
                    setState(3);
                    setAction(4);
                }
                checkRange();
                return;
            case 1:
                if (!isInRange(params[0]) || !grounded || blocked) {
                    setState(0);
                    setAction(2);
                }
                checkRange();
                return;
            case 3:
                if (checkFlag(0x44000000)) {
                    setState(1);
                    setAction(3);
                    abort();
                }
                return;
            case 4:
                // State 4 plays action 6, then action 5, then action 6 again. Flag 0x48000000
                // marks the first action 6 and is cleared when action 5 starts, so the second
                // action 6 falls through to the branch that leads to state 5.
                if (checkFlag(0x48000000) && action == 6) {
                    if (checkFlag(0x44000000)) {
                        clearFlag(0x48000000);
                        setAction(5);
                        stateTimer = 0;
                    }
                    return;
                }
                if (action == 5) {
                    if (blocked || !grounded) abort();
                    if (stateTimer >= params[2] * frameTime())
                        setAction(6);
                    return;
                }
                if (action == 6 && checkFlag(0x44000000)) {
                    setState(5);
                    setAction(7);
                }
                return;
            case 5:
                if (stateTimer >= params[3] * frameTime()) {
                    setState(6);
                    setAction(3);
                }
                return;
            case 6:
                checkRange();
                if (isInRange(params[0])) {
                    setState(1);
                    setAction(3);
                }
                // Any velocity going further than params[0] from the anchor is aborted.
                if (posX >= anchorX + (params[0] << 8)) {
                    if (velocityX > 0) abort();
                    return;
                }
                if (posX <= anchorX - (params[0] << 8)) {
                    if (velocityX < 0) abort();
                    return;
                }
                return;
            case 7:
                if (stateTimer > params[6] * frameTime()) {
                    // Clears the flag set when the stagger began and re-enters state 4 at its
                    // first action 6.
                    clearFlag(0x40040000);
                    setState(4);
                    setFlag(0x48000000);
                    setAction(6);
                }
                return;
            case 8:
                if (checkFlag(0x44000000)) {
                    setState(7);
                    setAction(8);
                }
                return;
            case 9:
                if (checkFlag(0x44000000)) endAction(false);
                return;
        }
    }

    /**
     * When checkLedge(params[1], true) holds, this starts the state 4 sequence with flag
     * 0x48000000 set, which is the same entry that state 7 uses.
     */
    private void checkRange() {
        if (checkLedge(params[1], true)) {
            setState(4);
            setFlag(0x48000000);
            setAction(6);
        }
    }
}
