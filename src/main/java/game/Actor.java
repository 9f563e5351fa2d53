package game;

import javax.microedition.lcdui.Graphics;

import unnamed.MathUtil;

/**
 * The base of every actor: flags, spawn record, logic state, animation, motion with tile
 * collision, sensing and combat. Positions are in 1/256 pixel with the origin at the feet; boxes
 * are {left, top, right, bottom} in pixels. The behaviour classes come in several dialects, so one
 * concept often has several names: the first one below is the method that does the work, the
 * others are one-line delegates to it, so that the player's overrides always run.
 */
public abstract class Actor {

	//===========================================
	// FLAGS
	//===========================================

	// A tagged flag picks its word with its top two bits (1: status, 2: props) and its bits with
	// the other thirty. 0x80000001 is "facing left", 0x80000008 "alive", 0x40080000 "not set up
	// yet", 0x40100000 "was hit", 0x44000000 "animation finished".
	private int status;
	private int props;
	/** The raw attribute word of the spawn record; bit 24 (0x1000000) turns tile collision on. */
	public int attributes;

	//===========================================
	// WORLD BOOKKEEPING AND IDENTITY
	//===========================================

	public int index;   // Slot in World.actors
	public int recordIndex;   // Placement record number, -1 when spawned at run time
	public int[] record;   // The spawn record, int[24]
	public boolean removed;   // Set to drop the actor at the end of the frame
	public int kind;
	public int spriteIndex;   // Index into World.sprites; negative means invisible
	public int areaId;   // The linked area; -1 = none

	//===========================================
	// DATA ARRAYS
	//===========================================

	public final short[] stats = new short[20];   // 0 health, 1 max health, 16 damage dealt, 17 push force
	public final int[] params = new int[20];
	public final int[] vars = params;   // The same array as params
	/** The current frame row: body box, attack box, hand and link points, ticks, sheet entry, offset. */
	public final short[] bounds = new short[16];

	// Static scratch boxes for the behaviour classes; the base never uses them itself.
	public static final short[] tmpA = new short[4];
	public static final short[] boundsA = tmpA, rectA = tmpA, tmpBoxA = tmpA, box = tmpA, rect = tmpA;
	public static final short[] tmpB = new short[4];
	public static final short[] boundsB = tmpB, rectB = tmpB, tmpBoxB = tmpB;
	private static final short[] boxC = new short[4];
	private static final short[] boxD = new short[4];

	//===========================================
	// STATE, ANIMATION AND TIME
	//===========================================

	public int state;   // Logic state
	public int prevState;
	public int action, frameId, phase;   // Animation id, under three names
	public int frameIndex;
	public int targetAnim = -1;
	public int spawnSlot = -1;   // Frame index on the tick a frame is entered, otherwise -1
	private int frameTime;   // Ticks shown of the current frame
	private int animTicks;   // Ticks since the animation started
	private boolean animStarted;   // The animation was set since the last animate()
	public int timer, stateTime, stateTicks;   // One per dialect; all restart with the state
	public int counter;

	//===========================================
	// MOTION AND COLLISION RESULTS
	//===========================================

	public int posX, posY, velX, velY;
	public int accelX, carryY, pushOffset;
	public int gravity;   // Vertical acceleration of the current animation
	public int homeX, homeY;   // Spawn position
	public boolean onGround;   // Standing on a floor or an actor
	public boolean blocked;   // A wall ahead
	public boolean blockedRight;   // The pushed box cannot go further
	public boolean blockedUp;   // A ceiling above the head
	public boolean standing;   // Standing on another actor
	public boolean floorAhead;   // Floor continues ahead
	// Probes of the player (updateCollision)
	public boolean noLeft, noRight, canDrop, canHook, canSpecial, canThrow, spawnRequested, dying, interacted;
	public static int spawnX, spawnY, throwX, throwY, throwDir, ledgeX, ledgeY, hookX, viewLeft, viewTop;

	//===========================================
	// COMBAT AND CONTACT
	//===========================================

	public Actor grabbed;   // The ridden platform or the box in contact (written by the player)
	public Actor chaseTarget;   // The last actor attached by a melee hit
	public int hitCooldown;   // Ticks left of the invulnerability after a hit
	public int cooldown, lifetime, enemyGroup, comboCount;
	public int grabTicks, grabFlags, moveFlags, pendingFlags;
	private final int[] hits = new int[4];   // Actor indices already hit by the current attack
	private int[] rays;   // x0, y0, x1, y1, colour of each ray cast in frame rayFrame
	private int rayCount, rayFrame;

	/** Vertical speed limit, 16 pixels per tick. */
	private static final int MAX_FALL = 4096;
	/** Horizontal speed given by moveTowards, 2 pixels per tick. */
	private static final int CHASE_SPEED = 512;
	/** Damage of a melee hit (attach). */
	private static final int MELEE_DAMAGE = 10;
	/** Ticks of invulnerability after a hit. */
	private static final int HIT_COOLDOWN = 20;

	public abstract void update();

	//===========================================
	// SPAWN, SETUP AND REMOVAL
	//===========================================

