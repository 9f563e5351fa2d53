package unnamed;

import game.Actor;
import game.Interactable;
import game.World;

/**
 * Uses states 0, 1 and 3 to 9, and starts in state 1. Each tick runs the death check, the damage
 * counter and steering before the state switch.
 */
public final class CombatAi extends Interactable {
    public final void update() {
        CombatAi self = this;
        if (self.hasFlag(1074266112)) {
            self.clearFlag(1074266112);
            self.stats[0] = self.readParam(16405);
            self.stats[17] = self.readParam(16406);
            self.params[0] = self.readParam(16398);
            self.params[1] = self.readParam(16399);
            self.params[2] = self.readParam(16402);
            self.params[3] = self.readParam(16403);
            self.params[4] = self.readParam(16404);
            self.params[6] = self.readParam(16407);
            self.params[5] = 0;
            self.initBounds();
            self.setState(1);
            return;
        }
        Actor player = World.player;
        self.stateTime += self.tickRate();
        self.applyVelocity();

        Actor s = self;
        Actor p = player;
        // Death is checked before anything else. State 9 is entered only once and removes the
        // actor when flag 1140850688 is set.
        if (s.state != 9 && s.stats[0] <= 0) {
            s.setState(9);
            s.setAction(10);
        }
        // Each time the flag is set, the player's stats[16] is added to params[5]. For example,
        // with stats[16] at 7, the third time gives 21 and trips the check below.
        if (s.hasFlag(1074790400)) {
            s.params[5] += p.stats[16];
            s.clearFlag(1074790400);
        }
        // Reaching 20 before death resets the counter and forces state 8, then 7, then back into
        // the state 4 sequence.
        if (s.state != 9 && s.params[5] >= 20) {
            s.params[5] = 0;
            s.setFlag(1074003968);
            s.setState(8);
            s.setAction(9);
        }
        // Steering runs in every state, including 9, with stats[17] as its second argument.
        s.steerToward(p, s.stats[17]);

        switch (self.state) {
            case 0:
                // Each timer compares stateTime against a parameter times tickRate, so parameters
                // count ticks at rate 1.
                if (self.stateTime >= self.params[4] * self.tickRate()) {
                    self.setState(3);
                    self.setAction(4);
                }
                self.checkRange();
                break;
            case 1:
                // Leaves state 1 as soon as it is within params[0], loses sight, or is blocked.
                if (!self.isOutOfRange(self.params[0]) || !self.inSight || self.blocked) {
                    self.setState(0);
                    self.setAction(2);
                }
                self.checkRange();
                break;
            case 3:
                if (self.hasFlag(1140850688)) {
                    self.setState(1);
                    self.setAction(3);
                    self.stopAction();
                }
                break;
            case 4:
                // Sequence: action 6 with flag 1207959552, then action 5 for params[2] tick units,
                // then action 6 again, then state 5. The flag tells the first action 6 from the
                // second.
                if (self.hasFlag(1207959552) && self.action == 6) {
                    if (self.hasFlag(1140850688)) {
                        self.clearFlag(1207959552);
                        self.setAction(5);
                        self.stateTime = 0;
                    }
                } else if (self.action == 5) {
                    if (self.blocked || !self.inSight) self.stopAction();
                    if (self.stateTime >= self.params[2] * self.tickRate()) self.setAction(6);
                } else if (self.action == 6 && self.hasFlag(1140850688)) {
                    self.setState(5);
                    self.setAction(7);
                }
                break;
            case 5:
                if (self.stateTime >= self.params[3] * self.tickRate()) {
                    self.setState(6);
                    self.setAction(3);
                }
                break;
            case 6:
                self.checkRange();
                if (self.isOutOfRange(self.params[0])) {
                    self.setState(1);
                    self.setAction(3);
                }
                if (self.posX >= self.homeX + (self.params[0] << 8)) {
                    if (self.velX > 0) self.stopAction();
                } else if (self.posX <= self.homeX - (self.params[0] << 8)) {
                    if (self.velX < 0) self.stopAction();
                }
                break;
            case 7:
                // Clears the flag that was set when the counter tripped, then restarts the state 4
                // sequence.
                if (self.stateTime > self.params[6] * self.tickRate()) {
                    self.clearFlag(1074003968);
                    self.setState(4);
                    self.setFlag(1207959552);
                    self.setAction(6);
                }
                break;
            case 8:
                if (self.hasFlag(1140850688)) {
                    self.setState(7);
                    self.setAction(8);
                }
                break;
            case 9:
                if (self.hasFlag(1140850688)) self.remove(false);
                break;
        }
    }

    /**
     * Starts the state 4 sequence whenever moveWithinRange(params[1], true) reports true. It is
     * called from states 0, 1 and 6.
     */
    private void checkRange() {
        if (this.moveWithinRange(this.params[1], true)) {
            this.setState(4);
            this.setFlag(1207959552);
            this.setAction(6);
        }
    }
}
