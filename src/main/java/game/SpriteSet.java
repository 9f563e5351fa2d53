package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.SpriteSheet;

/**
 * The animations of one kind, built from AnimData. A frame row is {bl, bt, br, bb, al, at, ar,
 * ab, hx, hy, lx, ly, ticks, sheetEntry, dx, dy}: body and attack boxes from the feet facing
 * right (al == ar: no attack), hand and link points, duration in World frames, the SpriteSheet
 * entry and its offset from the feet.
 */
public final class SpriteSet {
    private static SpriteSheet sheet;

    /** By id: {first frame, frame count}, or null when missing. */
    public short[][] anims;
    public short[][] frames;
    public int color;
    public int palette;
    /** By id: {dx, gravity, lift} from AnimData.motions. */
    private short[][] motions;
    private short[] defaultMotion = new short[3];
    /** Returned for a missing animation: the body box, no attack. */
    private short[] rest;

    public static SpriteSet[] createAll() {
        sheet = null;
        try {
            InputStream in = SpriteSet.class.getResourceAsStream("/sprites.bin");
            DataInputStream dis = new DataInputStream(in);
            sheet = SpriteSheet.load(dis);
            dis.close();
        } catch (Exception e) {
            System.out.println("sprites.bin not loaded: " + e);
        }
        SpriteSet[] sets = new SpriteSet[92];
        for (int i = 0; i < AnimData.kinds.length; i++) {
            sets[AnimData.kinds[i][0]] = new SpriteSet(AnimData.kinds[i]);
        }
        return sets;
    }

    private SpriteSet(int[] kindRow) {
        int kind = kindRow[0];
        color = kindRow[1];
        palette = kind == 0 ? 0 : 1;
        anims = new short[kindRow[2]][];
        rest = makeFrame(kindRow, AnimData.shapes[0], -1);
        short[] shapeFirst = new short[AnimData.shapes.length];
        for (int s = 0; s < shapeFirst.length; s++) shapeFirst[s] = -1;
        Vector rows = new Vector();
        for (int id = 0; id < anims.length; id++) {
            if (isMissing(kind, id)) continue;
            int s = shapeOf(kind, id, kindRow[3]);
            short[] shape = AnimData.shapes[s];
            if (shapeFirst[s] < 0) {
                shapeFirst[s] = (short) rows.size();
                for (int f = 0; f < shape[0]; f++) rows.addElement(makeFrame(kindRow, shape, f));
            }
            anims[id] = new short[]{shapeFirst[s], shape[0]};
        }
        frames = new short[rows.size()][];
        rows.copyInto(frames);
        motions = new short[anims.length][];
        for (int i = 0; i < AnimData.motions.length; i++) {
            short[] m = AnimData.motions[i];
            if (m[0] != kind) continue;
            short[] motion = new short[]{m[1], m[2], m[3]};
            if (m.length == 4) defaultMotion = motion;
            for (int k = 4; k < m.length; k++) {
                if (m[k] < motions.length) motions[m[k]] = motion;
            }
        }
    }

    /** {dx, gravity, lift} of an animation, never null. */
    public short[] motion(int anim) {
        return anim >= 0 && anim < motions.length && motions[anim] != null ? motions[anim] : defaultMotion;
    }

    private static short[] makeFrame(int[] kindRow, short[] shape, int f) {
        short[] row = new short[16];
        for (int k = 0; k < 4; k++) {
            row[k] = shape.length > 9 ? shape[9 + k] : (short) kindRow[4 + k];
        }
        boolean hit = f >= shape[2] && f <= shape[3];
        if (hit) {
            for (int k = 0; k < 4; k++) row[4 + k] = shape[5 + k];
        }
        row[8] = (short) kindRow[8];
        row[9] = (short) kindRow[9];
        row[12] = hit ? shape[4] : shape[1];
        return row;
    }

    private static boolean isMissing(int kind, int id) {
        for (int i = 0; i < AnimData.missing.length; i++) {
            short[] row = AnimData.missing[i];
            if (row[0] != kind) continue;
            for (int k = 1; k < row.length; k++) {
                if (row[k] == id) return true;
            }
        }
        return false;
    }

    private static int shapeOf(int kind, int id, int defaultShape) {
        for (int i = 0; i < AnimData.anims.length; i++) {
            short[] row = AnimData.anims[i];
            if (row[0] != kind) continue;
            for (int k = 2; k < row.length; k++) {
                if (row[k] == id) return row[1];
            }
        }
        return defaultShape;
    }

    public boolean has(int anim) {
        return anim >= 0 && anim < anims.length && anims[anim] != null;
    }

    public int frameCount(int anim) {
        return has(anim) ? anims[anim][1] : 0;
    }

    public short[] frame(int anim, int f) {
        if (!has(anim)) return rest;
        short[] a = anims[anim];
        if (f >= a[1]) f = a[1] - 1;
        if (f < 0) f = 0;
        return frames[a[0] + f];
    }

    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        draw(g, anim, frame, x, y, flip, null);
    }

    /** x, y: the feet on screen. The extra argument is not used. */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, Object extra) {
        short[] row = frame(anim, frame);
        if (sheet != null) {
            sheet.setFrame(0, palette);
            sheet.drawFrame(g, row[13], flip ? x - row[14] : x + row[14], y + row[15],
                    Graphics.BOTTOM | Graphics.HCENTER, flip ? 1 : 0);
        }
        g.setColor(color);
        outline(g, row, 0, x, y, flip);
        // The front edge of the head shows the facing.
        int front = flip ? x - row[2] : x + row[2];
        g.drawLine(front, y + row[1], flip ? front + 3 : front - 3, y + row[1] + 3);
        if (row[4] != row[6]) {
            g.setColor(0xFF0000);
            outline(g, row, 4, x, y, flip);
        }
    }

    private static void outline(Graphics g, short[] row, int at, int x, int y, boolean flip) {
        int l = flip ? -row[at + 2] : row[at];
        int r = flip ? -row[at] : row[at + 2];
        g.drawRect(x + l, y + row[at + 1], r - l - 1, row[at + 3] - row[at + 1] - 1);
    }
}