	public static Actor spawn(int kind, int action, int x, int y, boolean facingLeft) {
		return World.spawn(kind, action, x, y, facingLeft);
	}

	/**
	 * Called by World.spawn once record and index are set: x and y in 1/256 pixel.
	 */
	void place(int kind, int action, int x, int y, boolean facingLeft) {
		this.kind = this.spriteIndex = kind;
		this.posX = x;
		this.posY = y;
		this.homeX = x;
		this.homeY = y;
		this.areaId = this.record[3];
		this.attributes = this.record[2];
		setFlag(0x40080000);
		setFlag(0x80000008);
		if (facingLeft) {
			setFlag(0x80000001);
		}
		// The behaviour classes switch on the action, so it is kept even without an animation.
		if (!setAnim(action)) {
			setActionId(action);
			loadFrame();
		}
		// A new actor starts at rest; its animation drives it from its first step on.
		this.velX = 0;
		init();
	}

	/** One-time setup of the type; the player extends it. */
	void init() {
	}

	/** Restarts the timers and the counter. */
	public void reset() {
		this.timer = this.stateTime = this.stateTicks = this.counter = 0;
	}

	/** Per-tick upkeep hook: the engine needs none. */
	public void refresh() {
	}

	/** Per-tick hook; the player puts its whole logic here. The base never calls it. */
	public void tick() {
	}

	/** Deactivates the actor: World drops it at the end of the frame. */
	public void setActive(boolean active) {
		if (!active) {
			this.removed = true;
		}
	}

	/** Only the alive/targetable flag: a dying player stays in the world and stays visible. */
	public final void setAlive(boolean alive) {
		if (alive) {
			setFlag(0x80000008);
		} else {
			clearFlag(0x80000008);
		}
	}

	/** Called by World after the actor left the live list. */
	public boolean onRemoved(int slot) {
		return true;
	}

	//===========================================
	// FLAGS
	//===========================================

	public boolean hasFlag(int flag) {
		return ((flag >>> 30 == 1 ? this.status : this.props) & flag & 0x3FFFFFFF) != 0;
	}

	public void setFlag(int flag) {
		if (flag >>> 30 == 1) {
			this.status |= flag & 0x3FFFFFFF;
		} else {
			this.props |= flag & 0x3FFFFFFF;
		}
	}

	public void clearFlag(int flag) {
		if (flag >>> 30 == 1) {
			this.status &= ~(flag & 0x3FFFFFFF);
		} else {
			this.props &= ~(flag & 0x3FFFFFFF);
		}
	}

	public final boolean isFlagSet(int flag) { return hasFlag(flag); }
	public final boolean testFlag(int flag) { return hasFlag(flag); }
	public final void addFlags(int flag) { setFlag(flag); }
	public final void clearFlags(int flag) { clearFlag(flag); }

	//===========================================
	// RECORD VALUES
	//===========================================

	/** A value of the spawn record; ids are 0x4000 + slot. */
	public short getParam(int id) {
		return (short) this.record[id & 0x3FFF];
	}

	public final short readParam(int id) { return getParam(id); }
	public final short readInt(int id) { return getParam(id); }

	public void setValue(int id, int value) {
		this.record[id & 0x3FFF] = value;
	}

	//===========================================
	// LOGIC STATE
	//===========================================

	public boolean setState(int newState) {
		this.prevState = this.state;
		this.state = newState;
		this.timer = this.stateTime = this.stateTicks = 0;
		return true;
	}

	/** A change only: re-entering the current state is refused (a trap touching the player every tick). */
	public final boolean trySetState(int newState) { return newState != this.state && setState(newState); }

	//===========================================
	// ANIMATION
	//===========================================

	/**
	 * Starts an animation from its first frame. Returns false, and keeps the current one running,
	 * when the sprite set has no such animation. An animation without gravity starts at rest; one
	 * with a drive starts at its speed, one with a lift with that upward speed.
	 */
	public boolean setAnim(int id) {
		SpriteSet sprite = World.sprites[this.spriteIndex];
		if (!sprite.has(id)) {
			return false;
		}
		// Leaving a held animation (a scripted climb) leaves no vertical speed behind.
		if (sprite.motion(this.action)[1] == 0) {
			this.velY = 0;
		}
		setActionId(id);
		this.frameIndex = 0;
		this.frameTime = 0;
		this.animTicks = 0;
		this.animStarted = true;
		this.spawnSlot = 0;
		clearFlag(0x44000000);
		loadFrame();
		short[] motion = sprite.motion(id);
		if (motion[1] == 0) {
			this.velX = 0;
			this.velY = 0;
		}
		if (motion[0] != 0) {
			this.velX = facing() * motion[0];
		}
		if (motion[2] != 0) {
			this.velY = motion[2];
			setFlag(0x41000000);
		}
		return true;
	}

	public final void setAction(int id) { setAnim(id); }
	public final void transitionTo(int id) { setAnim(id); }
	public final void setFrame(int id) { setAnim(id); }
	public final void playAnim(int id, int unusedA, int unusedB) { setAnim(id); }

	/** Starts an animation at a frame and raises the given flags. */
	public final void startAnim(int id, int frame, int flags) {
		if (setAnim(id)) {
			this.frameIndex = frame;
			loadFrame();
		}
		setFlag(flags);
	}

