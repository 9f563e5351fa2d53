/*
 * Trap with three states. State 0 waits for the player's touch, state 1 counts params[1] down once
 * per update, and state 2 ends the actor once flag 0x44000000 is set. When the count reaches zero,
 * a player who is still touching gets onBlocked with a fresh readParam(0x400e) and action
 * params[2].
 */
package unnamed;

public final class StunBehavior extends AiBase {
    public final void update() { runStateMachine(); }

    public final void runStateMachine() {
        if (checkFlag(0x40080000)) {
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            params[2] = readParam(0x4010);
            setState(0);
            setAction(1);
            clearFlag(0x40080000);
            return;
        }
        switch (state) {
            default:
                return;
            case 0:
                if (inContact(Game.player)) {
                    setState(1);
                    setAction(2);
                }
                return;
            case 1:
                // params[1] itself is used as the counter; params[1] = 3 leaves state 1 on its
                // third update there.
                params[1]--;
                if (params[1] <= 0) {
                    setAction(0);
                    setState(2);
                    if (inContact(Game.player)) {
                        Game.player.onBlocked(readParam(0x400e));
                        Game.player.setAction(params[2]);
                    }
                }
                return;
            case 2:
                if (checkFlag(0x44000000)) endAction(false);
                return;
        }
    }
}
