/*
 * Object whose action steps 0→1→2 when the player, or the actor in slot params[1], touches it. It
 * steps 3→4→5 when the player touches it while key code 16384 is pressed, which also puts the
 * player into state 8. Each trigger sets action 1 on the actor found in Game.slots[params[0]].
 */
package unnamed;

public final class ChargeBehavior extends AiBase {
    public final void update() { runStateMachine(); }

    public final void runStateMachine() {
        if (checkFlag(0x40080000)) {
            clearFlag(0x40080000);
            resetTimers();
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            return;
        }
        if (action == 0) {
            // params[1] = -1 means there is no second triggering actor, and a slot that holds -1
            // counts as empty.
            if (params[1] != -1 && Game.slots[params[1]] != -1
                    && inContact(Game.actors[Game.slots[params[1]]])) {
                Actor target = Game.actors[Game.slots[params[0]]];
                target.setAction(1);
                setAction(1);
            }
            if (inContact(Game.player)) {
                Actor target = Game.actors[Game.slots[params[0]]];
                target.setAction(1);
                setAction(1);
            }
        }
        if (action == 1 && checkFlag(0x44000000)) {
            setAction(2);
        }
        if (action == 3 && inContact(Game.player) && Keys.isPressed(16384)) {
            Game.player.setState(8);
            Game.player.setAction(ItemTable.actionTable[8][0]);
            Actor target = Game.actors[Game.slots[params[0]]];
            target.setAction(1);
            setAction(4);
        }
        if (action == 4 && checkFlag(0x44000000)) {
            setAction(5);
        }
    }
}