	// The single write site of the animation id and its mirrors.
	private void setActionId(int id) {
		this.action = this.frameId = this.phase = id;
	}

	private void loadFrame() {
		System.arraycopy(World.sprites[this.spriteIndex].frame(this.action, this.frameIndex), 0, this.bounds, 0, 16);
	}

	/**
	 * Called by World once per frame after update(): advances the frame by its ticks, raises
	 * 0x44000000 when the last frame ends and loops. A frame set during this frame is shown for a
	 * whole tick first, so its event marker spawnSlot is seen by the next update.
	 */
	public void animate() {
		this.animTicks++;
		if (this.animStarted) {
			this.animStarted = false;
			return;
		}
		this.spawnSlot = -1;
		int count = World.sprites[this.spriteIndex].frameCount(this.action);
		if (count == 0 || ++this.frameTime < this.bounds[12]) {
			return;
		}
		this.frameTime = 0;
		if (++this.frameIndex >= count) {
			this.frameIndex = 0;
			setFlag(0x44000000);
		}
		this.spawnSlot = this.frameIndex;
		loadFrame();
	}

	/** True once the current animation has run n ticks. */
	public boolean timerElapsed(int n) {
		return this.animTicks >= n;
	}

	/** Counts a call; true, and back to 0, once n calls are reached. */
	public boolean counterReached(int n) {
		if (++this.counter >= n) {
			this.counter = 0;
			return true;
		}
		return false;
	}

	/** Ticks per update. */
	public int tickRate() {
		return 1;
	}

	public final int getDelta() { return tickRate(); }
	public final int frameTicks() { return tickRate(); }
	public final int tickStep() { return tickRate(); }

	public final void tickTimer() {
		this.timer += tickRate();
	}

	/** True on an update where World.frameCount is a multiple of n. */
	public final boolean isReady(int n) {
		return World.frameCount % n == 0;
	}

	public void draw(Graphics g) {
		if (this.spriteIndex < 0) {
			return;
		}
		World.sprites[this.spriteIndex].draw(g, this.action, this.frameIndex, (this.posX >> 8) - World.scrollX,
				(this.posY >> 8) - World.scrollY, hasFlag(0x80000001));
		for (int k = 0; this.rayFrame == World.frameCount && k < this.rayCount; k += 5) {
			g.setColor(this.rays[k + 4]);
			g.drawLine(this.rays[k] - World.scrollX, this.rays[k + 1] - World.scrollY, this.rays[k + 2] - World.scrollX,
					this.rays[k + 3] - World.scrollY);
		}
	}

	/** Drawn after the sprite; nothing in the base. */
	void drawExtras(Graphics g, int x, int y) {
	}

	//===========================================
	// BOXES AND AREAS
	//===========================================

	/** Box 1 (body) or 2 (attack) of the current frame in world pixels, mirrored when facing left. */
	public void getHitBox(int which, short[] out) {
		boxAt(which, this.posX >> 8, this.posY >> 8, out);
	}

	public final void fillBox(int which, short[] out) { getHitBox(which, out); }
	public final void fillBounds(int which, short[] out) { getHitBox(which, out); }
	public final void getRect(int which, short[] out) { getHitBox(which, out); }
	public final void fillHitBox(int which, short[] out) { getHitBox(which, out); }

	/** The same box relative to the actor's position. */
	public final void getBounds(int which, short[] out) {
		boxAt(which, 0, 0, out);
	}

	private void boxAt(int which, int x, int y, short[] out) {
		int at = which == 2 ? 4 : 0;
		if (hasFlag(0x80000001)) {
			out[0] = (short) (x - this.bounds[at + 2]);
			out[2] = (short) (x - this.bounds[at]);
		} else {
			out[0] = (short) (x + this.bounds[at]);
			out[2] = (short) (x + this.bounds[at + 2]);
		}
		out[1] = (short) (y + this.bounds[at + 1]);
		out[3] = (short) (y + this.bounds[at + 3]);
	}

	/** The rectangle of a level area, in pixels. */
	public static void getAreaRect(int area, short[] out) {
		System.arraycopy(World.areas[area], 0, out, 0, 4);
	}

	//===========================================
	// FACING
	//===========================================

	/** -1 when facing left, otherwise 1. */
	public int facing() {
		return hasFlag(0x80000001) ? -1 : 1;
	}

	public void turnAround() {
		if (hasFlag(0x80000001)) {
			clearFlag(0x80000001);
		} else {
			setFlag(0x80000001);
		}
	}

	/** Faces left for a negative d, right for a positive one. */
	public void setDir(int d) {
		if (d < 0) {
			setFlag(0x80000001);
		} else if (d > 0) {
			clearFlag(0x80000001);
		}
	}

	public void faceTowards(Actor target) {
		setDir(target.posX - this.posX);
	}

	/** Faces the target and walks toward it. */
	public void moveTowards(Actor target) {
		faceTowards(target);
		this.velX = facing() * CHASE_SPEED;
	}

