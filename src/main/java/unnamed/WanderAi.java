package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.TileMap;
import game.World;

/**
 * Cycle: wait while the player is seen, pause 10 tick units, move for params[1] tick units, then
 * snap back home.
 */
public final class WanderAi extends Interactable {
    public final void update() {
        Actor self = this;
        if (self.hasFlag(1074266112)) {
            self.clearFlag(1074266112);
            self.params[0] = self.readParam(16398);
            self.params[1] = self.readParam(16399);
            self.fillBox(1, Actor.tmpBoxB);
            // Writes tile value 10 over the box. State 1 writes -1 and the return to home writes
            // 10 again, so these writes must stay paired.
            TileMap.setTiles(Actor.tmpBoxB, 10, true);
            self.setState(0);
            return;
        }
        Player player = World.player;
        switch (self.state) {
            case 0:
                // stateTime advances only while the player is seen, so losing sight pauses the
                // wait instead of resetting it.
                if (self.canSee(player)) {
                    self.stateTime += self.tickRate();
                    if (self.stateTime > self.params[0] * self.tickRate()) {
                        self.setState(1);
                        self.setAction(1);
                    }
                }
                break;
            case 1:
                self.stateTime += self.tickRate();
                if (self.stateTime > 10 * self.tickRate()) {
                    self.setState(2);
                    self.setAction(2);
                    self.fillBox(1, Actor.tmpBoxB);
                    TileMap.setTiles(Actor.tmpBoxB, -1, false);
                }
                break;
            case 2:
                self.stateTime += self.tickRate();
                self.applyVelocity();
                if (self.stateTime > self.params[1] * self.tickRate()) {
                    self.setState(0);
                    self.setAction(0);
                    // homeX and homeY are fixed-point, and >> 8 gives the whole units that
                    // setPosition takes.
                    self.setPosition(self.homeX >> 8, self.homeY >> 8);
                    self.fillBox(1, Actor.tmpBoxB);
                    TileMap.setTiles(Actor.tmpBoxB, 10, true);
                }
                break;
        }
    }
}
