/*
 * Turns the values in current's stats into display rows and runs a two-phase reveal. stats[1]
 * picks the name shown first, or -1 for none. From index 2, each group of three values is an item
 * index followed by two counts, and an item index of -100 skips the group. buildItemList needs
 * setInstance to have run first. drawMenu then either counts 40 calls before showing screen 103,
 * or draws the screen directly.
 */
package unnamed;

import game.Actor;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu extends Actor {
    public byte dataLength;
    public static short[] itemCounts = new short[10];
    public static final String[] itemNames = {
            "\u91cd\u751f\u52cb\u7ae0", "\u53cc\u500d\u7ecf\u9a8c\u5361\u7247",
            "\u4e09\u500d\u7ecf\u9a8c\u5361\u7247", "\u91d1\u5e01",
            "\u547d\u8fd0\u4e4b\u5203", "\u7ea2\u836f\u6c34",
            "\u5170\u836f\u6c34", "\u529b\u91cf\u4e4b\u4e66"
    };
    /**
     * Indexed in the same way as itemNames.
     */
    public static final boolean[] itemStackable = {
            true, true, true, true, false, false, false, true
    };
    public static Vector itemRows;
    public static String selectedName;

    public static ItemMenu current;
    private static int tickCounter;
    private static byte phase = -1;

    public static final void buildItemList() {
        itemRows = new Vector();
        if (current.stats[1] != -1)
            selectedName = itemNames[current.stats[1]];

        // dataLength bounds the groups; for example, dataLength 8 gives groups starting at 2 and
        // at 5.
        for (int i = 2; i < current.dataLength; i += 3) {
            if (current.stats[i] == -100) continue;
            // Each row holds the name, the two following values as text, and the item index as
            // text, in that order.
            Vector v = new Vector();
            v.addElement(itemNames[current.stats[i]]);
            v.addElement(Integer.toString(current.stats[i + 1]));
            v.addElement(Integer.toString(current.stats[i + 2]));
            v.addElement(Integer.toString(current.stats[i]));
            itemRows.addElement(v);
            tickCounter = 0;
            // phase and tickCounter are set only when at least one row is built. With no rows they
            // keep their previous values, and phase starts at -1, which draws nothing.
            if (selectedName != null) phase = 0;
            else phase = 1;
        }
    }

    public static final void drawMenu(Graphics g) {
        switch (phase) {
            default:
                return;
            case 0:
                advanceTimer();
                return;
            case 1:
                Screen.update();
                // phase is read again after Screen.update, so painting happens only if it is still
                // 1.
                if (phase == 1) Screen.paint(g);
                return;
        }
    }

    private static void advanceTimer() {
        tickCounter++;
        // After 40 drawMenu calls in phase 0, the menu moves to phase 1 and shows screen 103.
        if (tickCounter >= 40) {
            phase = 1;
            Screen.show(103);
        }
    }

    public final void update() {}
    public final void render(Graphics g) {}
    public final void reset() {}

    public final boolean canAct(Actor target, int action) {
        return true;
    }

    public final byte[][] getData() {
        return (byte[][]) null;
    }

    public static final void addCount(int idx, int amount) {
        if (!itemStackable[idx])
            itemCounts[idx] += amount;
    }

    public static final void setInstance(ItemMenu m) { current = m; }
}
