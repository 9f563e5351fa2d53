/*
 * Holds the running level as static state. Actors live in a 128-slot pool and are linked into a
 * live list through next, newest first. Each one is tied to a placement record taken from the
 * level data or from the last checkpoint, and slotIndex maps records back to pool slots. update
 * steps the live actors, unlinks the removed ones, then acts on mode timers and reset requests by
 * rebuilding through load. paint draws the tiles, actors, message box and status line, offset by
 * the scroll that scrollTo sets.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AiUnit;
import unnamed.AttackController;
import unnamed.AttackUnit;
import unnamed.BossAttackAi;
import unnamed.ChaseAi;
import unnamed.CombatAi;
import unnamed.Debug;
import unnamed.DoorTrigger;
import unnamed.EnemyAi;
import unnamed.HealSkillAi;
import unnamed.IdleUnit;
import unnamed.ItemMenu;
import unnamed.MissileSkillAi;
import unnamed.PathUnit;
import unnamed.PatrolController;
import unnamed.PatrolMover;
import unnamed.PlayerController;
import unnamed.ProximityController;
import unnamed.ProximityTrigger;
import unnamed.SightCheck;
import unnamed.SkillUnit;
import unnamed.SwitchController;
import unnamed.Tables;
import unnamed.TargetLinkAi;
import unnamed.TextData;
import unnamed.TimedSpawnAi;
import unnamed.TimedSpawner;
import unnamed.TurretAi;
import unnamed.WanderAi;

/**
 * The running level: the actor pool and live list, the placement records, the frame step, the
 * camera, the message box and the checkpoint.
 */
public final class World {
    /**
     * An actor's pool slot is its index and also its entry in next.
     */
    public static Actor[] actors = new Actor[128];
    /** First index of the live list, -1 = empty; the three names always hold the same value. */
    public static int head = -1, headIndex = -1, firstActor = -1;
    /**
     * The three names refer to one array, so a write through any of them is seen by all.
     */
    public static int[] next = new int[128], nextIndex = next, nextActor = next;
    /** Placement record index -> actor index, -1 while the record has no live actor. */
    public static int[] slotIndex, actorSlots;
    /**
     * One int[24] per placement: 0 kind, 1 action, 4 facing left when non-zero, 8 and 9 position
     * in whole pixels, and parameters from 14 up.
     */
    public static int[][] records;
    /**
     * A deep copy of records; null means the next load starts from the level data.
     */
    private static int[][] checkpoint;
    public static short[][] areas;
    public static Player player;
    /** Per kind; bit 1 = a target for the player's and the projectiles' hits. */
    public static int[] flagsTable = new int[92];
    public static SpriteSet[] sprites;
    public static int activeCount;
    /** The MIDlet's display, set by GameMIDlet. */
    public static Display display;
    public static Actor level;

    public static int mode;
    /**
     * Frames since the current mode was entered; update compares it with 45 and 60.
     */
    public static int phase;
    public static long time;
    public static int frameCount;
    public static int hitStop = -1;
    public static boolean paused;
    public static boolean exitReached;
    public static boolean respawnRequested;
    private static boolean resetRequested;
    /**
     * Counted down once per update; startTimer sets it to 20.
     */
    private static int readyTimer;

    /**
     * viewX and viewY are the view centre in pixels, and the scroll values are that centre minus
     * half the 240 by 320 screen.
     */
    public static int viewX, viewY;
    public static int scrollX, scrollY, cameraX, cameraY;

    public static String[] messageLines;
    private static int messageX, messageY, messageW, messageH, messageTicks;

    static {
        for (int kind = 30; kind <= 35; kind++) {
            flagsTable[kind] = 1;
        }
        flagsTable[37] = flagsTable[46] = 1;
    }

    public static void init() {
        sprites = SpriteSet.createAll();
        checkpoint = null;
        load();
    }