	/** True when the target lies on the side this actor faces. */
	public boolean isFacing(Actor target) {
		return (target.posX - this.posX) * facing() >= 0;
	}

	/** Pushes a target whose body overlaps this one out sideways by force pixels. */
	public void steerToward(Actor target, int force) {
		if (isTouching(target)) {
			target.posX += (target.posX >= this.posX ? force : -force) << 8;
		}
	}

	//===========================================
	// MOTION AND TILE COLLISION
	//===========================================

	private short[] motion() {
		return World.sprites[this.spriteIndex].motion(this.action);
	}

	/**
	 * The full motion step: the animation's drive and gravity, velocity, tile collision when
	 * attributes bit 24 is set, and the collision results.
	 */
	public void applyVelocity() {
		short[] motion = motion();
		boolean wasOnGround = this.onGround;
		if (this.hitCooldown > 0) {
			this.hitCooldown--;
		}
		if (hasFlag(0x40100000)) {
			this.hitCooldown = HIT_COOLDOWN;
		}
		this.gravity = motion[1];
		if (motion[0] != 0) {
			this.velX = facing() * motion[0];
		}
		// The box the player pushes or pulls keeps the player's pace, though it moves on every other
		// update only (AttackController).
		if (this == World.player.pushPullObj && World.player.state == 26) {
			this.velX = World.player.velX * 2;
		}
		if (wasOnGround && this.velY > 0) {
			this.velY = 0;
		}
		this.velY += this.gravity;
		if (this.velY > MAX_FALL) {
			this.velY = MAX_FALL;
		}
		// A held animation with a lift is a scripted move (climbing onto a ledge): no tiles.
		boolean collide = (this.attributes & 0x1000000) != 0 && (motion[1] != 0 || motion[2] == 0);
		boolean hitWall = moveX(collide);
		boolean hitCeiling = moveY(collide);
		setContacts(collide, hitWall, hitCeiling);
		// On the ground an actor the animation does not drive stops, unless it keeps its momentum.
		if (wasOnGround && this.onGround && motion[0] == 0 && !hasFlag(0x42000000)) {
			this.velX = 0;
		}
	}

	/** The second step some walkers call after the full one: nothing left to do. */
	public final void updateMovement() {
	}

	/** Moves by the velocity only: no gravity, no tiles. */
	public final void moveStep() {
		this.posX += this.velX;
		this.posY += this.velY;
	}

	/** Stops the walk; a jump under way keeps its lift. */
	public final void resetMotion() {
		this.velX = this.accelX = 0;
	}

	/** Puts the actor at whole pixels. */
	public void setPosition(int x, int y) {
		this.posX = x << 8;
		this.posY = y << 8;
	}

	/**
	 * Moves a body given in world pixels out of the wall its left or right edge is in; a row solid
	 * under its middle too is a ceiling or a floor, not a wall.
	 */
	public void snapTo(short[] body, int dir) {
		for (int row = body[1] >> 4; row <= body[3] >> 4; row++) {
			if (isSolid(body[0] + body[2] >> 5, row)) {
				continue;
			}
			if (TileMap.tileAt((body[2] - 1) >> 4, row) == 10) {
				this.posX -= body[2] - ((body[2] - 1) >> 4 << 4) << 8;
				return;
			}
			if (TileMap.tileAt(body[0] >> 4, row) == 10) {
				this.posX += ((body[0] >> 4) + 1 << 4) - body[0] << 8;
				return;
			}
		}
	}

	private int left() {
		return hasFlag(0x80000001) ? -this.bounds[2] : this.bounds[0];
	}

	private int right() {
		return hasFlag(0x80000001) ? -this.bounds[0] : this.bounds[2];
	}

	private static boolean isSolid(int col, int row) {
		return TileMap.tileAt(col, row) == 10;
	}

	/** A floor seen from above: a solid tile, or the top tile of a ladder. */
	private static boolean isFloor(int col, int row) {
		int tile = TileMap.tileAt(col, row);
		return tile == 10 || tile == 11 && TileMap.tileAt(col, row - 1) != 11;
	}

	// True when a solid tile lies in column col between pixel rows top and bottom (exclusive).
	private static boolean solidColumn(int col, int top, int bottom) {
		for (int row = top >> 4; row <= (bottom - 1) >> 4; row++) {
			if (isSolid(col, row)) {
				return true;
			}
		}
		return false;
	}

	// Horizontal move in steps of at most 8 pixels; true when a wall stopped it.
	private boolean moveX(boolean collide) {
		int rest = this.velX;
		while (rest != 0) {
			int step = rest > 2048 ? 2048 : rest < -2048 ? -2048 : rest;
			rest -= step;
			int oldX = this.posX >> 8;
			this.posX += step;
			if (!collide) {
				continue;
			}
			int x = this.posX >> 8;
			int top = (this.posY >> 8) + this.bounds[1];
			int bottom = (this.posY >> 8) + this.bounds[3] + 1;
			if (step > 0) {
				int col = x + right() - 1 >> 4;
				if (col > (oldX + right() - 1 >> 4) && solidColumn(col, top, bottom)) {
					this.posX = (col << 4) - right() << 8;
					this.velX = 0;
					return true;
				}
			} else {
				int col = x + left() >> 4;
				if (col < (oldX + left() >> 4) && solidColumn(col, top, bottom)) {
					this.posX = (col + 1 << 4) - left() << 8;
					this.velX = 0;
					return true;
				}
			}
		}
		return false;
	}

