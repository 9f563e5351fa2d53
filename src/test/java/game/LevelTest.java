/*
 * Plays through damage, death and restart, the checkpoint and the exit, pickups, traps, the door
 * with its message, switches and levers, the lift, the timed block and the launcher. Each scenario
 * starts from level(), places the player near an actor found by placement record, and waits on
 * player state, stats, World.mode or actor fields. A restart shows as World.player becoming a new
 * object, and the fresh player stands at x 80 px with 100 health.
 */
package game;

import org.junit.Test;

import unnamed.TextData;

import static game.Emu.*;
import static org.junit.Assert.*;

/** Jobs 11, 12 and 17-20: damage and restart, checkpoint and exit, pickups, traps and devices. */
public class LevelTest {

    @Test
    public void hurtByTheTurretRecoveringAlsoFromLoweringAndCrouchFiringThenDieAndRestart() throws Exception {
        Player p = level();
        Actor turret = rec(19);
        at(px(turret.posX) + 50, 399);
        // vars[4] is saved so that a different value after the hit shows the ray has swept.
        int aim = turret.vars[4];
        assertTrue("the turret's ray hurts", until(() -> p.stats[0] < 100, 150));
        assertTrue("it sweeps", turret.vars[4] != aim);
        assertEquals(10, p.state);
        assertTrue("recovers", until(() -> p.state == 0, 40));
        until(() -> p.hitCooldown == 0, 100);
        // The results of these until calls are not checked; walking left from x 760 px to below
        // 746 px only brings the player to a standing start.
        at(760, 335);
        press(LEFT);
        until(() -> px(p.posX) < 746, 20);
        release(LEFT);
        until(() -> p.state == 0, 10);
        tap(DOWN);
        assertEquals(12, p.state);
        // Damage lands during the lowering state 12; the player must still recover and then run on
        // RIGHT.
        p.damage(5);
        assertTrue(until(() -> p.state == 0, 60));
        press(RIGHT);
        step(5);
        release(RIGHT);
        assertEquals("hurt while lowering, it then runs", 1, p.state);
        until(() -> p.state == 0, 20);
        tap(DOWN);
        step(8);
        until(() -> p.hitCooldown == 0, 100);
        // FIRE and damage come together: hurt state 10 must follow within 3 frames, then the
        // crouch-fire state 38 with frame 115.
        tap(FIRE);
        p.damage(5);
        assertTrue(until(() -> p.state == 10, 3));
        assertTrue(until(() -> p.state == 38, 60));
        assertEquals("hurt while crouch-firing, back in its pose", 115, p.frameId);
        step(15);
        tap(UP);
        assertTrue(until(() -> p.state == 0, 40));
        at(px(turret.posX) + 50, 399);
        // With 5 health left, the next turret hit leads to the dying state 11.
        p.stats[0] = 5;
        assertTrue("dies", until(() -> p.state == 11, 250));
        // Mode 8 follows the death; a new Player object then marks the restart, with the world
        // back in mode 4.
        assertTrue(until(() -> World.mode == 8, 3));
        assertTrue("restarts", until(() -> World.player != p, 80));
        assertEquals(4, World.mode);
        assertEquals("at the start", 80, px(World.player.posX));
        assertEquals(100, World.player.stats[0]);
    }

    @Test
    public void checkpointThenTheLongFallKillsAndRestartsThereThenLevelExit() throws Exception {
        Player p = level();
        Actor cp = rec(12);
        at(px(cp.posX) - 30, 399);
        press(RIGHT);
        step(20);
        release(RIGHT);
        assertTrue("taken once", cp.removed);
        // From x 1704 the ladder leads up to y 111 px; the floor at 399 px is then 288 px below,
        // more than the 256 px fall that kills.
        at(1704, 399);
        press(UP);
        assertTrue("up the tall ladder", until(() -> p.state == 0 && px(p.posY) == 111, 200));
        release(UP);
        press(RIGHT);
        assertTrue("a fall of over 256 px kills", until(() -> World.player != p, 80));
        release(RIGHT);
        assertTrue(p.stats[0] <= 0);
        // The new player starts at the checkpoint's x instead of x 80.
        assertEquals("restarts at the checkpoint", px(cp.posX), px(World.player.posX));
        at(px(rec(31).posX) - 30, 399);
        press(RIGHT);
        assertTrue("exit reached", until(() -> World.exitReached, 30));
        release(RIGHT);
        assertTrue(until(() -> World.mode == 5, 3));
        assertTrue("the level starts again", until(() -> World.mode == 4 && px(World.player.posX) == 80, 90));
    }

