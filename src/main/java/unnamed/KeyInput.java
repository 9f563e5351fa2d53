/*
 * Turns a stream of key bitmasks into held, newly pressed and double-tap bits, all kept in static
 * fields shared by every caller. Masks arrive either through offerKey into a six-slot ring buffer
 * or directly in currentKeys. Each poll() consumes one queued mask, or currentKeys when the queue
 * is empty, and derives the edge and double-tap bits from it. The query methods read only the
 * result of the most recent poll. keyToMask turns a key code into the bit the queries test.
 */
package unnamed;

public final class KeyInput {
    private static int heldKeys;
    private static int pressedKeys;
    private static int doubleTapKeys;
    private static int lastPressedKeys;
    private static int pressFrames;
    public static int currentKeys;
    // ring buffer of queued key states
    private static int[] keyQueue = new int[6];
    /**
     * queueTail is the next slot to write and queueHead the next to read; equal values mean the
     * queue is empty.
     */
    private static int queueTail;
    private static int queueHead;
    
    public static void reset() {
        heldKeys = 0;
        pressedKeys = 0;
        doubleTapKeys = 0;
        lastPressedKeys = 0;
        pressFrames = 0;
        currentKeys = 0;
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
        }
        queueTail = 0;
        queueHead = 0;
    }
    
    /**
     * One slot always stays empty so that full and empty can be told apart, so at most five masks
     * wait and the next offer returns false. Example: head 0 and tail 5 give (5 + 1) % 6 == 0,
     * which counts as full.
     */
    public static boolean offerKey(int key) {
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        }
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % 6;
        return true;
    }
    
    /**
     * Takes one queued mask per call, so several queued masks are seen on successive polls rather
     * than merged.
     */
    public static void poll() {
        int raw;
        if (queueTail == queueHead) {
            raw = currentKeys;
        } else {
            raw = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
        }
        int current = raw;
        // Only bits absent at the previous poll count as pressed: held 0b0011 and current 0b0110
        // give pressed 0b0100.
        pressedKeys = current & ~heldKeys;
        heldKeys = current;
        pressFrames++;
        // the same key pressed again within four polls counts as a double tap
        if (pressedKeys != 0) {
            // The whole pressed mask must match the earlier one. pressFrames counts polls since
            // that press, so press, release, press on three consecutive polls reaches 2 and
            // qualifies. Clearing lastPressedKeys makes a third press start a new pair.
            if (lastPressedKeys != 0 && pressFrames < 4 && lastPressedKeys == pressedKeys) {
                doubleTapKeys = pressedKeys;
                lastPressedKeys = 0;
            } else {
                pressFrames = 0;
                doubleTapKeys = 0;
                lastPressedKeys = pressedKeys;
            }
        } else if (doubleTapKeys != 0) {
            // A double tap stays reported for one poll only.
            doubleTapKeys = 0;
        }
    }
    
    public static boolean isHeld(int mask) {
        if ((heldKeys & mask) != 0) return true;
        return false;
    }
    
    public static boolean anyPressed() {
        if (pressedKeys != 0) return true;
        return false;
    }
    
    public static boolean isDoubleTap(int mask) {
        if ((doubleTapKeys & mask) != 0) return true;
        return false;
    }
    
    public static boolean isPressed(int mask) {
        if ((pressedKeys & mask) != 0) return true;
        return false;
    }
    
    /**
     * Negative codes are negated first, so -4 and 4 both give 8; codes with no case give 0.
     */
    public static int keyToMask(int code) {
        if (code < 0) {
            code = -code;
        }
        switch (code) {
        case 1:
        case 50:
            return 1;
        case 2:
        case 56:
            return 2;
        case 3:
        case 52:
            return 4;
        case 4:
        case 54:
            return 8;
        case 48:
            return 16;
        case 49:
            return 32;
        case 51:
            return 64;
        case 7:
            return 8192;
        case 6:
            return 4096;
        case 55:
            return 256;
        case 57:
            return 512;
        case 42:
            return 1024;
        case 35:
            return 2048;
        case 5:
        case 53:
            return 16384;
        case -1:
            return 32768;
        default:
            return 0;
        }
    }
}