	// Vertical move in steps of at most 8 pixels, landing on floors and on standable actors; true
	// when a ceiling stopped it. The feet are the lowest pixel row of the body, so an actor
	// standing on tile row r has its feet on pixel row 16 * r - 1. A rider's feet are on the top
	// row of the actor under it, as PatrolMover puts them, so the two touch. A landing keeps velY,
	// so a bounce can use it.
	private boolean moveY(boolean collide) {
		int rest = this.velY;
		while (rest != 0) {
			int step = rest > 2048 ? 2048 : rest < -2048 ? -2048 : rest;
			rest -= step;
			int oldY = this.posY >> 8;
			this.posY += step;
			if (!collide) {
				continue;
			}
			int y = this.posY >> 8;
			int x = this.posX >> 8;
			if (step > 0) {
				// A feet pixel only partly entered counts, so a standing actor rests on whole pixels.
				int feet = (this.posY + 255 >> 8) + this.bounds[3];
				int row = feet >> 4;
				// A ladder top stops only a body coming from above; a solid tile also one sunk into it.
				boolean crossed = row > (oldY + this.bounds[3] >> 4);
				for (int col = x + left() >> 4; col <= (x + right() - 1) >> 4; col++) {
					if (crossed ? isFloor(col, row) : isSolid(col, row)) {
						this.posY = (row << 4) - 1 - this.bounds[3] << 8;
						return false;
					}
				}
				Actor under = actorBelow(oldY + this.bounds[3] - 3, feet + 1);
				if (under != null) {
					this.posY = under.topEdge() - this.bounds[3] << 8;
					return false;
				}
			} else {
				int row = y + this.bounds[1] >> 4;
				if (row < (oldY + this.bounds[1] >> 4) && rowSolid(row, x)) {
					this.posY = (row + 1 << 4) - this.bounds[1] << 8;
					this.velY = 0;
					return true;
				}
			}
		}
		return false;
	}

	// True when a solid tile lies in the given row under this actor's body columns.
	private boolean rowSolid(int row, int x) {
		for (int col = x + left() >> 4; col <= (x + right() - 1) >> 4; col++) {
			if (isSolid(col, row)) {
				return true;
			}
		}
		return false;
	}

	private int topEdge() {
		return (this.posY >> 8) + this.bounds[1];
	}

	// Kinds whose top can be stood on: the box, the platforms and the launcher, the thrown object.
	private static boolean isStandable(int kind) {
		return kind == 11 || kind == 12 || kind == 13 || kind == 14 || kind == 22;
	}

	// A standable actor under this body whose top pixel row lies between low and high.
	private Actor actorBelow(int low, int high) {
		int x = this.posX >> 8;
		for (int i = World.head; i >= 0; i = World.next[i]) {
			Actor o = World.actors[i];
			if (o == this || o.removed || !isStandable(o.kind)) {
				continue;
			}
			int top = o.topEdge();
			o.getHitBox(1, boxD);
			if (top >= low && top <= high && x + right() > boxD[0] && x + left() < boxD[2]) {
				return o;
			}
		}
		return null;
	}

	// The collision results after a move; all false without tile collision.
	private void setContacts(boolean collide, boolean hitWall, boolean hitCeiling) {
		int x = this.posX >> 8;
		int y = this.posY >> 8;
		int feet = y + this.bounds[3];
		int top = y + this.bounds[1];
		boolean floor = false;
		boolean onActor = false;
		boolean wall = false;
		boolean ceiling = false;
		boolean ahead = false;
		if (collide) {
			for (int col = x + left() >> 4; col <= (x + right() - 1) >> 4; col++) {
				floor |= isFloor(col, feet + 1 >> 4);
			}
			onActor = !floor && actorBelow(feet, feet + 1) != null;
			int front = facing() == 1 ? x + right() : x + left() - 1;
			wall = hitWall || solidColumn(front >> 4, top, feet + 1);
			ceiling = hitCeiling || rowSolid(top - 1 >> 4, x);
			ahead = isFloor(front >> 4, feet + 1 >> 4);
		}
		this.onGround = floor || onActor;
		this.standing = onActor;
		this.blocked = wall;
		this.blockedUp = ceiling;
		this.floorAhead = ahead;
	}