    /** Builds the level from the checkpoint records, or from the level data when there is none. */
    static void load() {
        TileMap.load(LevelData.map);
        areas = LevelData.areas;
        // The first load turns each level row into a record: columns 0 to 4 go to 0 to 4, columns
        // 5 and 6 to 8 and 9, and column 7 onwards to 14 onwards. A row can therefore hold at most
        // 17 entries.
        if (checkpoint == null) {
            checkpoint = new int[LevelData.actors.length][];
            for (int r = 0; r < checkpoint.length; r++) {
                int[] row = LevelData.actors[r];
                int[] rec = checkpoint[r] = new int[24];
                rec[0] = row[0];
                rec[1] = row[1];
                rec[2] = row[2];
                rec[3] = row[3];
                rec[4] = row[4];
                rec[8] = row[5];
                rec[9] = row[6];
                for (int k = 7; k < row.length; k++) {
                    rec[7 + k] = row[k];
                }
            }
        }
        // Play changes this copy and leaves the checkpoint alone until saveCheckpoint copies it
        // back.
        records = copy(checkpoint);
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        head = headIndex = firstActor = -1;
        slotIndex = actorSlots = new int[records.length];
        for (int r = 0; r < records.length; r++) {
            int[] rec = records[r];
            // Record pixels are shifted into 1/256-pixel positions, and record 4 gives the facing.
            slotIndex[r] = spawn(rec[0], rec[1], rec[8] << 8, rec[9] << 8, rec[4] != 0, r).index;
        }
        // Record 0 must be the player, or the cast fails.
        player = (Player) actors[slotIndex[0]];
        mode = 4;
        phase = 0;
        exitReached = false;
        resetRequested = false;
        messageLines = null;
        Player.paused = false;
        // The camera starts 80 pixels above the player's position, converted back to whole pixels.
        scrollTo(player.posX >> 8, (player.posY >> 8) - 80);
    }

    /**
     * Copies row by row, so the result shares no rows with the source.
     */
    private static int[][] copy(int[][] src) {
        int[][] dst = new int[src.length][];
        for (int r = 0; r < src.length; r++) {
            dst[r] = new int[src[r].length];
            System.arraycopy(src[r], 0, dst[r], 0, src[r].length);
        }
        return dst;
    }

    /**
     * The kind chooses the behaviour class, and any kind not listed here becomes a SkillUnit.
     */
    static Actor create(int kind) {
        switch (kind) {
            case 0: return new Player();
            case 7: return new AttackUnit();
            case 11: return new AttackController();
            case 12: return new PatrolMover();
            case 13: return new ProximityController();
            case 17: return new PathUnit();
            case 22: return new ChaseAi();
            case 30: return new EnemyAi();
            case 31: return new AiUnit();
            case 32: return new BossAttackAi();
            case 33: return new CombatAi();
            case 34: return new PlayerController();
            case 35: return new TurretAi();
            case 37: return new IdleUnit();
            case 38: return new WanderAi();
            case 39: return new MissileSkillAi();
            case 40: return new HealSkillAi();
            case 41: return new TimedSpawnAi();
            case 42: return new TimedSpawner();
            case 43: return new DoorTrigger();
            case 44: return new TargetLinkAi();
            case 45: return new SwitchController();
            case 46: return new PatrolController();
            case 47: return new ProximityTrigger();
            case 48: return new SightCheck();
            case 49: return new ItemMenu();
            default: return new SkillUnit();
        }
    }

    /**
     * An actor with no record index gets a record of its own outside records, so it is neither
     * saved in a checkpoint nor spawned again by load.
     */
    public static Actor spawn(int kind, int action, int x, int y, boolean facingLeft) {
        return spawn(kind, action, x, y, facingLeft, -1);
    }

