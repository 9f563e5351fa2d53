package unnamed;

import game.Actor;
import game.Interactable;
import game.Player;
import game.SpriteSet;
import game.World;

import javax.microedition.lcdui.Graphics;

public final class PathUnit extends Interactable {

    public final void update() {
        Actor _seg = this;

        if (_seg.hasFlag(1074266112)) {
            // params[0] = current angle
            // params[1] = segment count
            // params[2] = revealed segment count
            // params[3] = pixels per segment
            _seg.fillBounds(1, Actor.boundsA);
            // Pixels per segment is this actor's own height; the chain height comes from the
            // linked actor.
            _seg.params[3] = Actor.boundsA[3] - Actor.boundsA[1];
            Actor.boundsOf(_seg.linkedIndex, Actor.boundsA);
            int _chainLen = Actor.boundsA[3] - Actor.boundsA[1];
            // Integer division drops a partial segment: a chain 100 pixels high with 16-pixel
            // segments gives 6.
            _seg.params[1] = _chainLen / _seg.params[3];
            _seg.params[0] = 64;   // start angle: straight down
            _seg.clearFlag(1074266112);
        }

        Player _segP = World.player;
        // The flag is cleared while the player rests outside state 24, and set otherwise.
        if (_segP.state != 24 && _segP.swingStarting) {
            _seg.clearFlag(-2147483392);
        } else {
            _seg.setFlag(-2147483392);
        }

        // Player-near detection: register this chain with the player (one per frame max).
        if (!_segP.pendingAction && _seg.isInAttackRange(_segP) && (_segP.state == 5 || _segP.state == 6)) {
            // Setting pendingAction makes later chains skip registration while it stays set.
            _segP.pendingAction = true;
            _segP.pendingCount = _seg.linkedIndex;
            _segP.charging = _seg.readInt(16398) == 1;
            // Example: 6 segments of 16 pixels give a chargeMax of 96.
            _segP.chargeMax = _seg.params[1] * _seg.params[3];
            _segP.anchorX = _seg.posX;
            _segP.anchorY = _seg.posY;
            // Registration still happens, but chargeLevel is left untouched during state 24 and
            // for 15 timer ticks after leaving it.
            if (_segP.state == 24 || (_segP.prevState == 24 && _segP.stateTicks < 15)) return;
            if (_seg.readInt(16398) == 0) {
                // start fully extended
                _segP.chargeLevel = _segP.chargeMax;
            } else {
                // reveal based on the player's position relative to this chain
                _segP.fillBounds(1, Actor.boundsA);
                // Pixel distance from this chain's top to the player's top; 180 - 100 = 80, which
                // gives 5 segments of 16 and a chargeLevel of 80.
                int _eReveal = Actor.boundsA[1] - (_seg.posY >> 8);
                _seg.params[2] = _eReveal / _seg.params[3];
                _segP.chargeLevel = _seg.params[2] * _seg.params[3];
            }
        }
    }

    // Follows the player's swing angle while the player swings on this chain;
    // revealed segments are drawn along that angle, the rest hang straight down.
    public final void draw(Graphics g) {
        if (spriteIndex < 0) return;
        if (kind == 17) {
            Actor _seg = this;
            if (World.player.state == 24 && World.player.pendingCount == _seg.linkedIndex) {
                _seg.params[0]    = World.player.swingAngle;
                _seg.params[2] = World.player.chargeLevel / _seg.params[3];
            } else if (!World.player.swingStarting && World.player.state != 24) {
                if (World.player.pendingCount == _seg.linkedIndex) {
                    World.player.updateSwing();
                    _seg.params[0] = World.player.swingAngle;
                }
            } else {
                _seg.params[0] = 64; // straight down
            }
            SpriteSet _segSpr = World.sprites[_seg.spriteIndex];
            g.setColor(0x00ff00);
            int _chainAngle = _seg.params[0], _curPx = _seg.posX, _curPy = _seg.posY;
            // The loop runs params[1] + 1 times; index 0 draws frame 1 at the anchor, the rest
            // frame 0.
            for (int _i = 0; _i <= _seg.params[1]; _i++) {
                int _nextPx, _nextPy;
                if (_i == 0) { _nextPx = _curPx; _nextPy = _curPy; }
                else if (_i <= _seg.params[2]) {
                    // The segment length is shifted into 1/256-pixel units so that it matches posX
                    // and posY.
                    int _dx = MathUtil.cosScaled(_seg.params[3] << 8, _chainAngle);
                    int _dy = MathUtil.sinScaled(_seg.params[3] << 8, _chainAngle);
                    _nextPx = _curPx + _dx; _nextPy = _curPy + _dy;
                } else { _nextPx = _curPx; _nextPy = _curPy + (_seg.params[3] << 8); }
                _segSpr.draw(g, _i == 0 ? 1 : 0, 0, (_nextPx >> 8) - World.cameraX, (_nextPy >> 8) - World.cameraY, _seg.hasFlag(-2147483647));
                _curPx = _nextPx; _curPy = _nextPy;
            }
            return;
        }

        SpriteSet _segSpr = World.sprites[spriteIndex];
        int _segSx = (posX >> 8) - World.cameraX;
        int _segSy = (posY >> 8) - World.cameraY;
        _segSpr.draw(g, action, frameIndex, _segSx, _segSy,
                hasFlag(-2147483647));
    }
}