	/**
	 * The player's probes after its move: ladder, ledge, wall and box, falling out of the map,
	 * and the melee targets within reach.
	 */
	public final void updateCollision() {
		Player p = (Player) this;
		int x = this.posX >> 8;
		int y = this.posY >> 8;
		int top = y + this.bounds[1];
		int feet = y + this.bounds[3];
		int floorRow = feet + 1 >> 4;
		int height = this.bounds[3] - this.bounds[1];
		int col = x >> 4;
		int dir = facing();
		int front = dir == 1 ? x + right() : x + left() - 1;
		int frontCol = front >> 4;
		// Flush against the wall in front: the position and the hand point there.
		int flushX = (dir == 1 ? (frontCol << 4) - right() : (frontCol + 1 << 4) - left()) << 8;

		this.dying = top > TileMap.height * TileMap.tileSize;
		// A ceiling lower than the standing body leaves no room to stand up.
		this.blockedUp |= rowSolid(y - 32 >> 4, x);

		// Ladder at the hands: climb it; keeps the feet where they are.
		this.canDrop = TileMap.tileAt(col, top >> 4) == 11;
		if (this.canDrop) {
			spawnX = (col << 4) + 8 << 8;
			spawnY = this.onGround ? this.posY : this.posY + (height << 8);
		}
		// Standing on the top of a ladder: climb down, the body one tile row into it.
		this.canSpecial = this.onGround && TileMap.tileAt(col, floorRow) == 11;
		if (this.canSpecial) {
			spawnX = (col << 4) + 8 << 8;
			spawnY = this.posY + (height + 1 << 8);
		}
		// Falling with the hands at the top of a wall in front: hang there, hands at the top.
		int ledgeRow = top + 4 >> 4;
		this.spawnRequested = !this.onGround && this.velY >= 0 && (ledgeRow << 4) >= top - 6
				&& isSolid(frontCol, ledgeRow) && !isSolid(frontCol, ledgeRow - 1) && !isSolid(frontCol, ledgeRow - 2)
				&& Math.abs((flushX >> 8) - x) <= 6;
		if (this.spawnRequested) {
			spawnX = flushX;
			spawnY = (ledgeRow << 4) - this.bounds[1] << 8;
		}
		// Standing near a ledge edge: lower down to hang beside it, facing it, hands at its top.
		this.canThrow = false;
		for (int k = 0; k < 2 && this.onGround && isFloor(col, floorRow) && !this.canThrow; k++) {
			int side = k == 0 ? dir : -dir;
			int edgeCol = x + side * 12 >> 4;
			if (!isFloor(edgeCol, floorRow) && !isSolid(edgeCol, floorRow + 1)) {
				this.canThrow = true;
				throwX = (side == 1 ? edgeCol << 4 : edgeCol + 1 << 4) + side * this.bounds[2] << 8;
				throwY = (floorRow << 4) - this.bounds[1] << 8;
				throwDir = -side;
			}
		}
		// A wall in front at head and waist height: cling to it.
		this.canHook = solidColumn(frontCol, top, top + 1) && solidColumn(frontCol, top + height / 2, top + height / 2 + 1)
				&& Math.abs((flushX >> 8) - x) <= 2;
		if (this.canHook) {
			hookX = flushX + (this.bounds[8] << 8);
		}
		// The pushed box has a wall on its far side.
		this.blockedRight = false;
		if (p.pushPullObj != null) {
			Actor b = p.pushPullObj;
			b.getHitBox(1, boxC);
			int far = b.posX >= this.posX ? boxC[2] : boxC[0] - 1;
			this.blockedRight = solidColumn(far >> 4, boxC[1], boxC[3]);
		}
		// Melee targets within 24 pixels: hookRight on the left, hookLeft on the right.
		p.hookRight = p.hookLeft = null;
		getHitBox(1, boxC);
		int nearLeft = 25;
		int nearRight = 25;
		for (int i = World.head; i >= 0; i = World.next[i]) {
			Actor o = World.actors[i];
			if (o == this || !(o instanceof Interactable) || (World.flagsTable[o.kind] & 1) == 0
					|| !o.hasFlag(0x80000008) || o.stats[0] <= 0) {
				continue;
			}
			o.getHitBox(1, boxD);
			if (boxD[1] > boxC[3] || boxD[3] < boxC[1]) {
				continue;
			}
			if (boxD[2] <= boxC[0] + (boxC[2] - boxC[0]) / 2) {
				if (boxC[0] - boxD[2] < nearLeft) {
					nearLeft = boxC[0] - boxD[2];
					p.hookRight = (Interactable) o;
				}
			} else if (boxD[0] - boxC[2] < nearRight) {
				nearRight = boxD[0] - boxC[2];
				p.hookLeft = (Interactable) o;
			}
		}
	}

	//===========================================
	// SENSING
	//===========================================

	/** True when the position lies more than mx / my pixels outside the view. */
	public boolean isOffScreen(int mx, int my) {
		int x = this.posX >> 8;
		int y = this.posY >> 8;
		return x < World.scrollX - mx || x > World.scrollX + 240 + mx || y < World.scrollY - my
				|| y > World.scrollY + 320 + my;
	}

	/** Still near enough to the view to keep. */
	public final boolean isInBounds() {
		return !isOffScreen(64, 64);
	}

	/** The two bodies overlap (touching edges count). */
	public boolean isTouching(Actor other) {
		if (other == null) {
			return false;
		}
		getHitBox(1, boxC);
		other.getHitBox(1, boxD);
		return MathUtil.rectsOverlap(boxC, boxD);
	}

