/*
 * Usable object whose four actions come from actionTable row params[0], which must be 0–2. During
 * the first action, pressing key 16384 while the player is targetable, standing and in state 0
 * puts the player into state 50. The object then waits for flag 0x44000000, moves by advanceFrame
 * until it is blocked or findTarget hits an actor, and ends after its last action.
 */
package unnamed;

public final class SkillBehavior extends AiBase {
    public static byte[][] actionTable = {
            {0, 3, 6, 9},
            {1, 4, 7, 10},
            {2, 5, 8, 11},
    };

    public final void update() { runStateMachine(); }

    private void runStateMachine() {
        if (checkFlag(0x40080000)) {
            clearFlag(0x40080000);
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            return;
        }
        Player player = Game.player;
        if (action == actionTable[params[0]][0]) {
            if (canTarget(player) && player.standing
                    && player.state == 0 && Keys.isPressed(16384)) {
                player.setState(50);
                player.setAction(ItemTable.actionTable[50][0]);
                // The player's state machine runs right away instead of waiting for its own
                // update. abort() follows if the player then reports slot -1.
                player.runStateMachine();
                if (player.getSlot() == -1) abort();
                setAction(actionTable[params[0]][1]);
            }
            return;
        }
        if (action == actionTable[params[0]][1]) {
            if (checkFlag(0x44000000))
                setAction(actionTable[params[0]][2]);
            return;
        }
        if (action == actionTable[params[0]][2]) {
            setFlag(0x80000100);
            advanceFrame();
            if (blocked || findTarget())
                setAction(actionTable[params[0]][3]);
            return;
        }
        if (action == actionTable[params[0]][3]) {
            setFlag(0x80000100);
            if (checkFlag(0x44000000))
                endAction(false);
        }
    }

    private boolean findTarget() {
        attachTarget(1, Actor.posA);
        Actor target;
        // Walks the linked slot list from Game.firstSlot through Game.nextSlot until it reaches a
        // negative index. Only targetable, live actors other than this one that carry flag
        // 0x80000008 are tested, and the first overlap ends the search.
        for (int i = Game.firstSlot; i >= 0; i = Game.nextSlot[i]) {
            target = Game.actors[i];
            if (!target.isTargetable(1) || target == this
                    || !target.checkFlag(0x80000008)
                    || target.stats[0] <= 0) continue;
            target.attachTarget(1, Actor.posB);
            if (Collision.intersects(Actor.posA, Actor.posB)) {
                // When onBlocked(params[1]) returns true, the hit actor is reset to action 0; the
                // hit counts either way.
                if (target.onBlocked(params[1]))
                    target.setAction(0);
                return true;
            }
        }
        return false;
    }
}
