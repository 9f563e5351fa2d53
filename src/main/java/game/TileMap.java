package game;

/**
 * The level's 16-pixel tiles: 0 empty, 10 solid, 11 ladder. Built from LevelData.map.
 */
public final class TileMap {
    public static final int tileSize = 16;
    /** Read by Player as the tile size. */
    public static int fallSpeed = tileSize;
    public static int width;
    public static int height;
    private static byte[][] tiles;

    static void load(String[] map) {
        height = map.length;
        width = map[0].length();
        tiles = new byte[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                char c = map[row].charAt(col);
                tiles[row][col] = (byte) (c == '#' ? 10 : c == 'H' ? 11 : 0);
            }
        }
    }

    public static int tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= width || row >= height) {
            return 0;
        }
        return tiles[row][col];
    }

    /**
     * Writes value into every tile the pixel box {l,t,r,b} covers; -1 clears.
     */
    public static void setTiles(short[] box, int value, boolean unused) {
        for (int row = box[1] / tileSize; row <= (box[3] - 1) / tileSize; row++) {
            for (int col = box[0] / tileSize; col <= (box[2] - 1) / tileSize; col++) {
                if (col >= 0 && row >= 0 && col < width && row < height) {
                    tiles[row][col] = (byte) (value < 0 ? 0 : value);
                }
            }
        }
    }
}
