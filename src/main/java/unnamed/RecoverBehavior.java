/*
 * Pickup that, when the player touches it during its first action, adds params[1] to one player
 * stat chosen by the type in params[2]. It then switches to its second action at the player's
 * position and ends once flag 0x44000000 is set. stateTable maps each type 0–3 to its pair of
 * action ids.
 */
package unnamed;

public final class RecoverBehavior extends AiBase {
    public static byte[][] stateTable = {
            {0, 1},
            {2, 3},
            {4, 5},
            {6, 7},
    };

    public final void update() { runStateMachine(); }

    private void runStateMachine() {
        if (checkFlag(0x40080000)) {
            clearFlag(0x40080000);
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            params[2] = readParam(0x4010);
            return;
        }

        Actor player = Game.player;
        // params[2] must be in the range 0–3 to index stateTable.
        if (action == stateTable[params[2]][0]) {
            if (inContact(player)) {
                if (params[2] == 1) {
                    player.stats[10] += params[1];
                } else if (params[2] == 0) {
                    player.stats[0] += params[1];
                    // Types 0 and 2 are capped by the next stat; for example, stats[0] 90 plus 20
                    // with stats[1] at 100 gives 100. Types 1 and 3 both add to stats[10] with no
                    // cap.
                    if (player.stats[0] >= player.stats[1])
                        player.stats[0] = player.stats[1];
                } else if (params[2] == 2) {
                    player.stats[5] += params[1];
                    if (player.stats[5] >= player.stats[6])
                        player.stats[5] = player.stats[6];
                } else if (params[2] == 3) {
                    player.stats[10] += params[1];
                }
                setAction(stateTable[params[2]][1]);
                moveTo(player.posX >> 8,
                        (player.startY >> 8) + player.offsets[1]);
            }
            return;
        }
        if (action == stateTable[params[2]][1]) {
            setFlag(0x80000100);
            if (checkFlag(0x44000000)) {
                endAction(false);
            }
        }
    }
}
