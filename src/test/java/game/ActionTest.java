/*
 * Drives the running game frame by frame through the Emu helpers to check the player's shooting,
 * melee, rope, crate, ride, rail and bar actions. Each test rebuilds the world with level(), looks
 * up actors by placement record with rec, moves the player with at, then feeds key presses and
 * steps frames until a condition holds or a frame limit runs out. Positions are fixed point with 8
 * fraction bits, so px gives pixels and a value such as 8 << 8 is 8 px. Bullets are counted as
 * live kind-7 actors with action 34, and hit effects as kind 7 with action 47.
 */
package game;

import org.junit.Test;

import static game.Emu.*;
import static org.junit.Assert.*;

/** Jobs 5, 6, 8, 9 and 10: shooting, melee, the rope, the crate and the SightCheck areas. */
public class ActionTest {

    @Test
    public void shootStandingAndCrouchingAutomaticReloadAndEmptyMagazine() throws Exception {
        Player p = level();
        Actor e = rec(5);
        at(px(e.posX) - 60, 399);
        int hp = e.stats[0];
        tap(FIRE);
        assertEquals(37, p.state);
        assertTrue("a bullet flies", until(() -> count(7, 34) == 1, 5));
        // The magazine in stats[5] holds 12 at the start, so one shot leaves 11.
        assertEquals("a round spent", 11, p.stats[5]);
        assertTrue("the bullet hits", until(() -> e.stats[0] < hp, 30));
        assertEquals("a hit effect", 1, count(7, 47));
        assertTrue("which ends", until(() -> count(7, 47) == 0, 40));
        assertTrue(until(() -> p.state == 0, 30));
        tap(DOWN);
        step(8);
        tap(FIRE);
        assertEquals(38, p.state);
        assertTrue("a crouching shot", until(() -> count(7, 34) == 1, 5));
        tap(UP);
        assertTrue(until(() -> p.state == 0, 40));
        // An empty magazine with rounds in reserve in stats[4] makes FIRE reload instead of shoot;
        // 12 rounds move over and 36 must remain.
        p.stats[5] = 0;
        tap(FIRE);
        assertTrue("automatic reload", until(() -> p.stats[5] == 12, 40));
        assertEquals(36, p.stats[4]);
        assertTrue(until(() -> p.state == 0, 40));
        p.stats[5] = 0;
        // A reserve of 5, less than the 12 a full magazine takes, all moves in and leaves the
        // reserve at 0.
        p.stats[4] = 5;
        tap(FIRE);
        assertTrue("a short reserve all goes in", until(() -> p.stats[5] == 5, 40));
        assertEquals(0, p.stats[4]);
        assertTrue(until(() -> p.state == 0, 40));
        // One round and no reserve: this shot fires, and the press after it can only reach the
        // empty-click action 105.
        p.stats[5] = 1;
        p.stats[4] = 0;
        tap(FIRE);
        assertTrue("the last round, then the empty click", until(() -> p.action == 105, 20));
        assertTrue(until(() -> p.state == 0, 30));
        tap(FIRE);
        step(3);
        assertEquals("nothing left to shoot", 0, p.state);
        assertEquals(0, count(7, 34));
    }

    @Test
    public void meleeComboStrikeDashAttackAndSpecial() throws Exception {
        Player p = level();
        Actor e = rec(5);
        int f = e.facing();
        // The player stands 26 px on the side the enemy faces and turns toward it, so the hit
        // lands on its front; the single step lets the new facing apply before FIRE.
        at(px(e.posX) + 26 * f, 399);
        p.setDir(-f);
        step(1);
        tap(FIRE);
        assertEquals(8, p.state);
        assertEquals("combo 0, first hit", 123, p.action);
        step(3);
        // A second FIRE during the first hit continues the combo; health in stats[0] must read 20
        // after the first hit and 10 after the second.
        tap(FIRE);
        assertTrue(until(() -> e.stats[0] == 20, 10));
        assertTrue("second hit", until(() -> p.action == 124, 15));
        assertTrue(until(() -> e.stats[0] == 10, 15));

        level();
        Actor e3 = rec(5);
        // Standing 24 px behind the enemy and facing the same way puts the player at its back,
        // which picks the back strike instead of the combo.
        at(px(e3.posX) - 24 * f, 399);
        World.player.setDir(f);
        tap(FIRE);
        assertEquals("a strike at a back", 9, World.player.state);
        assertTrue(until(() -> e3.stats[0] == 20, 10));

        level();
        Actor e4 = rec(5);
        at(px(e4.posX) - 45, 399);
        // RIGHT is tapped, released for a frame, then held; this double press starts the dash that
        // FIRE turns into a dash attack.
        tap(RIGHT);
        step(1);
        press(RIGHT);
        step(3);
        tap(FIRE);
        release(RIGHT);
        assertEquals("dash attack", 126, World.player.action);
        assertTrue(until(() -> e4.stats[0] == 20, 15));

        level();
        Actor e5 = rec(5);
        at(px(e5.posX) - 24, 399);
        tap(ZERO);
        assertEquals("special combo", 125, World.player.action);
        assertTrue(until(() -> e5.stats[0] == 20, 15));
    }

