/*
 * Checks enemy behaviour in the live game: the boss and the AI actors approaching, attacking,
 * getting hurt and being removed, plus a bullet ending at a wall. Actors are found by placement
 * record and watched through their state, action, stats[0] health and removed flag. meleeUntil
 * repeats a melee strike from an enemy's right until a condition holds.
 */
package game;

import org.junit.Test;

import static game.Emu.*;
import static org.junit.Assert.*;

/** Jobs 13-16: the enemies and the attacks and projectiles. */
public class EnemyTest {

    /** Strikes e from its right, one hit at a time, until cond holds (at most four hits). */
    private static boolean meleeUntil(Actor e, java.util.function.BooleanSupplier cond) {
        // At most four strikes; each one puts the player 26 px right of e facing left again, and
        // the step lets the new facing apply before FIRE.
        for (int k = 0; k < 4 && !cond.getAsBoolean(); k++) {
            at(px(e.posX) + 26, 399);
            World.player.setDir(-1);
            step(1);
            tap(FIRE);
            // The wait ends when the condition holds or the player is back in state 0; the second
            // check tells the two apart, so a finished strike moves on to the next one.
            if (until(() -> cond.getAsBoolean() || World.player.state == 0, 40) && cond.getAsBoolean()) return true;
        }
        return cond.getAsBoolean();
    }

    @Test
    public void bossAiUnitAndEnemyAiNoticeAttackGetHurtAndDie() throws Exception {
        Player p = level();
        Actor boss = rec(28);
        int x = boss.posX;
        at(px(x) + 40, 399);
        // The boss counts as charging once it is more than 8 px from where it started.
        assertTrue("the boss charges", until(() -> Math.abs(boss.posX - x) > 8 << 8, 60));
        // Player health in stats[0] starts at 100, so any value below it means a hit landed.
        assertTrue("its blast hurts the player", until(() -> p.stats[0] < 100, 120));
        assertTrue(until(() -> boss.removed, 60));

        level();
        Actor ai = rec(13);
        at(px(ai.posX) - 24, 399);
        tap(FIRE);
        assertTrue("AiUnit dies to the player's strike", until(() -> ai.removed, 90));

        Player q = level();
        Actor a = rec(13);
        at(px(a.posX) + 10 * a.facing(), 399);
        assertTrue("AiUnit strikes a player right against it", until(() -> q.stats[0] < 100, 150));

        Player r = level();
        Actor e = rec(5);
        at(px(e.posX) + 20 * e.facing(), 399);
        // Kind 91 with action -1 counts that kind's live actors of any action, here the enemy's
        // attack.
        assertTrue("EnemyAi notices and attacks a close player", until(() -> count(91, -1) > 0, 120));
        assertTrue("its attack hurts", until(() -> r.stats[0] < 100, 30));
        assertTrue("and ends", until(() -> count(91, -1) == 0, 30));
        assertTrue("EnemyAi gets hurt", meleeUntil(e, () -> e.state == 8));
        // If four strikes do not remove it, up to 120 more frames are allowed for it to go on its
        // own.
        assertTrue("and dies", meleeUntil(e, () -> e.removed) || until(() -> e.removed, 120));
    }

    @Test
    public void combatAiAndPlayerControllerApproachChargeStaggerAndDie() throws Exception {
        level();
        Actor c = rec(26);
        int x = c.posX;
        at(px(x) + 36 * c.facing(), 399);
        assertTrue("CombatAi charges", until(() -> Math.abs(c.posX - x) > 40 << 8, 60));
        assertTrue("CombatAi staggers after 20 points", meleeUntil(c, () -> c.state == 8));
        assertTrue("dies", meleeUntil(c, () -> c.removed) || until(() -> c.removed, 60));

        level();
        Actor back = rec(26);
        // Forces walking left in state 6 with action 3; after two frames it must still face left.
        back.setDir(-1);
        back.setState(6);
        back.setAction(3);
        step(2);
        assertEquals("walking left within its range, it does not turn", -1, back.facing());

        level();
        Actor pc = rec(27);
        assertTrue("PlayerController staggers", meleeUntil(pc, () -> pc.state == 5));
        assertTrue("dies", meleeUntil(pc, () -> pc.removed) || until(() -> pc.removed, 60));

        level();
        Actor pc2 = rec(27);
        int x2 = pc2.posX;
        at(px(x2) + 29 * pc2.facing(), 399);
        assertTrue(until(() -> pc2.state == 3, 30));
        assertTrue("PlayerController's attack ends", until(() -> pc2.state != 3, 150));
        // After its attack it must be back within 8 px of its starting x.
        assertTrue("back near its start", Math.abs(pc2.posX - x2) < 8 << 8);
    }

    @Test
    public void chaseAiIdleUnitAndPatrolController() throws Exception {
        Player p = level();
        Actor chase = rec(29), target = rec(32);
        int x = chase.posX;
        assertTrue("ChaseAi slides into the IdleUnit in its path", until(() -> target.state == 1, 40));
        assertTrue("on to the wall", until(() -> chase.state == 1, 40));
        assertTrue(chase.posX < x - (150 << 8));
        assertTrue("then goes", until(() -> chase.removed, 150));

        Actor idle = rec(30);
        at(px(idle.posX) - 50, 399);
        step(60);
        assertEquals("IdleUnit stands until hit", 0, idle.state);
        tap(DOWN);
        step(8);
        tap(FIRE);
        assertTrue("IdleUnit falls once hit", until(() -> idle.state == 1 && idle.action == 1, 30));
        // Moving 600 px to the left puts the IdleUnit out of view.
        at(px(idle.posX) - 600, 399);
        assertTrue("and goes once out of view", until(() -> idle.removed, 30));

        level();
        Actor pc = rec(18);
        at(px(pc.posX) - 60, 399);
        tap(FIRE);
        assertTrue("the PatrolController is shot away", until(() -> pc.removed, 60));
    }

    @Test
    public void attacksHitEndAndLeaveFollowUps() throws Exception {
        Player p = level();
        // At x 100 facing left, the bullet ends at the wall on that side, where it must leave one
        // kind-7 actor with action 22.
        at(100, 399);
        p.setDir(-1);
        tap(FIRE);
        assertTrue(until(() -> count(7, 34) == 1, 5));
        assertTrue("the bullet ends at the wall", until(() -> count(7, 34) == 0, 30));
        assertEquals("leaving its follow-up", 1, count(7, 22));
        assertTrue("which ends too", until(() -> count(7, 22) == 0, 40));
    }
}
