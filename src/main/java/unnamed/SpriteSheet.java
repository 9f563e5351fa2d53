/*
 * Holds several PNG images, each recoloured by swapping in one of its palettes, and draws
 * rectangular entries cut from them. load reads the stream and selects image 0 with palette 0.
 * setFrame then picks an image and palette, patching and decoding the PNG once per pair and
 * caching the result. drawFrame cuts an entry using clipRects for its offset and sourceRects for
 * its size. buildFrames instead pre-cuts every entry of every image and palette; with compress it
 * drops the PNG data so that later draws use only those cut images.
 */
package unnamed;

import game.World;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private short entryCount;
    /**
     * Width and height of each entry, interleaved, with entry i at [2i] and [2i+1].
     */
    private short[] sourceRects;
    /**
     * Offset of each entry inside the full image, interleaved in the same way as sourceRects.
     */
    private short[] clipRects;
    private byte frameCount;
    private byte[] colorCounts;
    private short[] imageSizes;
    /**
     * For each image, colorCount blocks of imageSizes bytes, one per palette, which patchPalette
     * copies into the PNG.
     */
    private byte[][] imageData;
    /**
     * For each image, the PNG bytes that are patched and decoded; they are dropped once all of
     * that image's palettes are cached.
     */
    private byte[][] paletteData;
    private Image[][] cachedImages;
    /**
     * For each image, entryCount images per palette, ordered palette by palette: palette p, entry
     * e is at p * entryCount + e.
     */
    private Image[][] extractedImages;
    private int currentImgIndex;
    private int currentPalIndex;
    private byte colorCount;
    private short currentSize;
    private byte[] currentImageData;
    private byte[] currentPaletteData;
    private Image currentImage;
    private Image[] currentExtractedImages;
    private boolean useExtracted;

    /**
     * load and buildFrames set both indices to -1, so their setFrame(0, 0) call never returns
     * early.
     */
    public final void setFrame(int imgIdx, int palIdx) {
        if (imgIdx == currentImgIndex && palIdx == currentPalIndex) return;
        if (imgIdx < 0 || imgIdx >= frameCount)
            throw new IllegalArgumentException("ContractionMLG->setImage():Image index is illegal!");
        boolean imgChanged = false;
        if (imgIdx != currentImgIndex) {
            imgChanged = true;
            currentImgIndex = imgIdx;
            colorCount = colorCounts[currentImgIndex];
            if (!useExtracted) {
                currentSize = imageSizes[currentImgIndex];
                currentImageData = imageData[currentImgIndex];
                currentPaletteData = paletteData[currentImgIndex];
            }
        }
        if (palIdx < 0 || palIdx >= colorCount)
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        if (palIdx != currentPalIndex || imgChanged) {
            currentPalIndex = palIdx;
            currentImage = null;
            if (useExtracted)
                currentExtractedImages = extractedImages[currentImgIndex];
            else {
                if (cachedImages[currentImgIndex][currentPalIndex] != null) {
                    currentImage = cachedImages[currentImgIndex][currentPalIndex];
                    return;
                }
                // The PNG in paletteData is patched with a block from imageData at stride
                // currentSize; with currentSize 48, palette 2 is copied starting at byte 96.
                patchPalette(currentPaletteData, currentImageData, currentPalIndex, currentSize);
                cachedImages[currentImgIndex][currentPalIndex] =
                        Image.createImage(paletteData[currentImgIndex], 0,
                                paletteData[currentImgIndex].length);
                currentImage = cachedImages[currentImgIndex][currentPalIndex];
                // Once every palette of the image is cached, both source arrays for it are
                // released. currentImageData and currentPaletteData still hold their own
                // references.
                for (int i = 0; i < colorCount; i++) {
                    if (cachedImages[currentImgIndex][i] == null) return;
                }
                imageData[currentImgIndex] = null;
                paletteData[currentImgIndex] = null;
            }
        }
    }

    // Finds the PLTE chunk in the PNG data, copies the chosen palette into it and rewrites its CRC.
    private void patchPalette(byte[] data, byte[] palData, int colorIdx, int stride) {
        // Skips the 8-byte PNG signature. Each chunk is a 4-byte big-endian length, a 4-byte type,
        // the data and a 4-byte CRC, which gives the step of 8 + chunkLen + 4.
        int pos = 8;
        while (true) {
            int chunkLen = ((data[pos] & 0xFF) << 24)
                    + ((data[pos + 1] & 0xFF) << 16)
                    + ((data[pos + 2] & 0xFF) << 8)
                    + ((data[pos + 3]) & 0xFF);
            // The loop has no other exit, so the data must contain this chunk.
            if (data[pos + 4] == 80 && data[pos + 5] == 76
                    && data[pos + 6] == 84 && data[pos + 7] == 69) {
                // This copies chunkLen bytes, so a palette block must be at least as long as the
                // chunk; for example, 16 colours make a 48-byte chunk.
                System.arraycopy(palData, colorIdx * stride, data, pos + 4 + 4, chunkLen);
                // The CRC covers the type and the data, 4 + chunkLen bytes, and is written right
                // after them.
                writeCrc(data, pos + 4, 4 + chunkLen);
                return;
            }
            pos += 8 + chunkLen + 4;
        }
    }

    /**
     * Built lazily by writeCrc the first time it is used.
     */
    private static int[] crcTable;

    // CRC-32 lookup table as used by PNG chunks.
    private static void initCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                // >>> binds tighter than ^, so this computes 0xEDB88320 ^ (c >>> 1).
                if ((c & 1) == 1) c = 0xEDB88320 ^ c >>> 1;
                else c >>>= 1;
            }
            crcTable[n] = c;
        }
    }

    private static void writeCrc(byte[] buf, int offset, int len) {
        // Starts from all ones and inverts at the end, as CRC-32 requires. The result is stored
        // big-endian in the four bytes at offset + len, which must exist in buf.
        int crc = -1;
        int end = offset + len;
        if (crcTable == null) initCrcTable();
        for (int i = offset; i < end; i++) {
            crc = crcTable[(crc ^ buf[i]) & 0xFF] ^ crc >>> 8;
        }
        crc = ~crc;
        buf[end] = (byte) ((crc & 0xFF000000) >> 24);
        buf[end + 1] = (byte) ((crc & 0xFF0000) >> 16);
        buf[end + 2] = (byte) ((crc & 0xFF00) >> 8);
        buf[end + 3] = (byte) ((crc & 0xFF) >> 0);
    }

    public final short getCurrentKey() {
        // For example, image 2 with palette 1 gives 0x0201.
        return (short) ((currentImgIndex & 0xFF) << 8 | currentPalIndex & 0xFF);
    }

    /**
     * With extracted images, palette p, entry e is at e + entryCount * p; for example, entry 3 of
     * palette 2 with 12 entries is at 27. Only the full-image path reads clipRects, which compress
     * drops.
     */
    public final void drawFrame(Graphics g, int index, int x, int y, int anchor, int flip) {
        short w = sourceRects[index << 1];
        short h = sourceRects[(index << 1) + 1];
        if (currentImage == null) {
            World.drawRegion(g, currentExtractedImages[index +
                            (entryCount * currentPalIndex)],
                    0, 0, w, h, x, y, anchor, flip);
        } else {
            short ox = clipRects[index << 1];
            short oy = clipRects[(index << 1) + 1];
            World.drawRegion(g, currentImage, ox, oy, w, h, x, y, anchor, flip);
        }
    }

    /**
     * Fills each image's row palette by palette in the order drawFrame indexes it. colorCount is
     * refreshed by setFrame(img, 0) before the later palettes of each image are tested.
     */
    public final Image[][] buildFrames(boolean compress) {
        for (int img = 0; img < frameCount; img++) {
            int idx = 0;
            for (int pal = 0; pal < colorCount; pal++) {
                setFrame(img, pal);
                for (int entry = 0; entry < entryCount; entry++) {
                    short ox = clipRects[entry << 1];
                    short oy = clipRects[(entry << 1) + 1];
                    short w = sourceRects[entry << 1];
                    short h = sourceRects[(entry << 1) + 1];
                    extractedImages[img][idx++] =
                            Image.createImage(currentImage, ox, oy, w, h, 0);
                }
            }
        }
        // After compress, only the extracted path in drawFrame can run. sourceRects is kept
        // because it still supplies the sizes.
        useExtracted = compress;
        if (compress) {
            clipRects = null;
            imageData = null;
            imageSizes = null;
            paletteData = null;
            cachedImages = null;
            currentImageData = null;
            currentPaletteData = null;
            currentImage = null;
        }
        // Resetting both indices makes setFrame(0, 0) rebuild the current state for the new mode.
        currentPalIndex = -1;
        currentImgIndex = -1;
        setFrame(0, 0);
        return extractedImages;
    }

    public final int getWidth(int frameIdx) {
        return sourceRects[frameIdx << 1];
    }

    public final int getHeight(int frameIdx) {
        return sourceRects[(frameIdx << 1) + 1];
    }

    /**
     * The stream holds a short entryCount, then entryCount (w, h) pairs and entryCount (x, y)
     * pairs. Next comes a byte image count, then for each image a byte palette count, a short
     * block size, that many blocks of bytes, an int PNG length and the PNG itself.
     */
    public static final SpriteSheet load(DataInputStream dis) throws Exception {
        SpriteSheet sheet = new SpriteSheet();
        sheet.entryCount = dis.readShort();
        sheet.sourceRects = new short[sheet.entryCount << 1];
        for (int i = 0; i < sheet.entryCount; i++) {
            sheet.sourceRects[i << 1] = dis.readShort();
            sheet.sourceRects[(i << 1) + 1] = dis.readShort();
        }
        sheet.clipRects = new short[sheet.entryCount << 1];
        for (int i = 0; i < sheet.entryCount; i++) {
            sheet.clipRects[i << 1] = dis.readShort();
            sheet.clipRects[(i << 1) + 1] = dis.readShort();
        }
        sheet.frameCount = dis.readByte();
        sheet.colorCounts = new byte[sheet.frameCount];
        sheet.imageSizes = new short[sheet.frameCount];
        sheet.imageData = new byte[sheet.frameCount][];
        sheet.paletteData = new byte[sheet.frameCount][];
        sheet.cachedImages = new Image[sheet.frameCount][];
        sheet.extractedImages = new Image[sheet.frameCount][];
        for (int img = 0; img < sheet.frameCount; img++) {
            sheet.colorCounts[img] = dis.readByte();
            sheet.cachedImages[img] = new Image[sheet.colorCounts[img]];
            sheet.imageSizes[img] = dis.readShort();
            sheet.imageData[img] =
                    new byte[sheet.colorCounts[img] * sheet.imageSizes[img]];
            // readFully: read() may return fewer bytes than asked, as jar streams do.
            dis.readFully(sheet.imageData[img]);
            int palLen = dis.readInt();
            sheet.paletteData[img] = new byte[palLen];
            dis.readFully(sheet.paletteData[img]);
            sheet.extractedImages[img] =
                    new Image[sheet.entryCount * sheet.colorCounts[img]];
        }
        // -1 makes setFrame(0, 0) decode image 0 with palette 0 instead of returning early.
        sheet.currentPalIndex = -1;
        sheet.currentImgIndex = -1;
        sheet.setFrame(0, 0);
        return sheet;
    }

    /**
     * setFrame and drawFrame read these arrays, so the sheet cannot draw after this call.
     */
    public final void release() {
        sourceRects = null;
        clipRects = null;
        colorCounts = null;
        imageSizes = null;
        imageData = null;
        paletteData = null;
        cachedImages = null;
        extractedImages = null;
        currentImageData = null;
        currentPaletteData = null;
        currentImage = null;
        currentExtractedImages = null;
    }
}
