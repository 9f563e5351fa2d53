/*
 * Cycles an actor between its home spot and a timed move, marking map tiles under its box 1. Setup
 * and each return home call TileMap.setTiles with 10 and true, and leaving state 1 calls it with
 * -1 and false. State 0 advances to 1 after params[0] tickRate steps. State 1 advances to 2 once
 * stateTime exceeds 10 steps, and state 2 moves by velocity for params[1] steps before snapping
 * back to homeX and homeY.
 */
package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.TileMap;
import game.World;

public final class WanderAi extends Interactable {
    public final void update() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.params[0] = this.readParam(16398);
            this.params[1] = this.readParam(16399);
            this.fillBox(1, Actor.tmpBoxB);
            TileMap.setTiles(Actor.tmpBoxB, 10, true);
            this.setState(0);
            return;
        }
        Player player = World.player;
        switch (this.state) {
            case 0:
                if (this.canSee(player)) {
                    // stateTime grows only while canSee holds, so the delay pauses while the
                    // player is out of sight.
                    this.stateTime += this.tickRate();
                    if (this.stateTime > this.params[0] * this.tickRate()) {
                        this.setState(1);
                        this.setAction(1);
                    }
                }
                break;
            case 1:
                this.stateTime += this.tickRate();
                if (this.stateTime > 10 * this.tickRate()) {
                    this.setState(2);
                    this.setAction(2);
                    this.fillBox(1, Actor.tmpBoxB);
                    TileMap.setTiles(Actor.tmpBoxB, -1, false);
                }
                break;
            case 2:
                this.stateTime += this.tickRate();
                this.applyVelocity();
                if (this.stateTime > this.params[1] * this.tickRate()) {
                    this.setState(0);
                    this.setAction(0);
                    // homeX and homeY are fixed point, so shifting by 8 gives the units
                    // setPosition takes, and the tile box is refilled at the new spot.
                    this.setPosition(this.homeX >> 8, this.homeY >> 8);
                    this.fillBox(1, Actor.tmpBoxB);
                    TileMap.setTiles(Actor.tmpBoxB, 10, true);
                }
                break;
        }
    }
}
