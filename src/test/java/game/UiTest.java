/*
 * Covers three display pieces: the item list screen that a loaded level brings up, SpriteSheet
 * loading and palette-swapped drawing, and Debug's console output. The item list and sprite tests
 * paint into an off-screen Image and read single pixels back through the alpha-masking pixel
 * helper. The sprite test builds its input in memory: a minimal indexed PNG made with chunk,
 * wrapped in the sheet's own binary header and palettes. The debug test swaps System.out for a
 * buffer and must restore it afterwards.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.Debug;
import unnamed.ItemMenu;
import unnamed.SpriteSheet;

import static game.Emu.*;
import static org.junit.Assert.*;

/** Jobs 21-23: the item list screen, sprite sheets and the debug output. */
public class UiTest {

    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void itemListOpensAfterItsDelayShowsTheLoadedRowsAndClosesOnAKey() throws Exception {
        level();
        // Loading the level fills the item menu: the selected name is entry 3, and each row holds
        // a name followed by two count strings.
        assertEquals(ItemMenu.itemNames[3], ItemMenu.selectedName);
        assertEquals(2, ItemMenu.itemRows.size());
        Vector row = (Vector) ItemMenu.itemRows.elementAt(1);
        assertEquals(ItemMenu.itemNames[6], row.elementAt(0));
        assertEquals("1", row.elementAt(1));
        assertEquals("3", row.elementAt(2));
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        for (int i = 0; i < 40; i++) World.paint(g);
        // Forty paints are not enough; the list's background only appears on the 42nd paint.
        assertTrue("not before its delay", pixel(img, 22, 160) != 0x202040);
        World.paint(g);
        World.paint(g);
        assertEquals("the list screen", 0x202040, pixel(img, 22, 160));
        // Key 32 closes the list, and the next paint must no longer show its background.
        tap(32);
        World.paint(g);
        assertTrue("closed by a key", pixel(img, 22, 160) != 0x202040);
    }

    /**
     * Builds one PNG chunk: data length, then type and data, then the CRC-32 over type and data.
     * ISO-8859-1 maps each byte to one character and back, so joining as a string keeps the bytes
     * as they are.
     */
    private static byte[] chunk(String type, byte[] data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(data.length);
        byte[] td = (type + new String(data, "ISO-8859-1")).getBytes("ISO-8859-1");
        o.write(td);
        CRC32 crc = new CRC32();
        crc.update(td);
        o.writeInt((int) crc.getValue());
        return b.toByteArray();
    }

    @Test
    public void spriteSheetLoadsPatchesEachPaletteAndDrawsFramesMirrored() throws Exception {
        level();
        Deflater z = new Deflater();
        // One scanline: filter byte 0, then palette indices 0 and 1 for the image's two pixels.
        z.setInput(new byte[]{0, 0, 1});
        z.finish();
        byte[] idat = new byte[64];
        // Trims the buffer down to the number of compressed bytes deflate wrote.
        idat = java.util.Arrays.copyOf(idat, z.deflate(idat));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // A 2x1 image, 8-bit depth, colour type 3 (indexed). The PLTE below holds two black
        // entries that the sheet's palettes replace.
        png.write(chunk("IHDR", new byte[]{0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0}));
        png.write(chunk("PLTE", new byte[6]));
        png.write(chunk("IDAT", idat));
        png.write(chunk("IEND", new byte[0]));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(1);
        o.writeShort(2);
        o.writeShort(1);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(1);
        o.writeByte(2);
        o.writeShort(6);
        // Two palettes of two RGB colours each: red and green, then blue and yellow, as the
        // asserted pixels show.
        o.write(new byte[]{(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, 0});
        // The PNG follows its byte length.
        o.writeInt(png.size());
        o.write(png.toByteArray());
        SpriteSheet s = SpriteSheet.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        Image img = Image.createImage(10, 10);
        Graphics g = img.getGraphics();
        s.setFrame(0, 1);
        s.drawFrame(g, 0, 2, 2, Graphics.TOP | Graphics.LEFT, 1);
        s.setFrame(0, 0);
        s.drawFrame(g, 0, 2, 4, Graphics.TOP | Graphics.LEFT, 0);
        // Mirroring puts index 1 on the left pixel, so palette 1 shows yellow at x 2 and blue at x
        // 3.
        assertEquals("palette 1, mirrored", 0xFFFF00, pixel(img, 2, 2));
        assertEquals(0x0000FF, pixel(img, 3, 2));
        assertEquals("palette 0", 0xFF0000, pixel(img, 2, 4));
        assertEquals(0x00FF00, pixel(img, 3, 4));
    }

    @Test
    public void debugPrintsFailedAssertsAndTracesOnlyWhenEnabled() {
        PrintStream out = System.out;
        // System.out and the trace flag are saved and restored in the finally block, so later
        // tests see them unchanged.
        boolean trace = Debug.traceEnabled;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            Debug.assertTrue(true, "held");
            // A failed assertion with a null message prints nothing; the expected output has only
            // the "box lost" line.
            Debug.assertTrue(false, null);
            Debug.assertTrue(false, "box lost");
            Debug.traceEnabled = true;
            Debug.trace("hello");
            Debug.traceEnabled = false;
            Debug.trace("hidden");
        } finally {
            System.setOut(out);
            Debug.traceEnabled = trace;
        }
        String nl = System.getProperty("line.separator");
        // Debug is expected to end each line with the platform line separator.
        assertEquals(" !!! ASSERT: box lost" + nl + "Trace > hello" + nl, b.toString());
    }
}
