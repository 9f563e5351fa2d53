/*
 * Stand-in for the phone maker's UI extension (no registry serves it): fills a polygon in one
 * colour through MIDP Graphics, as a fan of triangles (convex polygons). Alpha is not blended.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        g.setColor(argb & 0xFFFFFF);
        for (int i = 1; i + 1 < n; i++) {
            g.fillTriangle(xs[xOffset], ys[yOffset], xs[xOffset + i], ys[yOffset + i],
                    xs[xOffset + i + 1], ys[yOffset + i + 1]);
        }
    }
}