    private static Actor spawn(int kind, int action, int x, int y, boolean facingLeft, int recordIndex) {
        Actor a = create(kind);
        // Linear search for the first free slot; i ends at 128 when the pool is full.
        int i = 0;
        while (i < actors.length && actors[i] != null) {
            i++;
        }
        a.index = i;
        a.recordIndex = recordIndex;
        if (recordIndex >= 0) {
            a.record = records[recordIndex];
        } else {
            // The new record follows load's layout, with entry 3 set to -1 and the position stored
            // in whole pixels.
            a.record = new int[24];
            a.record[0] = kind;
            a.record[1] = action;
            a.record[3] = -1;
            a.record[8] = x >> 8;
            a.record[9] = y >> 8;
        }
        a.place(kind, action, x, y, facingLeft);
        Debug.countActor();
        if (a instanceof ItemMenu) {
            // The record's parameters are the loaded list: P0 its length, P1 the selected name.
            ItemMenu menu = (ItemMenu) a;
            for (int k = 0; k < 10; k++) {
                menu.stats[k] = (short) a.record[14 + k];
            }
            menu.dataLength = (byte) menu.stats[0];
            ItemMenu.setInstance(menu);
            ItemMenu.buildItemList();
        }
        // With the pool full the actor is handed back but never runs.
        if (i < actors.length) {
            actors[i] = a;
            // The actor is pushed at the head. A spawn made during update's walk is therefore not
            // reached until the next frame, and it is drawn before older actors.
            next[i] = head;
            head = headIndex = firstActor = i;
        }
        return a;
    }

