/*
 * Checks the low-level rules the movement tests depend on: KeyInput's tap latching, double-tap
 * window and five-state queue, the table-driven sine and cosine, and how actors stand and are
 * removed. The KeyInput test runs a single sequence in which each poll moves key state forward one
 * step, so the order of press, release and poll calls is part of every assertion. The removal test
 * marks actors through World's slot table and then checks World's linked list after one frame.
 */
package game;

import org.junit.Test;

import unnamed.KeyInput;
import unnamed.MathUtil;

import static game.Emu.*;
import static org.junit.Assert.*;

/** The rules the jobs rest on: key input, trigonometry, standing still, the removal sweep. */
public class RuleTest {

    private static void poll() {
        KeyInput.poll();
    }

    @Test
    public void keyInputKeepsQuickTapsCountsDoubleTapsWithinThreePollsAndQueuesFiveStates() {
        KeyInput.reset();
        press(RIGHT);
        // Press and release both happen before the poll, yet the poll must still report the key as
        // pressed.
        release(RIGHT);
        poll();
        assertTrue("a tap between two polls is not lost", KeyInput.isPressed(RIGHT));
        poll();
        assertFalse(KeyInput.isHeld(RIGHT));
        press(RIGHT);
        poll();
        // The key was released at the last poll, and a new press one poll later counts as a double
        // tap.
        assertTrue(KeyInput.isDoubleTap(RIGHT));
        release(RIGHT);
        poll();
        assertFalse(KeyInput.isDoubleTap(RIGHT));
        press(RIGHT);
        poll();
        // The press right after a double tap begins a new count rather than a second double tap.
        assertFalse("a third press starts anew", KeyInput.isDoubleTap(RIGHT));
        release(RIGHT);
        poll();
        poll();
        press(RIGHT);
        poll();
        assertTrue("three polls later", KeyInput.isDoubleTap(RIGHT));
        release(RIGHT);
        poll();
        poll();
        poll();
        poll();
        press(RIGHT);
        poll();
        // A press four polls after the release falls outside the window that three polls still
        // meet.
        assertFalse("four polls later", KeyInput.isDoubleTap(RIGHT));
        press(LEFT);
        poll();
        // A double tap is checked against the exact key set; holding LEFT with RIGHT does not
        // match the RIGHT history.
        assertFalse("another key set", KeyInput.isDoubleTap(LEFT | RIGHT));
        KeyInput.reset();
        // The queue accepts five states and rejects a sixth.
        for (int k = 0; k < 5; k++) assertTrue(KeyInput.offerKey(1 << k));
        assertFalse("the queue is full", KeyInput.offerKey(32));
        // Each poll replays one queued state in order, as held and newly pressed.
        for (int k = 0; k < 5; k++) {
            poll();
            assertTrue(KeyInput.isHeld(1 << k) && KeyInput.isPressed(1 << k));
        }
        poll();
        // Once the queue is empty, polling goes back to the live keys.
        assertFalse("then the live keys", KeyInput.isHeld(16));
    }

    @Test
    public void trigonometryThroughTheTables() {
        // Angles run on a 256-step circle: 128 is a half turn (cos gives -4096) and 192 a
        // three-quarter turn (sin gives -4096).
        for (int a : new int[]{0, 13, 32, 64, 96, 128, 160, 192, 224}) {
            int x = MathUtil.cosScaled(4096, a), y = MathUtil.sinScaled(4096, a);
            // The table values must keep radius 4096 within 41, about one percent.
            assertEquals("angle " + a, 4096.0, Math.hypot(x, y), 41);
        }
        assertEquals(-4096, MathUtil.cosScaled(4096, 128));
        assertEquals(-4096, MathUtil.sinScaled(4096, 192));
    }

    @Test
    public void aStandingActorKeepsItsHeight() throws Exception {
        Player p = level();
        Actor box = rec(7);
        for (int i = 0; i < 6; i++) {
            step(1);
            // The exact equality with 399 << 8 on every frame rules out any sinking or bobbing
            // while standing.
            assertEquals("player, frame " + i, 399 << 8, p.posY);
            assertEquals("crate, frame " + i, 399 << 8, box.posY);
        }
    }

    @Test
    public void theRemovalSweepUnlinksHeadMiddleAndTailActors() throws Exception {
        level();
        int[] recs = {32, 15, 1};
        int n = listLength();
        int[] idx = new int[3];
        for (int k = 0; k < 3; k++) {
            // slotIndex maps a record number to the actor's index in World.actors.
            idx[k] = World.slotIndex[recs[k]];
            World.actors[idx[k]].removed = true;
        }
        step(1);
        assertEquals(n - 3, listLength());
        for (int k = 0; k < 3; k++) {
            assertNull(World.actors[idx[k]]);
            // A swept actor leaves a null array slot and a slotIndex of -1.
            assertEquals(-1, World.slotIndex[recs[k]]);
        }
        int x = World.player.posX;
        press(RIGHT);
        step(5);
        release(RIGHT);
        assertTrue("the rest still runs", World.player.posX > x);
    }

    private static int listLength() {
        int n = 0;
        // Walks the list from head through next until it reaches a negative index; the 128 cap
        // keeps a broken cycle from looping forever.
        for (int i = World.head; i >= 0 && n <= 128; i = World.next[i]) n++;
        return n;
    }
}