    @Test
    public void pickupsAndTheSkillSpot() throws Exception {
        Player p = level();
        // From 50 health and 5 rounds, 50 frames of walking right collect the pickups: health
        // reaches 70, the magazine stops at 12, and 5 points land in stats[10].
        p.stats[0] = 50;
        p.stats[5] = 5;
        press(RIGHT);
        step(50);
        release(RIGHT);
        assertEquals("heal", 70, p.stats[0]);
        assertEquals("ammo, capped at the magazine", 12, p.stats[5]);
        assertEquals("points", 5, p.stats[10]);
        assertTrue("collected pickups go", until(() -> count(40, -1) == 0, 30));
        Actor spot = rec(25);
        Actor target = rec(26);
        at(px(spot.posX) - 20, 399);
        assertTrue(until(() -> p.state == 0, 30));
        tap(FIRE);
        // FIRE at the skill spot gives state 50, and the missile must bring record 26's health to
        // 10.
        assertEquals("casts", 50, p.state);
        assertTrue("the missile hits", until(() -> target.stats[0] == 10, 60));
        assertTrue(until(() -> spot.removed, 40));
    }

    @Test
    public void contactTrapAndTimedTrap() throws Exception {
        Player p = level();
        at(px(rec(23).posX) - 24, 399);
        press(RIGHT);
        // The contact trap takes 5 health, 100 to 95, and leaves the player in hurt state 10.
        assertTrue("the contact trap hurts", until(() -> p.stats[0] == 95, 20));
        release(RIGHT);
        assertEquals(10, p.state);
        assertTrue("the player recovers", until(() -> p.state != 10, 40));
        Actor t = rec(24);
        at(px(t.posX) - 8, 399);
        // The timed trap fires after its count and takes 10 more, 95 to 85.
        assertTrue("the timed trap fires after its count", until(() -> p.stats[0] == 85, 40));
        assertTrue(until(() -> t.removed, 40));
    }

    @Test
    public void doorWithMessageAndKeySwitchLeverAndLink() throws Exception {
        Player p = level();
        Actor door = rec(14);
        at(px(door.posX) - 40, 399);
        press(RIGHT);
        assertTrue("the door opens its message", until(() -> World.messageLines != null, 30));
        release(RIGHT);
        // The message lines joined with spaces rebuild message 0, and each fits within 120 px in
        // the message font.
        assertEquals(TextData.messages[0], String.join(" ", World.messageLines));
        for (String line : World.messageLines) assertTrue(TextData.font.stringWidth(line) <= 120);
        int x = p.posX;
        press(RIGHT);
        step(5);
        release(RIGHT);
        // The player stays frozen while the message waits for its key, so RIGHT moves nothing;
        // FIRE then ends the pause.
        assertEquals("frozen while it waits for its key", x, p.posX);
        step(5);
        tap(FIRE);
        assertFalse(Player.paused);
        assertTrue("the door closes and goes", until(() -> door.removed, 80));
        assertTrue("the message goes", until(() -> World.messageLines == null, 80));

        level();
        Actor sw = rec(15);
        at(px(sw.posX), 399);
        tap(FIRE);
        // FIRE at the switch plays the first melee hit, state 8 with action 123, which flips the
        // switch to action 4.
        assertEquals(8, World.player.state);
        assertEquals(123, World.player.action);
        assertTrue("the switch flips", until(() -> sw.action == 4, 20));

        level();
        Actor target = rec(15), lever = rec(16);
        at(px(lever.posX), 399);
        tap(FIRE);
        assertEquals("pulls the lever", 121, World.player.action);
        // Pulling lever record 16 sets it to action 5 and the linked record 15 to action 2.
        assertTrue("the linked actor moves", until(() -> lever.action == 5 && target.action == 2, 30));

        level();
        Actor target2 = rec(15);
        // Standing at record 17 is enough to set record 15 to action 2.
        at(px(rec(17).posX), 399);
        assertTrue("a touch link", until(() -> target2.action == 2, 30));
    }

    @Test
    public void liftTimedBlockAndLauncher() throws Exception {
        Player p = level();
        Actor lift = rec(20);
        int y0 = lift.posY;
        at(px(lift.posX), px(y0) - 12);
        assertTrue(until(() -> lift.posY <= y0 - (60 << 8), 150));
        // While carried up, the player's y stays within 1 px of the lift's y less 9.
        assertTrue("carried up", Math.abs(px(lift.posY) - 9 - px(p.posY)) <= 1);

        level();
        Actor blk = rec(22);
        // Pixel x over 16 gives the tile column and the block's y less 8 over 16 gives the row; at
        // home the block holds tile 10 there.
        int home = blk.posX, col = px(home) >> 4, row = (px(blk.posY) - 8) >> 4;
        at(px(home) - 40, 399);
        assertEquals(10, TileMap.tileAt(col, row));
        assertTrue("moves off and frees its tiles", until(() -> TileMap.tileAt(col, row) == 0, 60));
        assertTrue(until(() -> blk.posX > home, 5));
        assertTrue("comes back", until(() -> TileMap.tileAt(col, row) == 10, 60));
        // The block must return to exactly its home x, with tile 10 back in place.
        assertEquals(home, blk.posX);

        Player q = level();
        int lx = rec(21).posX;
        at(px(lx), 380);
        // -7936 in fixed point is -31 px per frame to the left.
        assertTrue("the launcher throws the player", until(() -> q.state == 5 && q.velX == -7936, 20));
        assertTrue(until(() -> q.state == 0, 60));
        // The throw must carry the player more than 100 px left of the launcher.
        assertTrue("off the launcher, to its left", q.posX < lx - (100 << 8));
    }
}
