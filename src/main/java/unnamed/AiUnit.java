/*
 * Runs one frame of an enemy actor's behaviour as a state machine, where state picks the phase and
 * action picks the animation being played. On the call where flag 1074266112 is set, it only loads
 * tuning values into params and stats[0] and then returns. Later calls handle a hit taken, apply
 * physics, and detect a fall or an overlap with the player's attack box. They then dispatch on
 * state, and most transitions wait for flag 1140850688. The params array holds tuning values and
 * also counters shared between phases, and the static Actor.boundsA and Actor.boundsB arrays are
 * scratch space refilled before each read.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.World;

public final class AiUnit extends Interactable {

    public final void update() {

        // --- FIRST FRAME: copy the AI parameters ---
        if (this.hasFlag(1074266112)) {
            // Keys 16398 to 16404 fill stats[0], params 1 to 5 and params[14]. Below, params[1] is
            // a pixel distance, params[3] is the range passed to isPlayerFar, params[4] and
            // params[5] are multiplied by 3 into timer thresholds, and params[14] is the effect
            // variant.
            this.stats[0] = this.readInt(16398);
            this.params[1] = this.readInt(16399);
            this.params[2] = this.readInt(16400);
            this.params[3] = this.readInt(16401);
            this.params[4] = this.readInt(16402);
            this.params[5] = this.readInt(16403);
            this.params[14] = this.readInt(16404);
            // Start action 9 keeps the values read above; params[12] = 1 later makes every return
            // to idle pick action 9 instead of 12.
            if (this.action == 9) {
                this.params[12] = 1;
            } else {
                // fixed defaults for every other start state
                this.params[1] = 50; this.params[2] = 10;
                this.params[3] = 30; this.params[4] = 30;
                this.params[5] = 25; this.stats[0] = 30;
                this.setState(0); this.transitionTo(12);
                // With params[6] nonzero, a player detected in state 0 leads to action 9 with a
                // wait, rather than to the one-off action 26.
                this.params[6] = 1;
            }
            this.reset();
            this.setState(0);
            this.clearFlag(1074266112);
            return;
        }

        // Only actors without an area are culled here, with margins 150 and 100; an actor with
        // areaId 0 or above stays active however far off screen it is.
        if (this.areaId < 0 && this.isOffScreen(150, 100)) {
            this.setActive(false); return;
        }

        if (!this.hasFlag(-2147483640)) return;

        Player player = World.player;

        // React to a hit taken since the last frame
        if (this.hasFlag(1074790400)) {
            this.clearFlag(1074790400);
            if (this.stats[0] <= 0) {
                // out of health: start dying
                this.setState(9);
                // params[9] = 1 forces dying action 21 facing the player, which state 9 holds
                // until the actor lands; otherwise facing picks 18 (then 19) or 20 (then 23).
                if (this.params[9] == 1) {
                    if (!this.isFacing(player)) this.turnAround();
                    this.transitionTo(21);
                } else if (this.isFacing(player)) {
                    this.transitionTo(18);
                } else {
                    this.transitionTo(20);
                }
            } else {
                // A survivable hit enters state 8; flag 1107296256, set here, is cleared by state
                // 8 when a hit animation finishes.
                this.setState(8); this.setFlag(1107296256);
                if (this.action == 4) {
                    // A hit in state 4 clears the 0x1000000 bit and zeroes stats[0], as a fall
                    // does below.
                    this.attributes &= 0xfeffffff; this.stats[0] = 0;
                }
            }
        }

        this.applyVelocity(); this.updateMovement();

        // Lost footing: fall
        if (!this.onGround && !this.standing &&
                this.action != 4 && this.action != 5 &&
                this.action != 6 && this.action != 21 &&
                this.action != 22) {
            // The excluded actions already belong to fall, hit or death sequences, so they are not
            // restarted. Zeroing stats[0] also stops refresh below, and state 8 culls actions 4
            // and 5 once they are off screen.
            this.setState(8); this.transitionTo(5); this.attributes &= 0xfeffffff; this.stats[0] = 0;
        }

        this.timer += this.tickRate();

        boolean playerAhead    = this.isPlayerAhead(this.facing(), 48);
        boolean touching = this.isTouching(player);
        // Read once before the switch, so clearFlag(1140850688) inside a case does not change
        // animDone for the rest of this call.
        boolean animDone       = this.hasFlag(1140850688);

        // refresh runs only while stats[0] is above zero.
        if (this.stats[0] > 0) this.refresh();
        // Touching the player's attack box kills this actor
        this.fillBounds(1, Actor.boundsA);
        // This actor's box 1 is tested against the player's box 2. The check runs on every frame
        // the boxes overlap and comes after hit handling, so it overrides any state set above.
        World.player.fillBounds(2, Actor.boundsB);
        if (MathUtil.rectsOverlap(Actor.boundsA, Actor.boundsB)) {
            this.setState(9);
            if (this.isFacing(player)) this.transitionTo(18);
            else                           this.transitionTo(20);
        }

        switch (this.state) {
        case 0: // idle / waiting
            if (this.action == 25 && animDone) {
                this.setState(0); this.transitionTo(9);
                this.faceTowards(player); this.params[6] = 1;
                break;
            }
            if (this.action == 12) {
                // While patrolling, action 12 walks until walkedPast(params[1]) holds, then action
                // 9 waits; timer restarts at 0 so that the 90 check below measures the pause from
                // this point.
                if (this.walkedPast(this.params[1])) {
                    this.transitionTo(9);
                    this.params[13] = 1;
                    this.timer = 0;
                }
            } else if (this.action == 9) {
                if (this.params[13] > 0 && animDone && this.timer >= 90) {
                    this.turnAround(); this.transitionTo(12); this.params[13] = 0;
                }
            }
            // Touching the player triggers even during action 10, which only blocks the trigger
            // for a player ahead; all three outcomes enter state 3.
            if (animDone && (touching || (playerAhead && this.action != 10))) {
                this.faceTowards(player); this.setState(3);
                // A far player sets timer = params[5]*3 (75 with defaults), so state 3 may chase
                // at once. Otherwise timer = params[4]*3/2 (45 of the 90 needed before attacking),
                // and a first engagement with params[6] at zero plays action 26 instead.
                if (this.isPlayerFar(this.params[3])) {
                    this.transitionTo(9); this.timer = this.params[5]*3; this.params[6] = 1;
                } else if (this.params[6] != 0) {
                    this.transitionTo(9); this.timer = this.params[4]*3/2;
                } else {
                    this.transitionTo(26); this.params[6] = 1;
                }
            }
            break;

        case 3: { // engaged
            if (!this.isFacing(player)) this.faceTowards(player);
            if (this.action == 26 && animDone) {
                this.transitionTo(11);
                break;
            }
            if ((this.action != 11 && this.action != 9) || !animDone) break;
            this.clearFlag(1140850688);
            if (!playerAhead) {
                // player no longer ahead: back to idle
                this.setState(0);
                if (this.params[12] > 0) { this.transitionTo(9); }
                else                   { this.transitionTo(12); }
                break;
            }
            if (this.isPlayerFar(this.params[3])) {
                // A chase needs action 11, or action 9 with timer at params[5]*3 or more.
                if (this.action != 11 && this.timer < this.params[5]*3) break;
                this.setState(6); this.transitionTo(16);
                break;
            }
            boolean outside = this.isOutsideArea();
            // Advancing needs at least two attack rounds counted in params[11], a roll above 55,
            // and a horizontal gap of at least 15360 (60 pixels, since posX >> 8 is in pixels). It
            // also needs an unblocked path with floor ahead inside the area.
            if (this.params[11] >= 2 && MathUtil.randomInt(0, 100) > 55
                    && Math.abs(player.posX - this.posX) >= 15360 && !outside
                    && !this.blocked && this.floorAhead) {
                this.setState(5); this.transitionTo(13);
                break;
            }
            // Action 11 attacks at once, while action 9 waits until timer reaches params[4]*3; a
            // roll above 70 picks action 15, otherwise 17.
            if (this.action == 11 || this.timer >= this.params[4]*3) {
                this.setState(7);
                if (MathUtil.randomInt(0, 100) > 70) { this.transitionTo(15); }
                else                                 { this.transitionTo(17); }
            }
            break;
        }

        case 4: // moving toward homeX
            // params[1] << 8 brings the pixel distance to posX scale; with params[1] = 50 the
            // actor stops within 12800 of homeX.
            if (Math.abs(this.homeX - this.posX) <= (this.params[1]<<8)) {
                this.setState(0);
                if (this.params[12] > 0) this.transitionTo(9); else this.transitionTo(12);
                this.cooldown = 0;
            }
            break;

        case 5: { // advancing
            this.fillBounds(2, Actor.boundsA);
            // A box with equal opposite edges has zero width or height, and then no effect is
            // spawned.
            if (Actor.boundsA[0] != Actor.boundsA[2] && Actor.boundsA[1] != Actor.boundsA[3]) this.spawnEffect(this.params[14]);
            boolean outside = this.isOutsideArea();
            if (!outside && !this.blocked && this.floorAhead) {
                if (!playerAhead) {
                    this.setState(0);
                    if (this.params[12] > 0) this.transitionTo(9); else this.transitionTo(12);
                    break;
                }
                if (this.isPlayerFar(this.params[3])) {
                    this.setState(3); this.transitionTo(9); this.timer = this.params[5]*3;
                }
                break;
            }
            // way blocked or out of range
            if (playerAhead) {
                this.setState(3); this.transitionTo(9);
                break;
            }
            // For example, homeX - posX = -2560 with facing() = 1 gives a negative product, so the
            // actor turns before walking home.
            this.setState(4); this.transitionTo(12);
            // A negative product means homeX lies opposite the facing.
            if ((this.homeX - this.posX) * this.facing() < 0) this.turnAround();
            // The cooldown is reset to 0 when phase 4 reaches homeX.
            this.cooldown = 1000;
            break;
        }

        case 6: // chasing the player
            this.moveTowards(player);
            if (animDone) {
                this.setState(3); this.transitionTo(9);
            }
            break;

        case 7: // attacking
            this.fillBounds(2, Actor.boundsA);
            if (Actor.boundsA[0] != Actor.boundsA[2] && Actor.boundsA[1] != Actor.boundsA[3])
                this.spawnEffect(this.params[14]);
            if (animDone) {
                this.clearFlag(1140850688);
                // params[10] counts finished attack animations. On the second one it resets,
                // params[11] gains one round (read by the advance check in state 3), and the actor
                // re-engages.
                this.params[10]++;
                if (this.params[10] >= 2) {
                    this.params[10] = 0; this.params[11]++;
                    this.setState(3); this.transitionTo(9);
                }
            }
            break;

        case 8: // hit / falling
            if ((this.action == 4 || this.action == 5) && this.isOffScreen(0, 0)) this.setActive(false);

            if (animDone) {
                this.params[6] = 1;
                if      (this.action == 2) this.transitionTo(8);
                else if (this.action == 8) this.transitionTo(14);
                else if (this.action != 4 && this.action != 5) {
                    if (this.action == 6) { this.setActive(false); }
                    else if (MathUtil.randomInt(0, 100) > 25) {
                        this.setState(3); this.transitionTo(9);
                    } else {
                        this.faceTowards(player);
                        if (this.isPlayerFar(this.params[3])) {
                            this.setState(6); this.transitionTo(16); this.timer = this.params[5]*3/2;
                        } else {
                            this.setState(7);
                            if (MathUtil.randomInt(0, 100) > 50) { this.transitionTo(15); } else { this.transitionTo(17); }
                        }
                    }
                }
                else if (this.isOffScreen(0, 0)) { this.setActive(false); }
                this.clearFlag(1107296256);
            }
            break;

        case 9: // dying
            this.setFlag(-2147483392); if (this.isOffScreen(20, 0)) this.setActive(false);
            if (animDone) {
                // A finished animation chains 18 to 19, 20 to 23, and 21 to 22 only once on the
                // ground; any other finished action deactivates the actor.
                if      (this.action == 18) { this.transitionTo(19); }
                else if (this.action == 20) { this.transitionTo(23); }
                else if (this.action == 21) {
                    if (this.onGround) { this.transitionTo(22); } }
                else { this.setActive(false); }
            }
            break;

        default:
            break;
        }
    }

    // True when this actor's x lies outside the horizontal range of its area.
    private boolean isOutsideArea() {
        // With no area this always returns false; x exactly on an edge counts as outside.
        boolean outside = false;
        if (areaId >= 0) {
            Actor.getAreaRect(areaId, Actor.boundsA);
            if (posX >> 8 <= Actor.boundsA[0] || posX >> 8 >= Actor.boundsA[2]) outside = true;
        }
        return outside;
    }
    
    // Spawns an effect actor centered on the actor's bounds.
    private void spawnEffect(int variant) {
        // (x0 + x2) << 7 equals the pixel midpoint shifted left by 8; for edges 100 and 140 it
        // gives 30720, which is 120 << 8.
        fillBounds(2, Actor.boundsA);
        Actor.spawn(91, variant,
                ((Actor.boundsA[0] + Actor.boundsA[2]) << 7),
                ((Actor.boundsA[1] + Actor.boundsA[3]) << 7),
                hasFlag(-2147483647));
    }
    
}
