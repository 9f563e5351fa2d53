/*
 * Runs one frame of a short-lived attack actor whose behaviour is chosen by its action number. The
 * setup call, made while flag 1074266112 is set, clears hits, sets the 0x1000000 bit for most
 * actions and returns. Later calls test several action groups in sequence: projectiles that damage
 * the player or other actors and end on impact, leaving a type 7 actor behind; actions that end
 * with their animation; area attacks that damage each overlapping actor; and action 76, which
 * bounces, becomes 77 and then ends. params[2] carries damage, params[1] the victim's new action
 * and params[3] the threshold for going on after a hit.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

public final class AttackUnit extends Interactable {

    public final void update() {

        if (this.hasFlag(1074266112)) {
            this.clearHits();
            // Actions 39, 40 and 41 keep the 0x1000000 bit clear; the same three actions also never
            // end on a collision further down.
            if (this.action != 39 && this.action != 40 && this.action != 41) this.attributes |= 0x1000000;
            this.clearFlag(1074266112);
            return;
        }

        if (this.action == 34
                || this.action == 36
                || this.action == 38
                || this.action == 74
                || this.action == 39
                || this.action == 40
                || this.action == 41
                || this.action == 43
                || this.action == 37) {
            // Action 74 is ended here but still goes through the hit, physics and bounds steps
            // below in this call.
            if (this.action == 74 && this.hasFlag(1140850688))
                this.setActive(false);
            // params[0] = 1 targets only the player; any other value targets other type 1 actors.
            if (this.params[0] == 1) {
                // params[0]=1: damage only the player
                if (this.tryAttack(World.player, this.params[2])) {
                    // onTouchHook runs on the player only while it carries flag 1073750016, and
                    // the spawned hit actor inherits the damage in params[2].
                    if (World.player.hasFlag(1073750016)) World.player.onTouchHook(this);
                    Actor hit = this.spawnHit(this, World.player);
                    hit.params[2] = this.params[2];
                    World.player.clearFlag(1509949440);
                    // The transition runs only if the player still has stats[0] above zero
                    // after the attack.
                    if (World.player.stats[0] > 0) World.player.transitionTo(this.params[1]);
                    // The attack goes on after a hit only when the roll is at most params[3], so a
                    // larger params[3] lets it keep going more often; unlike the loop below, this
                    // path does not return.
                    if (MathUtil.randomInt(0, 100) > this.params[3]) this.setActive(false);
                }
            } else {
                // otherwise damage every other active actor that is not in the same guarded group
                int i = World.head;
                while (i >= 0) {
                    Actor other = World.actors[i];
                    // An actor whose params[7] equals this enemyGroup is skipped only while its
                    // params[8] is above zero.
                    if (other.isType(1) && other != this
                            && other.hasFlag(-2147483640)
                            && other.stats[0] > 0
                            && other != null
                            && (other.params[7] != this.enemyGroup || other.params[8] <= 0)
                            && this.tryAttack(other, this.params[2])) {
                        this.spawnHit(this, other);
                        other.onTouchHook(this);
                        if (other.stats[0] > 0) {
                            other.transitionTo(this.params[1]);
                            // Calling other.update() at once lets the victim act on its new action
                            // in this same frame.
                            other.update();
                        }
                        // Ending here returns at once, which skips the remaining targets, physics
                        // and the other action groups.
                        if (MathUtil.randomInt(0, 100) > this.params[3]) {
                            this.setActive(false);
                            return;
                        }
                    }
                    i = World.next[i];
                }
            }
            // Physics runs after the hit checks, so blocked and onGround reflect this frame's
            // move.
            this.applyVelocity();
            // On any collision the attack ends and leaves a follow-up actor behind
            if ((this.blocked || this.onGround)
                    && this.action != 74 && this.action != 39 && this.action != 40 && this.action != 41) {
                this.setActive(false);
                Actor followUp = null;
                if (this.action == 43) {
                    // spawned at the bounds edge in the facing direction
                    this.fillBounds(1, Actor.boundsA);
                    // Action 43 places the follow-up at the box edge on the facing side, shifted
                    // by 8 to posX scale; other actions use posX itself.
                    int edgeX = (this.facing() == 1) ? Actor.boundsA[2] : Actor.boundsA[0];
                    followUp = Actor.spawn(7, this.params[5],
                            edgeX << 8, this.posY, this.hasFlag(-2147483647));
                } else {
                    followUp = Actor.spawn(7, this.params[5],
                            this.posX, this.posY, this.hasFlag(-2147483647));
                }
                followUp.params[2] = this.params[2];
            }
            // Leaving bounds ends the attack, even for actions 74 and 39 to 41, which skip the
            // collision end.
            if (!this.isInBounds()) this.setActive(false);
        }

        if ((this.action == 22
                || this.action == 23
                || this.action == 24
                || this.action == 47
                || this.action == 48
                || this.action == 49
                || this.action == 58
                || this.action == 25
                || this.action == 32
                || this.action == 33
                || this.action == 26)
                && this.hasFlag(1140850688)) {
            this.setActive(false);
        }

        // Area attack: hits every overlapping active actor, the player included
        if (this.action == 27
                || this.action == 28
                || this.action == 30
                || this.action == 29
                || this.action == 31) {
            // Deactivation here does not stop the damage loop, which still runs during this call.
            if (this.hasFlag(1140850688)) this.setActive(false);
            int i = World.head;
            while (i >= 0) {
                Actor other = World.actors[i];
                if ((other.isType(1) || other == World.player)
                        && other != this
                        && other.hasFlag(-2147483640)
                        && other.stats[0] > 0) {
                    this.fillBounds(2, Actor.boundsA);
                    other.fillBounds(1, Actor.boundsB);
                    if (MathUtil.rectsOverlap(Actor.boundsA, Actor.boundsB)
                            && other.damage(this.params[2] > 0 ? this.params[2] : 10)) {
                        if (other.kind == 0) {
                            if (!other.isFacing(this)) other.transitionTo(2);
                            else other.transitionTo(3);
                        } else {
                            other.transitionTo(2);
                        }
                    }
                }
                i = World.next[i];
            }
        }

        if ((this.action == 0
                || this.action == 12
                || this.action == 6
                || this.action == 16
                || this.action == 17
                || this.action == 18
                || this.action == 2
                || this.action == 4
                || this.action == 14)
                && this.hasFlag(1140850688)) {
            this.setActive(false);
        }

        if (this.action == 76) {
            this.applyVelocity();
            if (this.blocked) {
                this.turnAround();
                this.velX /= 2;
            }
            // bounce off the floor while moving
            if (this.velY > 0 && this.onGround && this.velX != 0) {
                // Integer division flips and shrinks the fall speed: velY 12 becomes -4 with /-3
                // or -3 with /-4, while velX halves on each bounce.
                if (MathUtil.randomInt(0, 1) == 1) {
                    this.velY /= -3;
                    this.velX /= 2;
                } else {
                    this.velY /= -4;
                    this.velX /= 2;
                }
            }
            // After timerElapsed(35) the actor switches to action 77, which deactivates it after
            // timerElapsed(10).
            if (this.timerElapsed(35)) {
                this.transitionTo(77);
                return;
            }
        }
        else if (this.action == 77) {
            if (this.timerElapsed(10)) {
                this.setActive(false);
                return;
            }
        }
        else if ((this.action == 61 || this.action == 62 || this.action == 63 || this.action == 64)
                && this.hasFlag(1140850688)) {
            this.setActive(false);
        }
    }
}
