package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One UI screen at a time. Screen 103 lists ItemMenu.itemRows, each row a Vector of name, two
 * numbers and the item id; any key press closes it.
 */
public final class Screen {
    private static int current = -1;
    // The press that may have been read on the frame the screen opened must not close it at once.
    private static boolean opening;

    public static void show(int id) {
        current = id;
        opening = true;
    }

    public static void update() {
        if (current < 0) return;
        if (opening) {
            opening = false;
            return;
        }
        if (KeyInput.anyPressed()) current = -1;
    }

    public static void paint(Graphics g) {
        if (current != 103 || ItemMenu.itemRows == null) return;
        int lineH = Tables.font.getHeight() + 2;
        int rows = ItemMenu.itemRows.size();
        int h = (rows + 1) * lineH + 8;
        int y = 160 - h / 2;
        g.setColor(0x202040);
        g.fillRect(20, y, 200, h);
        g.setColor(0xFFFFFF);
        g.drawRect(20, y, 200, h);
        g.setFont(Tables.font);
        g.drawString(ItemMenu.selectedName != null ? ItemMenu.selectedName : "Items", 120, y + 4,
                Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < rows; i++) {
            Vector row = (Vector) ItemMenu.itemRows.elementAt(i);
            int rowY = y + 4 + (i + 1) * lineH;
            g.drawString((String) row.elementAt(0), 26, rowY, Graphics.TOP | Graphics.LEFT);
            g.drawString((String) row.elementAt(1), 170, rowY, Graphics.TOP | Graphics.RIGHT);
            g.drawString((String) row.elementAt(2), 214, rowY, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
