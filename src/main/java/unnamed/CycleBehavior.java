/*
 * Cycles an actor through three timed states. State 0 waits params[0] updates, counting only while
 * canTarget(player) holds. State 1 lasts 10 updates. State 2 advances the animation for params[1]
 * updates, then moves back to the anchor and returns to state 0. Each switch refreshes the bounds
 * in Actor.posB, with Mover.setBounds(…, 10, true) in state 0 and (…, -1, false) in state 2.
 */
package unnamed;

public final class CycleBehavior extends AiBase {
    public final void update() { runStateMachine(); }
    private void runStateMachine() {
        if (checkFlag(0x40080000)) {
            clearFlag(0x40080000);
            params[0] = readParam(0x400e);
            params[1] = readParam(0x400f);
            attachTarget(1, Actor.posB);
            Mover.setBounds(Actor.posB, 10, true);
            setState(0);
            return;
        }

        Player player = Game.player;
        switch (state) {
            default:
                return;
            case 0:
                // The timer is paused, not reset, while canTarget fails.
                if (!canTarget(player)) return;
                stateTimer += frameTime();
                if (stateTimer > params[0] * frameTime()) {
                    setState(1);
                    setAction(1);
                }
                return;
            case 1:
                stateTimer += frameTime();
                if (stateTimer > 10 * frameTime()) {
                    setState(2);
                    setAction(2);
                    attachTarget(1, Actor.posB);
                    Mover.setBounds(Actor.posB, -1, false);
                }
                return;
            case 2:
                stateTimer += frameTime();
                advanceFrame();
                if (stateTimer > params[1] * frameTime()) {
                    setState(0);
                    setAction(0);
                    moveTo(anchorX >> 8, anchorY >> 8);
                    attachTarget(1, Actor.posB);
                    Mover.setBounds(Actor.posB, 10, true);
                }
                return;
        }
    }
}
