package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.SpriteSet;
import game.World;

import javax.microedition.lcdui.Graphics;

public final class PathUnit extends Interactable {

    public final void update() {

        if (this.hasFlag(1074266112)) {
            // params[0] = current angle
            // params[1] = segment count
            // params[2] = revealed segment count
            // params[3] = pixels per segment
            this.fillBounds(1, Actor.boundsA);
            // Pixels per segment is this actor's own height; the chain height comes from the
            // linked actor.
            this.params[3] = Actor.boundsA[3] - Actor.boundsA[1];
            Actor.getAreaRect(this.areaId, Actor.boundsA);
            int chainLength = Actor.boundsA[3] - Actor.boundsA[1];
            // Integer division drops a partial segment: a chain 100 pixels high with 16-pixel
            // segments gives 6.
            this.params[1] = chainLength / this.params[3];
            this.params[0] = 64;   // start angle: straight down
            this.clearFlag(1074266112);
        }

        Player player = World.player;
        // The flag is cleared while the player rests outside state 24, and set otherwise.
        if (player.state != 24 && player.swingStarting) {
            this.clearFlag(-2147483392);
        } else {
            this.setFlag(-2147483392);
        }

        // Player-near detection: register this chain with the player (one per frame max).
        if (!player.pendingAction && this.isInAttackRange(player) && (player.state == 5 || player.state == 6)) {
            // Setting pendingAction makes later chains skip registration while it stays set.
            player.pendingAction = true;
            player.pendingCount = this.areaId;
            player.charging = this.readInt(16398) == 1;
            // Example: 6 segments of 16 pixels give a chargeMax of 96.
            player.chargeMax = this.params[1] * this.params[3];
            player.anchorX = this.posX;
            player.anchorY = this.posY;
            // Registration still happens, but chargeLevel is left untouched during state 24 and
            // for 15 timer ticks after leaving it.
            if (player.state == 24 || (player.prevState == 24 && player.stateTicks < 15)) return;
            if (this.readInt(16398) == 0) {
                // start fully extended
                player.chargeLevel = player.chargeMax;
            } else {
                // reveal based on the player's position relative to this chain
                player.fillBounds(1, Actor.boundsA);
                // Pixel distance from this chain's top to the player's top; 180 - 100 = 80, which
                // gives 5 segments of 16 and a chargeLevel of 80.
                int reveal = Actor.boundsA[1] - (this.posY >> 8);
                this.params[2] = reveal / this.params[3];
                player.chargeLevel = this.params[2] * this.params[3];
            }
        }
    }

    // Follows the player's swing angle while the player swings on this chain;
    // revealed segments are drawn along that angle, the rest hang straight down.
    public final void draw(Graphics g) {
        if (spriteIndex < 0) return;
        if (kind == 17) {
            if (World.player.state == 24 && World.player.pendingCount == this.areaId) {
                this.params[0]    = World.player.swingAngle;
                this.params[2] = World.player.chargeLevel / this.params[3];
            } else if (!World.player.swingStarting && World.player.state != 24) {
                if (World.player.pendingCount == this.areaId) {
                    World.player.updateSwing();
                    this.params[0] = World.player.swingAngle;
                }
            } else {
                this.params[0] = 64; // straight down
            }
            SpriteSet sprite = World.sprites[this.spriteIndex];
            g.setColor(0x00ff00);
            int angle = this.params[0], x = this.posX, y = this.posY;
            // The loop runs params[1] + 1 times; index 0 draws frame 1 at the anchor, the rest
            // frame 0.
            for (int i = 0; i <= this.params[1]; i++) {
                int nextX, nextY;
                if (i == 0) { nextX = x; nextY = y; }
                else if (i <= this.params[2]) {
                    // The segment length is shifted into 1/256-pixel units so that it matches posX
                    // and posY.
                    int dx = MathUtil.cosScaled(this.params[3] << 8, angle);
                    int dy = MathUtil.sinScaled(this.params[3] << 8, angle);
                    nextX = x + dx; nextY = y + dy;
                } else { nextX = x; nextY = y + (this.params[3] << 8); }
                sprite.draw(g, i == 0 ? 1 : 0, 0, (nextX >> 8) - World.cameraX, (nextY >> 8) - World.cameraY, this.hasFlag(-2147483647));
                x = nextX; y = nextY;
            }
            return;
        }

        SpriteSet sprite = World.sprites[spriteIndex];
        int sx = (posX >> 8) - World.cameraX;
        int sy = (posY >> 8) - World.cameraY;
        sprite.draw(g, action, frameIndex, sx, sy,
                hasFlag(-2147483647));
    }
}
