/*
 * Drives the player through a freshly started level by feeding keys the way the canvas does,
 * stepping frames, and checking state numbers, fixed-point positions and painted pixels. Every
 * test starts from level(), which hands back the player object. The tests then use
 * press/release/tap, step and the bounded until wait from the shared Emu helpers. Positions carry
 * eight fractional bits, so px turns them into pixels and values such as 16 << 8 mean 16 pixels.
 * Each until is asserted true, so the state it waits for must arrive within its frame bound.
 */
package game;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static game.Emu.*;
import static org.junit.Assert.*;

/** Jobs 1-4 and 7: the start and the player's own moves, keys fed as the canvas feeds them. */
public class MoveTest {

    @Test
    public void startShowsTheLevelWithThePlayerOnTheGroundAndTheCameraFollows() throws Exception {
        Player p = level();
        // Mode 4 is what a level in play reports right after loading; row 399 is where the player
        // stands on the floor.
        assertEquals(4, World.mode);
        assertTrue(p.onGround);
        assertEquals(0, p.state);
        assertEquals(399, px(p.posY));
        int sx = World.scrollX;
        press(RIGHT);
        step(50);
        release(RIGHT);
        // Fifty frames of running must move the scroll more than 60 pixels, and the player must
        // stay between 60 and 180 pixels from the screen's left edge.
        assertTrue("camera follows", World.scrollX > sx + 60);
        int onScreen = px(p.posX) - World.scrollX;
        assertTrue(onScreen > 60 && onScreen < 180);
        Image img = Image.createImage(240, 320);
        World.paint(img.getGraphics());
        int[] rgb = new int[1];
        // Rounds the player's pixel x down to its 16-pixel tile and adds 8 for that tile's centre;
        // for example x 100 gives 96 + 8 = 104, minus the scroll.
        int tileMid = (px(p.posX) & ~15) + 8 - World.scrollX;
        // Row 408 is nine pixels under the feet at 399, inside the floor tile, shifted by the
        // vertical scroll.
        img.getRGB(rgb, 0, 1, tileMid, 408 - World.scrollY, 1, 1);
        // The alpha byte is masked off so only the RGB colour is compared.
        assertEquals("floor tile drawn under the player", 0x606070, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void walkTurnRunAndDashWithItsStop() throws Exception {
        Player p = level();
        press(RIGHT);
        step(10);
        assertEquals(1, p.state);
        assertTrue(px(p.posX) > 95);
        release(RIGHT);
        step(5);
        assertEquals(0, p.state);
        int x = p.posX;
        press(LEFT);
        step(5);
        release(LEFT);
        // The flag is set after moving left and cleared again by the rightward dash below.
        assertTrue("turned", p.hasFlag(0x80000001));
        assertTrue(p.posX < x);
        step(5);
        // A tap, one frame, then a held press counts as a double tap, which starts the dash (state
        // 2).
        tap(RIGHT);
        step(1);
        press(RIGHT);
        step(2);
        assertEquals("double tap dashes", 2, p.state);
        assertFalse(p.hasFlag(0x80000001));
        x = p.posX;
        step(4);
        // Four frames must cover at least 16 pixels, four per frame.
        assertTrue("a dash is faster than a run", p.posX - x >= 16 << 8);
        release(RIGHT);
        // Letting go of a dash passes through state 3 before coming back to rest in state 0.
        assertTrue(until(() -> p.state == 3, 20));
        assertTrue(until(() -> p.state == 0, 30));
    }

    @Test
    public void jumpLongJumpAndLand() throws Exception {
        Player p = level();
        tap(UP);
        assertEquals(5, p.state);
        // A one-element array lets the lambda keep the smallest y seen; a smaller y is higher up.
        int[] top = {399};
        assertTrue(until(() -> { top[0] = Math.min(top[0], px(p.posY)); return p.state == 7; }, 60));
        // The peak must be more than 34 pixels above the starting row 399.
        assertTrue("jumped", top[0] < 365);
        assertTrue(until(() -> p.state == 0, 20));
        tap(RIGHT);
        step(1);
        press(RIGHT);
        step(3);
        tap(UP);
        release(RIGHT);
        int x = p.posX;
        assertTrue(until(() -> p.state == 7, 80));
        // Jumping out of a dash must carry the player more than 80 pixels before state 7.
        assertTrue("long jump from a dash", p.posX - x > 80 << 8);
    }

    @Test
    public void crouchRollStandAndCrawlThroughTheTunnel() throws Exception {
        Player p = level();
        tap(DOWN);
        assertEquals(4, p.state);
        step(8);
        tap(RIGHT);
        step(1);
        press(RIGHT);
        step(1);
        // A double-tapped direction while crouched starts action 13; action 11 is where the roll
        // settles.
        assertEquals("roll", 13, p.action);
        release(RIGHT);
        assertTrue(until(() -> p.action == 11, 30));
        tap(UP);
        assertTrue("stands up", until(() -> p.state == 0, 10));
        // Places the player just short of the tunnel mouth, which the crawl must pass at pixel
        // 292.
        at(232, 399);
        step(4);
        tap(DOWN);
        step(8);
        press(RIGHT);
        assertTrue("crawls into the tunnel", until(() -> px(p.posX) > 292, 120));
        release(RIGHT);
        assertTrue(until(() -> p.action == 11, 20));
        int x = p.posX;
        tap(UP);
        step(3);
        assertEquals("no standing under the ceiling", 4, p.state);
        // Allows 2 pixels of drift so that a failed stand-up cannot shove the player out of the
        // tunnel.
        assertEquals("nor a push out of the tunnel", x, p.posX, 2 << 8);
        press(RIGHT);
        assertTrue(until(() -> px(p.posX) > 330, 120));
        release(RIGHT);
        until(() -> p.action == 11, 20);
        tap(UP);
        assertTrue(until(() -> p.state == 0, 10));
    }

    @Test
    public void ladderLedgeHangClimbLowerAndWallJump() throws Exception {
        Player p = level();
        // x 536 is the ladder; holding UP climbs it in state 28.
        at(536, 399);
        press(UP);
        step(25);
        release(UP);
        tap(LEFT);
        assertTrue("off the ladder's side", until(() -> p.state == 7, 40));
        assertTrue(until(() -> p.state == 0, 20));
        assertSame("a short drop is survived", p, World.player);
        at(536, 399);
        press(UP);
        assertTrue(until(() -> p.state == 28, 3));
        assertTrue("climbs onto the platform", until(() -> p.state == 0, 90));
        release(UP);
        // The platform top is row 287, 112 pixels above the floor.
        assertEquals(287, px(p.posY));
        press(DOWN);
        assertTrue(until(() -> p.state == 28, 3));
        assertTrue(until(() -> p.state == 0, 90));
        release(DOWN);
        assertEquals(399, px(p.posY));

        at(700, 399);
        press(RIGHT);
        step(15);
        release(RIGHT);
        step(3);
        tap(UP);
        assertTrue("hangs from the ledge", until(() -> p.state == 13, 40));
        tap(UP);
        assertTrue(until(() -> p.state == 0 && p.onGround, 40));
        // The block top is row 335, 64 pixels above the floor.
        assertEquals("on top of the block", 335, px(p.posY));
        press(LEFT);
        // Not asserted: it only walks left toward the block's edge so that DOWN can lower into a
        // hang.
        until(() -> px(p.posX) < 746, 20);
        release(LEFT);
        assertTrue(until(() -> p.state == 0, 10));
        tap(DOWN);
        assertTrue("lowers to hang", until(() -> p.state == 13, 40));
        tap(DOWN);
        assertTrue(until(() -> p.state == 0, 60));
        assertEquals(399, px(p.posY));

        at(660, 399);
        tap(RIGHT);
        step(1);
        press(RIGHT);
        // A dash into the wall at its right gives the cling state 14; UP then jumps off it.
        assertTrue("clings to the wall", until(() -> p.state == 14, 40));
        tap(UP);
        release(RIGHT);
        assertTrue(until(() -> p.state == 5, 20));
        // The wall jump must head left, and the left-facing flag must be set.
        assertTrue("jumps off the wall", p.velX < 0 && p.hasFlag(0x80000001));
    }
}
