/*
 * Runs a trigger that plays a one-time sequence when the player's rect first overlaps this
 * object's area rect. An update that sees the flag 1074266112 loads four parameters into vars,
 * resets state to 0 and skips the rest of that frame. Later updates run a state machine. State 0
 * waits for the overlap and then moves to state 2. State 2 waits for flag 1140850688 and then
 * moves to state 1. State 1 waits on the counter, and can be gated by a key press. State 3 waits
 * for the same flag and then deactivates the object.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class DoorTrigger extends Interactable {

    public final void update() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            vars[0] = getParam(16399);
            vars[1] = getParam(16398);
            vars[2] = getParam(16400);
            vars[3] = getParam(16401);
            state = 0;
            return;
        }

        switch (state) {
            case 0:
                getAreaRect(areaId, rectA); World.player.getRect(1, rectB);
                if (MathUtil.rectsOverlap(rectA, rectB)) {
                    // (short)0xFFFF is -1, so vars[3] set to -1 means no message is shown.
                    if (vars[3] != (short)0xFFFF) {
                        World.messageLines = World.wrapText(TextData.messages[vars[3]], TextData.font, 120);
                        World.showMessage(World.messageLines, 55, 140, 130, (World.messageLines.length * TextData.lineHeight));
                    }

                    Actor target = null;
                    if (vars[0] >= 0) {
                        if (World.actorSlots[vars[0]] > 0) { target = World.actors[World.actorSlots[vars[0]]]; }
                        if (target != null) {
                            // The target's offsets bounds[10] and bounds[11] are in rect units, so
                            // << 8 scales them to posX/posY units before they are added.
                            posX = (target.posX + (target.bounds[10] << 8));
                            posY = (target.posY + (target.bounds[11] << 8));
                        }
                    } if (vars[2] >= 0) { Player.paused = true; }

                    // vars[1] picks one of three action sets: 0/1/2 here, 1 or 7 when leaving
                    // state 2, and 2/8/5 when entering state 3.
                    if (vars[1] == 0) { trySetState(2); setAction(0); }
                    else if (vars[1] == 1) { trySetState(2); setAction(6); }
                    else if (vars[1] == 2) { trySetState(2); setAction(3); }
                } return;
            case 1:
                // With a key index in vars[2], each frame the key is not down resets counter to 0,
                // so state 1 cannot advance until the key is pressed. Pressing it unpauses the
                // player and sets counter to 36, the value tested next.
                if (vars[2] >= 0 && Player.paused) {
                    if (KeyInput.isPressed((1 << vars[2]))) {
                        Player.paused = false;
                        World.player.refresh();
                        counter = 36;
                    } else { counter = 0; }
                }

                if (counterReached(36)) {
                    trySetState(3);
                    if (vars[1] == 0) { setAction(2); }
                    else if (vars[1] == 1) { setAction(8); }
                    else if (vars[1] == 2) { setAction(5); }
                } return;
            case 2: case 3:
                if (hasFlag(1140850688)) {
                    if (state == 2) {
                        trySetState(1);
                        if (vars[1] == 0 || vars[1] == 2) { setAction(1); }
                        else if (vars[1] == 1) { setAction(7); }
                        return;
                    } else { setActive(false); return; }
                } return;
        }
    }
}
