/*
 * Static helpers for loading images, random numbers, integer trigonometry on a 256-step circle,
 * and rectangles stored as short[4] {left, top, right, bottom} with inclusive edges, plus a few
 * drawing routines. The trigonometry reads lookup tables from Tables whose entries carry 12
 * fractional bits. The routines that clip finish by restoring a 240x320 clip. drawScrollingText
 * keeps its scroll position in static fields shared by all callers.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MathUtil {
    private static Random random = new Random();
    private static int scrollOffset = 0;
    private static String scrollText = "";
    
    /**
     * Any exception from createImage leaves the result null, so callers must handle null.
     */
    public static final Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(new StringBuffer().append("/bin/").append(name).append(".png").toString());
        } catch (Exception e) {}
        return img;
    }
    
    public static int randomInt(int min, int hi) {
        return Math.abs(random.nextInt()) % (hi + 1);
    }
    
    // angle in 256 steps per full turn
    public static int angleOf(int x, int y) {
        int angle;
        if (x == 0 && y == 0) {
            return 0;
        }
        int absX = x >= 0 ? x : -x;
        int absY = y >= 0 ? y : -y;
        // The smaller component over the larger, shifted 12 bits, gives a ratio from 0 to 4096
        // that is looked up as an octant angle. When y dominates, the index is mirrored as 64
        // minus it.
        if (absX >= absY) {
            int ratio = (absY << 12) / absX;
            angle = findNearestIndex(ratio);
        } else {
            int ratio = (absX << 12) / absY;
            angle = 64 - findNearestIndex(ratio);
        }
        // Angles grow from +x toward +y, so (-x, +y) gives 128 - angle, (-x, -y) gives 128 + angle
        // and (+x, -y) gives 256 - angle.
        if (x >= 0) {
            if (y >= 0) {
                return angle;
            }
            return 256 - angle;
        }
        if (y >= 0) {
            return 128 - angle;
        }
        return angle + 128;
    }
    
    // binary search in the tangent table for the closest entry
    private static int findNearestIndex(int value) {
        int lo = 0;
        int hi = 32;
        int step = 16;
        int mid = 16;
        // Relies on tanTable increasing over indices 0 to 32. The bounds narrow in five
        // comparisons, then the closer of lo and hi wins, with ties going to lo.
        while (step > 0) {
            step >>= 1;
            if (Tables.tanTable[mid] > value) {
                hi = mid;
                mid -= step;
            } else {
                lo = mid;
                mid += step;
            }
        }
        if (Tables.tanTable[hi] - value < value - Tables.tanTable[lo]) {
            return hi;
        }
        return lo;
    }
    
    /**
     * Folds the angle into 0..64 by symmetry, then restores the sign. Angle 100 folds to 28, and
     * the result is negated because 100 lies between 64 and 192. The angle is expected in 0..255.
     */
    public static int cosScaled(int amplitude, int angle) {
        int idx = angle;
        if (idx >= 128) idx = 256 - idx;
        if (idx > 64) idx = 128 - idx;
        int result = amplitude * Tables.cosTable[idx] >> 12;
        if (angle > 64 && angle < 192) return -result;
        return result;
    }
    
    public static int sinScaled(int amplitude, int angle) {
        int idx = angle;
        if (idx >= 128) idx = 256 - idx;
        if (idx > 64) idx = 128 - idx;
        int result = amplitude * Tables.sinTable[idx] >> 12;
        if (angle <= 128) return result;
        return -result;
    }
    
    /**
     * A parabola 8100 - a*a stands in for sine (axis 0) or cosine (axis 1) in degrees, peaking at
     * 8100. Example: axis 1 at 120 folds to 60 with sign -1, giving -(8100 - 3600) = -4500, while
     * axis 0 at 120 gives 8100 - 30*30 = 7200.
     */
    public static int parabolaScaled(int axis, int angle) {
        int sign = 1;
        while (angle > 360) angle -= 360;
        if (angle >= 180) {
            angle -= 180;
            sign = -1;
        }
        if (angle > 90) {
            angle = 180 - angle;
            if (axis == 1) sign = -sign;
        }
        if (axis == 0) angle = 90 - angle;
        return sign * (8100 - angle * angle);
    }
    
    /**
     * maxV holds the sum of both magnitudes, so the result is max plus 3/8 of min, truncated per
     * shift. Example: (300, 400) gives 700 - 150 - 75 + 37 = 512.
     */
    public static int approxHypot(int a, int b) {
        int absA = a >= 0 ? a : -a;
        int absB = b >= 0 ? b : -b;
        int minV = absA > absB ? absB : absA;
        int maxV = absA + absB;
        int result = maxV - (minV >> 1) - (minV >> 2) + (minV >> 3);
        return result;
    }
    
    /**
     * Edges are inclusive, so rectangles that only share a border overlap. A rectangle whose left
     * equals its right never overlaps, whatever its height.
     */
    public static boolean rectsOverlap(short[] r1, short[] r2) {
        if (r1[0] == r1[2]) return false;
        if (r2[0] == r2[2]) return false;
        if (r1[0] <= r2[2] && r1[2] >= r2[0]) {
            return r1[1] <= r2[3] && r1[3] >= r2[1];
        }
        return false;
    }
    
    public static boolean rectsOverlapMargin(short[] r1, short[] r2, int unused1, int unused2) {
        if (r1[0] == r1[2]) return false;
        if (r2[0] == r2[2]) return false;
        if (r1[0] - 2 <= r2[2] + 2 && r1[2] + 2 >= r2[0] - 2) {
            return r1[1] <= r2[3] && r1[3] >= r2[1];
        }
        return false;
    }
    
    public static final void offsetRect(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }
    
    public static final void fillRectPolygon(Graphics g, int x, int y, int w, int h, int color) {
        int[] xs = new int[]{x, x + w, x + w, x};
        int[] ys = new int[]{y, y, y + h, y + h};
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(xs, 0, ys, 0, 4, color);
    }
    
    // big-endian read of 1 to 4 bytes; 1 and 2 byte values are sign-extended
    public static final int readBytesAsInt(byte[] data, int pos, int length) {
        int result = 0;
        int tmp = 0;
        for (int i = length - 1; i >= 0; i--) {
            int shift = length - i - 1 << 3;
            // Masking with 255 << shift drops the sign bits Java adds when widening a byte.
            // Example: {0x01, 0x02} with length 2 gives 0x0102 = 258, and {0xFF} with length 1
            // gives 255 before the cast makes it -1. Length 3 is not sign-extended.
            result |= data[pos + i] << shift & 255 << shift;
        }
        switch (length) {
        case 1:
            return (byte) result;
        case 2:
            return (short) result;
        }
        return result;
    }
    
    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height) {
        if (text == null || text == "") return;
        // A different string restarts the scroll at offset 0, while the same string keeps the
        // running offset, so each call moves the text 6 pixels further left.
        if (!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
        }
        g.setClip(x, y, width - 3, height);
        g.drawString(text, x - scrollOffset, y, 20);
        scrollOffset += 6;
        // Once the text has scrolled fully out on the left, the offset jumps to -width so the text
        // re-enters from the right edge.
        if (scrollOffset > Tables.font.stringWidth(text)) scrollOffset = -width;
        g.setClip(0, 0, 240, 320);
    }
    
    public static final void drawGradientBar(Graphics g, int[] bounds, int a1, int a2, boolean a3) {
        int g1 = 9;
        int b = 34;
        int a = 0;
        int bri = 1024;
        int r = 0;
        int x = bounds[1];
        int y = bounds[2];
        int w = bounds[3];
        int h = bounds[4];
        // h must be positive, or this divides by zero. The weight bri starts at 1024 and drops by
        // (1024 / h) / 6, at least 1, per row, so h = 16 gives a step of 10; each row blends the
        // previous row's colour again.
        int stepCount = 1024 / h;
        int step = stepCount / 6;
        if (step <= 0) step = 1;
        // one line per row, blending towards (24, 66, 98) as the weight drops
        for (int i = 0; i < h; i++) {
            a = a * bri >> 10;
            r = (r + -24) * bri + 24576 >> 10;
            g1 = (g1 + -66) * bri + (66 << 10) >> 10;
            b = (b + -98) * bri + (98 << 10) >> 10;
            int color = a << 24 & ~0xffffff | r << 16 & 0xff0000
                    | g1 << 8 & 0xff00 | b & 0xff;
            g.setColor(color);
            g.fillRect(x, y, w, 1);
            if (bri > 0) bri -= step;
            y++;
        }
    }
    
    public static void unionRect(short[] dst, short[] src) {
        dst[0] = dst[0] < src[0] ? dst[0] : src[0];
        dst[1] = dst[1] < src[1] ? dst[1] : src[1];
        dst[2] = dst[2] > src[2] ? dst[2] : src[2];
        dst[3] = dst[3] > src[3] ? dst[3] : src[3];
    }
    
    /**
     * Midpoint circle stepping around the graphics origin: when d < 0 only x advances, otherwise x
     * and y both step, and it stops where x meets y. Each step plots (x, y), its mirror (y, x) and
     * the segment between (x, x) and (y, y).
     */
    public static void drawCircle(Graphics g, int radius, int color) {
        int x = 0;
        int y = radius;
        int d = 1 - radius;
        g.setColor(color);
        g.drawLine(0, y, 0, y);
        g.drawLine(y, 0, y, 0);
        for (; x < y;) {
            if (d < 0) {
                d += 3 + 2 * x;
                x++;
            } else {
                d += 5 + 2 * (x - y);
                y--;
                x++;
            }
            g.setColor(color);
            g.drawLine(x, y, x, y);
            g.drawLine(y, x, y, x);
            g.drawLine(x, x, y, y);
            g.drawLine(y, y, x, x);
        }
    }
    
    // the digit strip holds 14 glyphs; '-' is glyph 13
    public static final void drawDigits(Graphics g, Image digits, String text, int[] params) {
        int sx = digits.getWidth() / 14;
        int sy = digits.getHeight();
        int x = params[1];
        int y = params[2];
        for (int i = 0; i < text.length(); i++) {
            int digit;
            switch (text.charAt(i)) {
            case 45:
                digit = 13;
                break;
            default:
                digit = text.charAt(i) - 48;
            }
            // The clip exposes one cell while the strip is shifted left by digit * sx, so only the
            // chosen glyph shows in cell i; '7' selects glyph 7.
            g.setClip(x + i * sx, y, sx, sy);
            g.drawImage(digits, x + i * sx - digit * sx, y, 20);
        }
        g.setClip(0, 0, 240, 320);
    }
}
