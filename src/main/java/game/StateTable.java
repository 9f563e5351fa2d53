package game;

/**
 * Fixed per-weapon tables; row index selects the weapon. Each cells row holds 12 frame ids and
 * each alt row has four values.
 */
public final class StateTable {
    public static short[][] rows = {
            {2, 0, 1, 500, 12, 48, 500, 15, 1000, 1,
                    2, 13, 0, 1, 200, 50, 3, 0, 1, 1},
            {2, 1, 2, 400, 20, 80, 500, 10, 2000, 2,
                    2, 16, 0, 1, 500, 30, 4, 0, 1, 1},
    };
    public static short[][] cells = {
            {88, 90, 89, 92, 93, 95, 96, 97, 85, 87, 84, 86},
            {108, 110, 109, 112, 113, 115, 116, 117, 105, 107, 104, 106},
    };
    public static final short[][] alt = {
            {0, 47, 22, 34},
            {12, 48, 23, 36},
            {12, 48, 23, 36},
    };
}