    @Test
    public void swingOnTheRopeClimbItAndJumpOff() throws Exception {
        Player p = level();
        Actor rope = rec(8);
        short[] area = LevelData.areas[rope.areaId];
        // area[3] is used as a y value; starting 10 px above it lets the player drop onto the
        // rope.
        at(px(rope.posX), area[3] - 10);
        assertTrue("catches the rope", until(() -> p.state == 24, 10));
        press(RIGHT);
        step(12);
        release(RIGHT);
        assertTrue("swings", Math.abs(p.posX - rope.posX) > 8 << 8);
        // chargeLevel is read as the player's place along the rope, and climbing UP must make it
        // smaller.
        int r = p.chargeLevel;
        press(UP);
        step(4);
        release(UP);
        assertTrue("climbs up the rope", p.chargeLevel < r);
        tap(FIRE);
        assertEquals("jumps off", 5, p.state);
    }

    @Test
    public void pushAndPullTheCrateAndClimbOntoIt() throws Exception {
        Player p = level();
        Actor box = rec(7);
        int x = box.posX;
        at(px(x) - 30, 399);
        step(3);
        tap(FIRE);
        assertEquals("grabs it standing", 26, p.state);
        int gap = box.posX - p.posX;
        press(LEFT);
        step(20);
        assertEquals("still pulling", 26, p.state);
        // While pulling, the crate keeps its distance to the player within 2 px.
        assertEquals("the crate stays with the player", gap, box.posX - p.posX, 2 << 8);
        release(LEFT);
        assertTrue("pulled", box.posX < x - (16 << 8));

        Player q = level();
        Actor box2 = rec(7);
        int x2 = box2.posX;
        at(px(x2) - 40, 399);
        press(RIGHT);
        assertTrue("grabs the crate walking into it", until(() -> q.state == 26, 30));
        step(20);
        release(RIGHT);
        assertTrue("pushed", box2.posX > x2 + (4 << 8));
        assertTrue(until(() -> q.state == 0, 10));
        x2 = box2.posX;
        step(10);
        assertEquals("the crate stops with the push", x2, box2.posX);
        step(3);
        press(UP);
        assertTrue("climbs onto the crate", until(() -> q.state == 27, 3));
        release(UP);
        assertTrue(until(() -> q.state == 0, 30));
        // Standing on the crate puts the player's y exactly 25 px above the crate's y.
        assertEquals(px(box2.posY) - 25, px(q.posY));
        int y = q.posY;
        tap(UP);
        step(5);
        // A smaller y is higher up, so a drop of more than 20 px in posY means the player jumped
        // upward off the crate.
        assertTrue("jumps off the crate", q.posY < y - (20 << 8));
    }

    @Test
    public void rideRailAndBarAreas() throws Exception {
        Player p = level();
        Actor ride = rec(9);
        at(px(ride.posX) - 40, 399);
        press(RIGHT);
        step(30);
        assertTrue("a walker passes under the ride", p.state == 1 && px(p.posX) > px(ride.posX) + 20);
        // These fields stand in for a ride's request, with actionType 2 and a target 40 px higher;
        // a running player in state 1 must ignore it.
        p.actionQueued = true;   // a ride's request, as SightCheck makes it
        p.actionType = 2;
        p.actionY = p.posY - (40 << 8);
        step(1);
        assertEquals("a runner takes only a rail's request", 1, p.state);
        release(RIGHT);
        at(px(ride.posX), 399);
        step(8);
        tap(UP);
        assertTrue("rides", until(() -> p.state == 20, 30));
        assertTrue("until the action-4 end", until(() -> p.state == 6, 120));
        // The ride ends no more than 24 px left of the x start of record 10's area.
        assertTrue(px(p.posX) >= LevelData.areas[rec(10).areaId][0] - 24);

        Actor rail = rec(11);
        at(px(rail.posX), 399);
        assertTrue(until(() -> p.state == 0, 30));
        tap(UP);
        assertTrue("hangs from the rail", until(() -> p.state == 30, 30));
        int x = p.posX;
        press(RIGHT);
        step(10);
        release(RIGHT);
        assertTrue("shimmies", p.posX > x + (4 << 8));
        step(2);
        tap(DOWN);
        assertTrue(until(() -> p.state == 6, 5));
        assertTrue("drops to the floor", until(() -> p.state == 0, 20));
        // 399 px is the floor line every scenario here stands the player on.
        assertEquals(399, px(p.posY));

        Actor bar = rec(6);
        at(px(bar.posX), 399);
        assertTrue(until(() -> p.state == 0, 30));
        tap(UP);
        assertTrue("hangs from the bar", until(() -> p.state == 19, 30));
        step(10);
        x = p.posX;
        press(RIGHT);
        step(20);
        release(RIGHT);
        assertTrue("traverses the bar", p.posX > x + (10 << 8));
        step(2);
        tap(DOWN);
        assertTrue(until(() -> p.state == 6, 5));
    }
}
