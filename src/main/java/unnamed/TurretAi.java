/*
 * Runs one of three ray-casting turret modes chosen by vars[0], with parameters loaded at init and
 * action 0 forced to 1. Modes 0 and 1 sweep the ray angle vars[4] between -vars[1] and vars[1],
 * pausing at each end. Mode 2 casts vars[5] evenly spaced rays that rotate by vars[6] each update.
 * Modes 3 and 4 cast a single horizontal or vertical ray whose sign comes from flag -2147483647.
 * Every ray that hits the player calls tickCooldown(), which uses the counter shared by the Player
 * class to space out damage.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class TurretAi extends Interactable {

    public final void update() {
        if (hasFlag(1074266112)) {
            clearFlag(1074266112);
            vars[0] = getParam(16398);
            vars[1] = getParam(16399);
            vars[2] = getParam(16400);
            vars[5] = getParam(16401);
            vars[7] = getParam(16402);
            vars[6] = getParam(16403);
            vars[8] = getParam(16404);
            vars[9] = getParam(16405);
            vars[10] = getParam(16406);
            setAction(1);
        }
        if (action == 0) { setAction(1); }

        switch (vars[0]) {
            case 0:  case 1:
                // At an end, action 2 holds until counterReached(vars[2]). After that, vars[3]
                // records which end was reached. With vars[1] = 20, reaching 20 sets vars[3] = 1,
                // and the step becomes -1. No ray is cast on end frames.
                if (vars[4] == -vars[1] || vars[4] == vars[1]) {
                    if (!counterReached(vars[2])) {
                        if (action != 2) { setAction(2); } return;
                    } else if (action != 3) { setAction(3); }
                    vars[3] = (short)(vars[4] > 0 ? 1 : 0);
                } else if (castRay(vars[4], vars[7], true, 0xFF00) == World.player) { tickCooldown(); }
                int step = 1;
                if (vars[3] == 1) { step = -1; }
                vars[4] = (short)(vars[4] + step);
                return;
            case 2: if (vars[5] <= 0) { return; }
                // Integer division. For example, 3 rays are 120 apart, while 7 rays are 51 apart
                // and leave a 54 gap.
                int s = 360 / vars[5];
                for (int i = 0; i < vars[5]; i++) {
                    Actor hit;
                    if ((hit = castRay(MathUtil.parabolaScaled(1, (vars[4] + (s * i))), -MathUtil.parabolaScaled(0, (vars[4] + (s * i))), true, 0xFF658D)) != null && hit == World.player) {
                        tickCooldown();
                    }
                }
                vars[4] = (short)(vars[4] + vars[6]);
                // Both checks run in order, so 0 becomes 360 and then 0 again. For steps smaller
                // than 360, the angle stays within 0..359.
                if (vars[4] <= 0) { vars[4] = (short)(vars[4] + 360); }
                if (vars[4] >= 360) { vars[4] = (short)(vars[4] - 360); }
                return;
            case 3: case 4:
                timer++;
                // With vars[2] == 0, the cycle runs action 1 (wait for timer > vars[8]), then
                // action 2 (wait for flag), then action 3. Rays are cast only in action 3, which
                // ends when timer > vars[9]. Any other vars[2] casts every update.
                if (vars[2] == 0) {
                    if (action == 1) {
                        if (timer > vars[8]) { setAction(2); } return;
                    } else if (action == 2) { if (hasFlag(1140850688)) { timer = 0; setAction(3); } return;
                    } else if (action == 3 && timer > vars[9]) { timer = 0; setAction(1); }
                }

                int turretDirX_ = 0;
                int turretDirY_ = 0;
                if (vars[0] == 3) {
                    turretDirX_ = hasFlag(-2147483647) ? -256 : 256;
                    turretDirY_ = 0;
                } else if (vars[0] == 4) {
                    turretDirX_ = 0;
                    turretDirY_ = hasFlag(-2147483647) ? -256 : 256;
                } Actor hit;
                if ((hit = castRay(turretDirX_, turretDirY_, true, (World.frameCount & 1) == 0 ? -1 : 0xFF0000)) == null) { return; }
                // A player in state 36 is ignored.
                if (hit == World.player) { if (World.player.state == 36) { return; } }
                tickCooldown();
                return;
        }
    }

    // Counts down the shared hit delay and damages the player each time it runs out
    private void tickCooldown() {
        // Starting from 0, the first call damages the player and sets the counter to 7. The next
        // six calls count it down to 1, and the seventh damages again. Calls from every turret and
        // every ray feed the same counter.
        if (--Player.sharedCounter <= 0) { Player.sharedCounter = 0; }
        if (Player.sharedCounter == 0) {
            Player.sharedCounter = 7;
            if (World.player.damage(vars[10])) {
                if (World.player.stats[0] > 0) { World.player.setAction(0); }
            }
        }
    }
}
