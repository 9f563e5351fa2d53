package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Door messages, indexed by the door's P3 (-1 shows none), and the font and line pitch of the
 * message box.
 */
public final class TextData {
    public static final String[] messages = {
            "The door is open. Press 5 to go on.",
            "A lever opens the gate ahead.",
            "Climb the ladder and mind the spikes.",
            "The exit is beyond this door. Press 5.",
    };
    public static final Font font = Tables.font;
    public static final int lineHeight = font.getHeight() + 2;
}