	/** The other body overlaps this actor's linked area (a chain's whole length), else its body. */
	public final boolean isInAttackRange(Actor other) {
		if (this.areaId < 0) {
			return isTouching(other);
		}
		getAreaRect(this.areaId, boxC);
		other.getHitBox(1, boxD);
		return MathUtil.rectsOverlap(boxC, boxD);
	}

	/** The target is within 160 pixels sideways and 48 up or down. */
	public boolean canSee(Actor target) {
		return Math.abs(target.posX - this.posX) <= 160 << 8 && Math.abs(target.posY - this.posY) <= 48 << 8;
	}

	/** The player is on side dir (0: either) within dist pixels, at about the same height. */
	public boolean isPlayerAhead(int dir, int dist) {
		int dx = World.player.posX - this.posX >> 8;
		return dx * dir >= 0 && Math.abs(dx) <= dist && Math.abs(World.player.posY - this.posY) <= 40 << 8;
	}

	/** The player within range pixels, in front only when asked. */
	public boolean playerInRange(int range, boolean front) {
		return isPlayerAhead(front ? facing() : 0, range);
	}

	/** The player is more than px pixels away sideways. */
	public boolean isPlayerFar(int px) {
		return Math.abs(World.player.posX - this.posX) > px << 8;
	}

	/** The walk has gone px pixels past home in the facing direction. */
	public boolean walkedPast(int px) {
		return (this.posX - this.homeX) * facing() >= px << 8;
	}

	/** Still within range pixels of home. */
	public boolean isNearHome(int range) {
		return Math.abs(this.posX - this.homeX) < range << 8;
	}

	/** The kind has one of the bits of mask in World.flagsTable. */
	public boolean isType(int mask) {
		return (World.flagsTable[this.kind] & mask) != 0;
	}

	/** The body of this actor comes within margin of a box given relative to (x, y). */
	public final boolean inRange(int x, int y, short[] box, int margin) {
		return nearBox(box[0] + (x >> 8), box[1] + (y >> 8), box[2] + (x >> 8), box[3] + (y >> 8), margin);
	}

	/** The body of this actor comes within margin of a box in world pixels. */
	public final boolean hitTest(int x, int y, short[] box, int margin) {
		return nearBox(box[0], box[1], box[2], box[3], margin);
	}

	private boolean nearBox(int l, int t, int r, int b, int margin) {
		getHitBox(1, boxC);
		return boxC[0] <= r + margin && boxC[2] >= l - margin && boxC[1] <= b + margin && boxC[3] >= t - margin;
	}

	/** The x at which this body would touch the other one, from this side. */
	public final int distanceTo(Actor other) {
		other.getHitBox(1, boxD);
		return other.posX >= this.posX ? (boxD[0] - right()) << 8 : (boxD[2] - left()) << 8;
	}

	/** The nearest live target (kind type, or any hit target for -1) within 32 pixels on side dir. */
	public final Actor findActor(int dir, int type) {
		return findActorAt(dir, 1, 32, 0, type);
	}

	/**
	 * The nearest live actor of kind type (-1: any with flagsTable bits mask) on the side given by
	 * the sign of dir, whose body is within mx pixels sideways and overlaps vertically within my.
	 */
	public final Actor findActorAt(int dir, int mask, int mx, int my, int type) {
		getHitBox(1, boxC);
		Actor best = null;
		int bestGap = mx + 1;
		for (int i = World.head; i >= 0; i = World.next[i]) {
			Actor o = World.actors[i];
			if (o == this || o.removed || !o.hasFlag(0x80000008) || o.stats[0] <= 0
					|| (type >= 0 ? o.kind != type : (World.flagsTable[o.kind] & mask) == 0)) {
				continue;
			}
			o.getHitBox(1, boxD);
			if (boxD[1] > boxC[3] + my || boxD[3] < boxC[1] - my) {
				continue;
			}
			int side = o.posX >= this.posX ? 1 : -1;
			int gap = side == 1 ? boxD[0] - boxC[2] : boxC[0] - boxD[2];
			if (dir * side > 0 && gap < bestGap) {
				bestGap = gap;
				best = o;
			}
		}
		return best;
	}

	/** The nearest live actor of a kind to (x, y), or null. */
	public static Actor findNearest(int type, int x, int y, boolean unused) {
		Actor best = null;
		int bestDist = Integer.MAX_VALUE;
		for (int i = World.head; i >= 0; i = World.next[i]) {
			Actor o = World.actors[i];
			int dist = Math.abs(o.posX - x) + Math.abs(o.posY - y);
			if (o.kind == type && !o.removed && dist < bestDist) {
				bestDist = dist;
				best = o;
			}
		}
		return best;
	}

	/**
	 * Sides of this body that touch the other one within margin pixels: 1 its bottom is at my
	 * head, 2 I stand on its top, 4 it is at my left, 8 at my right.
	 */
	public final int contactSides(Actor other, int margin) {
		getHitBox(1, boxC);
		other.getHitBox(1, boxD);
		int sides = 0;
		boolean across = boxC[0] < boxD[2] && boxC[2] > boxD[0];
		boolean beside = boxC[1] < boxD[3] && boxC[3] > boxD[1];
		if (across && Math.abs(boxC[1] - boxD[3]) <= margin) {
			sides |= 1;
		}
		if (across && Math.abs(boxC[3] - boxD[1]) <= margin) {
			sides |= 2;
		}
		if (beside && Math.abs(boxC[0] - boxD[2]) <= margin) {
			sides |= 4;
		}
		if (beside && Math.abs(boxC[2] - boxD[0]) <= margin) {
			sides |= 8;
		}
		return sides;
	}

