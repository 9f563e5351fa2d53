package game;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.KeyInput;

import static org.junit.Assert.assertTrue;

/** Starts the real MIDlet once per JVM, stops its frame thread, then lets a test step the world. */
final class Emu {
    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, ZERO = 16, FIRE = 16384;
    private static boolean started;

    /** A fresh level with the player on the ground at its start. */
    static Player level() throws Exception {
        if (!started) {
            Headless.main(new String[]{"--appclassloader", "system", "game.GameMIDlet"});
            for (int i = 0; i < 250 && World.frameCount < 3; i++) Thread.sleep(20);
            assertTrue("the MIDlet's frame loop ran", World.frameCount >= 3 && World.player != null);
            GameMIDlet m = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            m.canvas.running = false;
            Thread.sleep(200);
            int f = World.frameCount;
            Thread.sleep(100);
            assertTrue("the MIDlet's frame thread stopped", f == World.frameCount);
            started = true;
        }
        KeyInput.reset();
        World.init();
        step(2);
        return World.player;
    }

    static void press(int mask) {
        KeyInput.offerKey(KeyInput.currentKeys | mask);
        KeyInput.currentKeys |= mask;
    }

    static void release(int mask) {
        KeyInput.currentKeys &= ~mask;
    }

    static void tap(int mask) {
        press(mask);
        step(1);
        release(mask);
    }

    static void step(int n) {
        for (int i = 0; i < n; i++) {
            KeyInput.poll();
            World.update();
        }
    }

    /** Steps until c holds, at most max frames; true if it did. */
    static boolean until(BooleanSupplier c, int max) {
        for (int i = 0; i < max && !c.getAsBoolean(); i++) step(1);
        return c.getAsBoolean();
    }

    /** Puts the player at (x, y) px and lets it settle a frame. */
    static Player at(int x, int y) {
        Player p = World.player;
        p.posX = x << 8;
        p.posY = y << 8;
        p.velX = p.velY = 0;
        step(1);
        return p;
    }

    /** The live actor of placement record r (LevelData.actors row), or null. */
    static Actor rec(int r) {
        int i = World.slotIndex[r];
        return i < 0 ? null : World.actors[i];
    }

    static int count(int kind, int action) {
        int n = 0;
        for (int i = World.head; i >= 0; i = World.next[i]) {
            Actor a = World.actors[i];
            if (a.kind == kind && (action < 0 || a.action == action) && !a.removed) n++;
        }
        return n;
    }

    static int px(int fixed) {
        return fixed >> 8;
    }
}
