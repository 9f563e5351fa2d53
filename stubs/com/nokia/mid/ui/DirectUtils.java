/*
 * Stand-in for the phone maker's UI extension (no registry serves it): only the member the game
 * calls, handing drawing on to MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