    /** One frame: timers, every live actor's update and animation, removals, then requests. */
    public static void update() {
        frameCount++;
        phase++;
        time = System.currentTimeMillis();
        if (readyTimer > 0) {
            readyTimer--;
        }
        // Because of short-circuiting, the ticks count down only while a message is shown and the
        // player is not paused.
        if (messageLines != null && !Player.paused && --messageTicks <= 0) {
            messageLines = null;
        }
        // Actors run only in modes 4 and 8, so they stand still while mode 5 shows the clear
        // screen.
        if (mode == 4 || mode == 8) {
            for (int i = head; i >= 0; i = next[i]) {
                Actor a = actors[i];
                if (!a.removed) {
                    a.update();
                }
                // An actor's update can remove it, so removed is checked again before animating.
                if (!a.removed) {
                    a.animate();
                }
            }
            // A second pass unlinks removed actors, and prev keeps the last kept node. For the
            // list 5, 3, 1 with 3 removed, next[5] becomes 1. The removed node's next is left
            // intact, so the walk carries on.
            int prev = -1;
            for (int i = head; i >= 0; i = next[i]) {
                Actor a = actors[i];
                if (!a.removed) {
                    prev = i;
                    continue;
                }
                if (prev < 0) {
                    head = headIndex = firstActor = next[i];
                } else {
                    next[prev] = next[i];
                }
                actors[i] = null;
                a.onRemoved(i);
                if (a.recordIndex >= 0) {
                    // The record loses its slot, so it no longer points at a freed index.
                    slotIndex[a.recordIndex] = -1;
                }
            }
        }
        // 45 frames after the player dies, the level reloads from the checkpoint.
        if (mode == 8 && phase >= 45) {
            resetRequested = true;
        }
        if (exitReached && mode == 4) {
            // flash leaves the phase alone once mode 5 is set, so repeating this call each frame
            // does not restart the count.
            flash(5);
        }
        if (mode == 5 && phase >= 60) {
            // The level is cleared: it starts again from the beginning.
            checkpoint = null;
            resetRequested = true;
        }
        if (resetRequested) {
            // The reload happens after every actor has stepped, and load clears the request.
            load();
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        // Tile ranges are inclusive, so a partly visible edge tile is drawn. With scrollY 40, rows
        // 2 to 22 are drawn.
        for (int row = scrollY >> 4; row <= (scrollY + 320) >> 4; row++) {
            for (int col = scrollX >> 4; col <= (scrollX + 240) >> 4; col++) {
                int t = TileMap.tileAt(col, row);
                int x = (col << 4) - scrollX;
                int y = (row << 4) - scrollY;
                if (t == 10) {
                    g.setColor(0x606070);
                    g.fillRect(x, y, 16, 16);
                    g.setColor(0x8080A0);
                    g.drawRect(x, y, 15, 15);
                } else if (t == 11) {
                    g.setColor(0xA07030);
                    g.drawLine(x + 3, y, x + 3, y + 15);
                    g.drawLine(x + 12, y, x + 12, y + 15);
                    g.drawLine(x + 3, y + 4, x + 12, y + 4);
                    g.drawLine(x + 3, y + 12, x + 12, y + 12);
                }
            }
        }
        // Drawing follows list order, newest first, so older actors end up on top.
        for (int i = head; i >= 0; i = next[i]) {
            actors[i].draw(g);
        }
        // The clip is reset here because actor drawing may have narrowed it.
        g.setClip(0, 0, 240, 320);
        if (messageLines != null) {
            g.setColor(0x202040);
            g.fillRect(messageX, messageY, messageW, messageH);
            g.setColor(0xFFFFFF);
            g.drawRect(messageX, messageY, messageW, messageH);
            g.setFont(TextData.font);
            for (int k = 0; k < messageLines.length; k++) {
                g.drawString(messageLines[k], messageX + 4, messageY + k * TextData.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0xFFFFFF);
        g.setFont(Tables.font);
        // Shows stats 0 of 1 as HP and 5 of 4 as ammo.
        g.drawString("HP " + player.stats[0] + "/" + player.stats[1] + "  AMMO " + player.stats[5] + "/" + player.stats[4], 2, 2, Graphics.TOP | Graphics.LEFT);
        if (mode == 5) {
            g.drawString("CLEAR", 120, 150, Graphics.TOP | Graphics.HCENTER);
        }
        ItemMenu.drawMenu(g);
    }

    /** Centres the view on (cx, cy), kept inside the map. */
    public static void scrollTo(int cx, int cy) {
        // On a map 640 pixels wide, cx is held between 120 and 520. A map narrower than the screen
        // pins the view at 120, which gives scroll 0.
        viewX = Math.max(120, Math.min(cx, TileMap.width * TileMap.tileSize - 120));
        viewY = Math.max(160, Math.min(cy, TileMap.height * TileMap.tileSize - 160));
        scrollX = cameraX = viewX - 120;
        scrollY = cameraY = viewY - 160;
    }

    /** Enters a mode (4 playing, 5 level cleared, 8 player dead); the frame counter restarts. */
    public static void flash(int newMode) {
        // Entering the current mode again keeps phase running.
        if (mode != newMode) {
            mode = newMode;
            phase = 0;
        }
    }

    /** Restart from the last checkpoint, at the end of this frame. */
    public static void reset() {
        resetRequested = true;
    }

    public static void saveCheckpoint() {
        // Copies the records' current values, so a later reset restores actors as they are now.
        checkpoint = copy(records);
    }

    public static void setPaused(boolean p) {
        paused = p;
    }

    public static boolean isFrozen() {
        return paused;
    }

    public static boolean isBusy() {
        return false;
    }

    /** The grab window of a ledge reached while falling: open while the timer runs. */
    public static void startTimer() {
        readyTimer = 20;
    }

    public static boolean isReady() {
        // True once update has counted the timer down, which takes 20 frames after startTimer.
        return readyTimer <= 0;
    }

    public static void spawnEffect(boolean front, int x, int y, int a, int b, int c, int d, int e, int f, int colour, int h, int i, int j) {
        startTimer();
    }

    public static void vibrate(int effect, int duration) {
        display.vibrate(duration);
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int flip) {
        // A non-zero flip mirrors the region horizontally.
        g.drawRegion(img, sx, sy, w, h, flip != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }

    /** Splits text into lines no wider than maxW, at spaces where there are any. */
    public static String[] wrapText(String text, Font font, int maxW) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // end advances while text from start through end still fits within maxW.
            while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= maxW) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // When more text follows, the line breaks at its last space. With "ab cd" and a width
            // that fits 4 characters, the loop stops at 4, the line becomes "ab", and the next
            // line begins at "cd".
            if (end < text.length() && lastSpace > start) {
                end = lastSpace;
            }
            // A single character wider than maxW still takes a line of its own, so the loop always
            // advances.
            if (end == start) {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            // Spaces at a break are dropped from the next line's start.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Opens the message box; it stays while the player is paused, then for 60 frames. */
    public static void showMessage(String[] lines, int x, int y, int w, int h) {
        messageLines = lines;
        messageX = x;
        messageY = y;
        messageW = w;
        messageH = h;
        // At about 20 frames a second, 60 ticks last roughly three seconds.
        messageTicks = 60;
    }
}
