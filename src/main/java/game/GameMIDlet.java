/*
 * Starts the game once: the first startApp hands the display to World, builds the world, shows a
 * full-screen canvas and starts that canvas's loop thread. The loop polls keys and steps World
 * while holding the canvas lock, then repaints and sleeps out the rest of a 50 ms frame. Because
 * paint takes the same lock, a frame is never drawn while the world is half stepped. Key events
 * arrive on the UI thread and change KeyInput's bit mask.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.KeyInput;

/**
 * The start: a full-screen canvas whose thread polls the keys, steps the world and repaints
 * about 20 times a second.
 */
public final class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        // startApp can run again after a pause, and the null check stops a second world and loop
        // thread from being built.
        if (canvas == null) {
            // World.vibrate reaches the device through this display.
            World.display = Display.getDisplay(this);
            World.init();
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the flag ends the loop after its current frame.
        canvas.running = false;
    }

    static final class GameCanvas extends Canvas implements Runnable {
        volatile boolean running = true;

        GameCanvas() {
            setFullScreenMode(true);
        }

        public void run() {
            while (running) {
                long start = System.currentTimeMillis();
                synchronized (this) {
                    KeyInput.poll();
                    World.update();
                }
                repaint();
                serviceRepaints();
                // A 30 ms frame sleeps 20 ms; a 60 ms frame still sleeps 1 ms so other threads get
                // to run.
                long wait = 50 - (System.currentTimeMillis() - start);
                try {
                    Thread.sleep(wait > 0 ? wait : 1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        protected synchronized void paint(Graphics g) {
            World.paint(g);
        }

        protected void keyPressed(int keyCode) {
            int mask = KeyInput.keyToMask(keyCode);
            // Keys with no mapping give mask 0 and are ignored.
            if (mask != 0) {
                // offerKey sees the key set with the new key added before currentKeys itself is
                // updated.
                KeyInput.offerKey(KeyInput.currentKeys | mask);
                KeyInput.currentKeys |= mask;
            }
        }

        protected void keyReleased(int keyCode) {
            KeyInput.currentKeys &= ~KeyInput.keyToMask(keyCode);
        }
    }
}