	/** A box resting on the ground can be taken. */
	public final boolean canBeGrabbed(int margin) {
		return this.onGround;
	}

	/**
	 * The first live actor (not this one) on a ray from the body's centre along (dx, dy), up to
	 * 240 pixels, stopped by solid tiles when blockedByTiles. The ray is drawn this frame in its
	 * colour, unless the colour is -1.
	 */
	public final Actor castRay(int dx, int dy, boolean blockedByTiles, int colour) {
		int len = Math.max(Math.abs(dx), Math.abs(dy));
		if (len == 0) {
			return null;
		}
		getHitBox(1, boxC);
		int x = boxC[0] + boxC[2] << 7;
		int y = boxC[1] + boxC[3] << 7;
		int x0 = x, y0 = y;
		Actor hit = null;
		for (int d = 0; d < 240 && hit == null; d += 4) {
			x += (dx << 10) / len;
			y += (dy << 10) / len;
			if (blockedByTiles && isSolid(x >> 12, y >> 12)) {
				break;
			}
			for (int i = World.head; i >= 0 && hit == null; i = World.next[i]) {
				Actor o = World.actors[i];
				if (o == this || !o.hasFlag(0x80000008) || o.stats[0] <= 0) {
					continue;
				}
				o.getHitBox(1, boxD);
				if (x >> 8 >= boxD[0] && x >> 8 < boxD[2] && y >> 8 >= boxD[1] && y >> 8 < boxD[3]) {
					hit = o;
				}
			}
		}
		if (colour != -1) {
			if (this.rays == null) {
				this.rays = new int[40];
			}
			if (this.rayFrame != World.frameCount) {
				this.rayFrame = World.frameCount;
				this.rayCount = 0;
			}
			if (this.rayCount < 40) {
				this.rays[this.rayCount++] = x0 >> 8;
				this.rays[this.rayCount++] = y0 >> 8;
				this.rays[this.rayCount++] = x >> 8;
				this.rays[this.rayCount++] = y >> 8;
				this.rays[this.rayCount++] = colour;
			}
		}
		return hit;
	}

	//===========================================
	// COMBAT AND CONTACT
	//===========================================

	/** Takes n from health and raises the hit flag; refused while invulnerable or dead. */
	public boolean damage(int n) {
		if (hasFlag(0x40040000) || this.stats[0] <= 0) {
			return false;
		}
		this.stats[0] -= n;
		setFlag(0x40100000);
		return true;
	}

	/** Forgets the actors hit so far: the next attack may hit each of them once. */
	public final void clearHits() {
		for (int i = 0; i < this.hits.length; i++) {
			this.hits[i] = 0;
		}
	}

	/** The attack box against the target's body; each target is hit once until clearHits. */
	public boolean tryAttack(Actor target, int n) {
		if (target == null || (this.hits[target.index >> 5] & 1 << target.index) != 0) {
			return false;
		}
		getHitBox(2, boxC);
		target.getHitBox(1, boxD);
		if (boxC[0] == boxC[2] || !MathUtil.rectsOverlap(boxC, boxD)) {
			return false;
		}
		this.hits[target.index >> 5] |= 1 << target.index;
		return target.damage(n);
	}

	/** The hit effect (kind 7, action params[6] of the attacker) at the victim's body centre. */
	public final Actor spawnHit(Actor attacker, Actor victim) {
		victim.getHitBox(1, boxD);
		return spawn(7, attacker.params[6], boxD[0] + boxD[2] << 7, boxD[1] + boxD[3] << 7, attacker.hasFlag(0x80000001));
	}

	/** The attack window: a frame with an attack box has just been entered. */
	public boolean isHitActive() {
		getHitBox(2, boxC);
		return this.spawnSlot >= 0 && boxC[0] != boxC[2];
	}

	/** The attack box overlaps the target's body. */
	public boolean canHit(Actor target) {
		if (target == null || target == this) {
			return false;
		}
		getHitBox(2, boxC);
		target.getHitBox(1, boxD);
		return boxC[0] != boxC[2] && MathUtil.rectsOverlap(boxC, boxD);
	}

	/** A melee hit: keeps the target and damages it. */
	public void hitTarget(Actor target) {
		this.chaseTarget = target;
		this.stats[16] = MELEE_DAMAGE;
		target.damage(MELEE_DAMAGE);
	}

	/** After a melee hit; nothing in the base. */
	public void onHitLanded() {
	}

	/** Contact with another actor; the player reacts to boxes and platforms. */
	public void onContact(Interactable other) {
	}

	public final void onTouchHook(Actor other) {
		if (other instanceof Interactable) {
			onContact((Interactable) other);
		}
	}

	/** A box asks to be taken (1) or let go (2); the player handles it. */
	public void handlePushPull(int action, Actor target) {
	}

}
