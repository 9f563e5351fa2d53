/*
 * Drives the player character one tick at a time: update() runs only when World.mode is 4 and
 * calls tick(), then drops the hook points other objects offered, then moves the camera toward the
 * player. tick() applies motion and collision first, reacts to a pending hit, advances the
 * key-combo buffer, and then runs a large switch on the state number, where each state reads keys
 * and animation flags and picks the next state and animation. setState() clears shared flag
 * groups, resets the camera bytes and does per-state setup such as placing the swing. Other
 * objects talk to the player through one-tick request fields (actionQueued with
 * actionType/X/Y/Dir, and pendingAction), through hookLeft/hookRight, and through pushPullObj and
 * grabbed. Weapon behaviour comes from StateTable rows chosen by stats[7], with ammunition counts
 * kept in stats.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimationTable;
import unnamed.KeyInput;
import unnamed.MathUtil;

/**
 * Positions and velocities use 256 units per pixel, since draw() and the tile math shift them
 * right by 8 to get pixels; health is stats[0], which damage() lowers and the hit reaction checks
 * for death.
 */
public final class Player extends Actor {

	//===========================================
	// FIELDS
	//===========================================

	public Interactable hookRight;   // Hook point near the player; cleared after every update
	public Actor pushPullObj;   // Object being pushed or pulled
	private int stateStartY;   // Y position when a jump or fall state began; used for fall damage
	private boolean inAttackLock = false;   // Set while in state 36; blocks damage
	public Interactable hookLeft;   // Hook point near the player; cleared after every update
	public static int sharedCounter;
	public static boolean paused;   // When set, tick() does nothing
	private static byte idleTicks;   // Ticks spent running; reset on every state change
	private static int targetMode = 1;   // 0: grab only the nearby hook points; otherwise scan all actors
	private boolean actedThisFrame;
	public boolean actionQueued;   // Set by other objects for one tick to request an action
	public int actionType;   // Kind of the requested action (0..4)
	public int actionX;   // X position for the requested action
	public int actionY;   // Y position for the requested action
	public int actionDir;   // Direction for the requested action
	public int minX;   // Left limit while the action lasts
	public int maxX;   // Right limit while the action lasts
	public int minY;   // Upper limit while the action lasts
	public int chargeMax;   // Swing radius at which the swing is left
	public boolean charging;   // While set, keys 1 and 2 change the swing radius
	public int chargeLevel;   // Swing radius
	private int swingVelocity;   // Current angular speed of the swing
	private int swingStep = 2;   // Angular acceleration per tick; equals swingAccel or -swingAccel
	public int anchorX;   // Pivot X of the swing
	public int anchorY;   // Pivot Y of the swing
	public int swingAngle;   // Swing angle, 0..128 with 64 straight down
	public boolean pendingAction;   // Set by other objects for one tick to start a swing
	public int pendingCount;
	public boolean swingStarting = true;   // Set while the swing is at rest
	private boolean leftSwingReady;   // Key 4 may push the swing
	private boolean rightSwingReady;   // Key 8 may push the swing
	private boolean swingLeftward;   // Direction of the swing
	private boolean swingReversed;   // Swing has turned and may come to rest
	private int maxSwingSpeed = 15;   // Limit of swingVelocity
	private int swingAccel = 2;   // Size of swingStep
	private int rechargeTicks = 60;   // Idle ticks before the idle animation is shown
	private int bufferTicks;   // Ticks left to enter the next combo key
	/**
	 * Combo 0 needs key 16384 on two steps and plays animations 123 then 124; combo 1 needs key 16
	 * once and plays 125. Each row of comboKeys pairs with the same row of comboMoves.
	 */
	private static int[][] comboKeys = new int[][] { { 16384, 16384 }, { 16 }};   // Key sequence of each combo
	private static int[][] comboMoves = new int[][] { { 123, 124 }, { 125 }};   // Animation sequence of each combo
	private static int comboCount = comboKeys.length;
	/**
	 * Example: startCombo(2) leaves only bit 1 set, so only combo 1 can match; startCombo(-1) sets
	 * every bit.
	 */
	private static int comboMask;   // Bit N set: combo N is still possible
	private static byte comboStep;   // Step inside the current combo
	private static int comboIndex;   // Combo whose key was just entered; -1 = none
	private static long lastHitTime = -1L;   // Time of the last shot
	private static byte hitStreak;   // Number of consecutive combo attacks
	/**
	 * init() copies the StateTable row named here into stateTable for each slot; -1 would mark an
	 * empty slot.
	 */
	private static byte[][] stateIndexTable = new byte[][] { { 0 }, { 1 }};   // Weapon row of each slot
	/**
	 * Columns per slot: 0 the StateTable row, 1 and 3 both rows[r][4], 2 rows[r][5], 4
	 * rows[r][10]; init() loads columns 1 to 4 into stats[6], stats[4], stats[5] and stats[12].
	 */
	private short[][] stateTable = new short[2][5];   // Weapon data of each slot

	/**
	 * Initializes health, state and weapon stats.
	 */
	final void init() {
		// The base class initialises first; the player values below are written after it, so they
		// take effect over anything it set.
		super.init();
		// Both stats[0], the health that damage() subtracts from, and stats[1] start at
		// getParam(16398).
		this.stats[0] = getParam(16398);
		this.stats[1] = getParam(16398);
		setState(0);
		setAnim(AnimationTable.frameGroups[0][0]);
		// Sets bit 0, which setState() keeps only in ground states with nothing held, and bit 24,
		// which setState(24) clears and both exits from state 24 set again.
		this.attributes |= 0x1000001;

		// With stateIndexTable {{0},{1}} both slots are filled, so the loop ends with stats[7] =
		// 1, the row of the last non-empty slot.
		for (int rowIndex = 0; rowIndex < this.stateTable.length; rowIndex++) {
			short stateRowIndex;
			if ((stateRowIndex = (short) stateIndexTable[rowIndex][0]) == -1) {
				this.stateTable[rowIndex][0] = -1;
			} else {
				this.stateTable[rowIndex][0] = stateRowIndex;
				this.stateTable[rowIndex][1] = StateTable.rows[stateRowIndex][4];
				this.stateTable[rowIndex][2] = StateTable.rows[stateRowIndex][5];
				this.stateTable[rowIndex][3] = StateTable.rows[stateRowIndex][4];
				this.stateTable[rowIndex][4] = StateTable.rows[stateRowIndex][10];
				this.stats[7] = this.stateTable[rowIndex][0];
			}
		}

		// The slot at index stateIndexTable[0][0] (0 with the shown table) becomes the live weapon
		// stats; because columns 1 and 3 come from the same StateTable cell, stats[5] starts equal
		// to stats[6], a full magazine in reload()'s terms.
		byte row = stateIndexTable[0][0];
		this.stats[6] = this.stateTable[row][1];
		this.stats[4] = this.stateTable[row][2];
		this.stats[12] = this.stateTable[row][4];
		this.stats[5] = this.stateTable[row][3];

		refresh();
		// Clears the attack streak and any grabbed contact left from before.
		hitStreak = 0;
		this.grabbed = null;
		this.interacted = false;
	}

	/**
	 * Returns false and skips all player setup when the base class refuses the change; callers in
	 * the walk, run and crouch branches test this result before choosing an animation.
	 */
	public final boolean setState(int newState) {
		if (!super.setState(newState)) {
			return false;
		}

		// Bit 0 is only set in the ground states while nothing is held.
		if (newState != 1 && newState != 0 && newState != 2 && newState != 3 && newState != 4 || this.grabbed != null || this.pushPullObj != null) {
			this.attributes &= ~1;
		} else {
			this.attributes |= 1;
		}

		// Every accepted change clears the 1509949440 flag group, restores the default camera
		// bytes 1548 (low byte 12, second byte 6) and sets the 1073750016 flags; the switch below
		// overrides these for some states.
		this.clearFlags(1509949440);
		moveFlags = 1548;
		this.addFlags(1073750016);
		// Because idleTicks restarts here, the run threshold in state 1 (more than 32 ticks)
		// counts only from entering state 1.
		idleTicks = 0;
		switch (newState) {
			case 5:
			case 6:
			case 14:
				// State 7 measures fall distance from this Y, so it is recorded when states 5, 6
				// or 14 begin; updateLadder also writes it on a jump-off.
				stateStartY = posY;
				break;
			case 13:
			case 26:
				this.clearFlags(1073750016);
				break;
			case 19:
				// Low byte 9 puts the camera target 20 pixels above the player instead of the
				// default 80 (see updateCamera).
				moveFlags = 1545;
				break;
			case 24:
				// Hangs the player chargeLevel pixels straight below the anchor at swingAngle 64
				// with speed 8 whose sign depends on facing; swingStep starts with the same sign,
				// and updateSwing flips it on the first tick because the angle is 64 with
				// swingReversed set, so from then on it brakes the motion.
				posX = anchorX;
				posY = anchorY + (chargeLevel << 8);
				swingLeftward = facing() == -1;
				swingAngle = 64;
				swingReversed = true;
				swingStarting = false;
				leftSwingReady = true;
				rightSwingReady = true;
				swingVelocity = facing() == -1 ? 8 : -8;
				swingStep = facing() == -1 ? swingAccel : -swingAccel;
				// Bit 24 is cleared and bit 5 set for the swing; both exits from state 24 in
				// tick() put them back.
				this.attributes &= 0xfeffffff;
				this.attributes |= 0x20;
				break;
			case 28:
				// Camera bytes 8 and 8 give no vertical and no forward lead while on the ladder.
				moveFlags = 2056;
				this.clearFlags(1073750016);
				break;
			case 37:
			case 39:
				// Entering either standing attack state restarts the three-hit streak counted by
				// updateAttackCombo and updateCrawlCombo.
				hitStreak = 0;
				break;
			default:
				break;
		}

		return true;
	}

	// Moves the camera ahead of the player, or holds it where the camera mode asks.
	final void updateCamera() {
		// Builds the effective mode: bits above 24 come only from pendingFlags, while each of the
		// two low bytes comes from pendingFlags when that byte is non-zero and from moveFlags
		// otherwise. Example: pendingFlags 0 and moveFlags 1548 give cameraMode 1548.
		int cameraMode = pendingFlags & ~0xffffff
				| ((pendingFlags & 0xff) != 0 ? pendingFlags : moveFlags) & 0xff
				| ((pendingFlags & 0xff00) != 0 ? pendingFlags : moveFlags) & 0xff00;
		// Each step of the low byte away from 8 shifts the target 20 pixels: the default 12 gives
		// (12 - 8) * 20 = 80 pixels above the player, and 8 gives no offset.
		int targetY = (posY >> 8) - ((cameraMode & 0xff) - 8) * 20;
		// Second byte 0x800 means no horizontal lead and each step from it is 15 pixels; the
		// default 0x600 gives (1536 - 2048) >> 8 = -2, so offsetX is -30 and targetX is x + 30
		// when facing 1 and x - 30 when facing -1.
		int offsetX = ((cameraMode & 0xff00) - 2048 >> 8) * 15;
		// The lead is mirrored by facing only when the horizontal byte came from moveFlags; one
		// supplied in pendingFlags is used as given.
		if (this.facing() == -1 && (this.pendingFlags & 0xff00) == 0) {
			offsetX = -offsetX;
		}

		int targetX = (posX >> 8) - offsetX;
		// Bits 24, 27 and 25 lock X, Y or both to Actor.viewLeft/viewTop, tested in that order,
		// and clampToView() then keeps the player inside the locked view.
		if ((cameraMode & 0x1000000) != 0) {
			targetX = Actor.viewLeft;
			clampToView();
		} else if ((cameraMode & 0x8000000) != 0) {
			targetY = Actor.viewTop;
			clampToView();
		} else if ((cameraMode & 0x2000000) != 0) {
			targetX = Actor.viewLeft;
			targetY = Actor.viewTop;
			clampToView();
		}

		World.scrollTo(targetX, targetY);
		// A lock request stays in pendingFlags and is applied again every frame; without one,
		// pendingFlags is used for this frame only.
		if ((cameraMode & 0x1000000) == 0 && (cameraMode & 0x8000000) == 0 && (cameraMode & 0x2000000) == 0) {
			pendingFlags = 0;
		}
	}

	/**
	 * Keeps the player's box within 120 pixels either side of World.viewX, stopping the centre
	 * halfWidth inside each limit; because + binds tighter than <<, the whole pixel sum is scaled
	 * by 256. A limit stops motion only while the player moves toward it (velX <= 0 on the low
	 * side, >= 0 on the high side), so moving away is not held back.
	 */
	final void clampToView() {
		int halfWidth = Math.abs(this.bounds[2] - this.bounds[0]) / 2;
		if (this.posX <= World.viewX - 120 + halfWidth << 8 && this.velX <= 0) {
			this.posX = World.viewX - 120 + halfWidth << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= World.viewX + 120 - halfWidth << 8 && this.velX >= 0) {
			this.posX = World.viewX + 120 - halfWidth << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	/**
	 * Only World.mode 4 runs the player. Hooks are cleared after tick(), so hook points must be
	 * offered again before each tick to be seen by handleFire and grabTargets; the camera follows
	 * last so it uses this tick's position.
	 */
	public final void update() {
		if (World.mode != 4) {
			return;
		}
		this.tick();
		hookRight = null;
		hookLeft = null;
		this.updateCamera();
	}

	public final void tick() {
		// Returns early during hit-stop when the level parameter 16398 is 0 or 1, and while
		// paused; on those ticks the one-tick request fields at the end of tick() are not cleared
		// either.
		if (World.hitStop >= 0 && (World.level.getParam(16398) == 0 || World.level.getParam(16398) == 1)) {
			return;
		}
		if (Player.paused) {
			return;
		}
		// inAttackLock is recomputed every tick: dropped here outside state 36 and set again by
		// the state 36 branch, so damage() ignores hits only from the first tick of that branch
		// until the next tick outside state 36.
		if (this.state != 36) {
			this.inAttackLock = false;
		}
		// State time advances by tickStep(); state 30 adds a second step in its own branch.
		this.stateTicks += this.tickStep();
		// grabTicks restarts whenever World.player holds nothing.
		if (World.player.grabbed == null) {
			this.grabTicks = 0;
		}
		// Determine direction: use horizontal velocity if non-zero, otherwise use current facing.
		int dir = this.velX >> 8;
		// velX >> 8 is the whole-pixel speed rounded toward negative: velX 100 gives 0, so facing
		// is used, while velX -10 gives -1. dir goes to findActor as is, so fast motion can give
		// values beyond ±1.
		if (dir == 0) {
			dir = this.facing();
		}
		// Keep a distance to a living actor ahead.
		Actor nearestEnemy;
		// States 8 and 9 skip this spacing, and only a found actor with positive stats[0] is kept
		// at a distance.
		if (this.state != 8 && this.state != 9 && (nearestEnemy = this.findActor(dir, -1)) != null && nearestEnemy.stats[0] > 0) {
			if (!this.blockedRight && !this.blocked && (this.state != 28) && (this.state != 12) && (this.state != 8) && (this.state != 9)) {
				// When the player is free to move, pushOffset is set toward the enemy plus one
				// pixel (256) in the direction of motion (minus one pixel when velX is 0); when
				// blocked or in states 28 or 12, the offset goes on the enemy instead and the
				// player's horizontal motion stops.
				this.pushOffset = this.distanceTo(nearestEnemy) - this.posX;
				this.pushOffset += this.velX > 0 ? 256 : -256;
			} else {
				nearestEnemy.pushOffset = nearestEnemy.distanceTo(this) - this.posX;
				this.accelX = 0;
				this.velX = 0;
			}
		}
		// Motion and collision run before any state logic, so onGround, blocked and blockedUp read
		// below describe this tick's position.
		this.applyVelocity();
		this.updateCollision();
		// Hit reaction
		if (this.testFlag(1074790400)) {
			// damage() sets flag 1074790400 on an accepted hit and this block reacts on the next
			// tick. Zero health sends the player to state 11; states 5 and 6 only play [5][11];
			// several states swap to their own hit animation; the rest enter state 10, with
			// downward velY 2048 when airborne, unless already in state 10, which later returns to
			// prevState.
			if (this.stats[0] <= 0) {
				this.setState(11);
				this.playAnim(AnimationTable.frameGroups[11][0], -1, 3);
				this.addFlags(1107296256);
			} else if (this.state != 5 && this.state != 6) {
				if (this.state == 13) {
					this.setAnim(AnimationTable.frameGroups[13][2]);
				} else if (this.state == 28) {
					if (this.testFlag(1073774592)) {
						this.setState(5);
						this.setAnim(AnimationTable.frameGroups[5][11]);
						this.posY += 10240;
						this.addFlags(1107296256);
					} else {
						this.setAnim(AnimationTable.frameGroups[28][6]);
					}
				} else if (this.state == 30) {
					if (this.testFlag(1073872896)) {
						this.setAnim(AnimationTable.frameGroups[30][3]);
					} else {
						this.setAnim(AnimationTable.frameGroups[30][10]);
					}
				} else if (this.state == 19) {
					this.setAnim(AnimationTable.frameGroups[19][3]);
				} else if (this.state == 24) {
					this.setAnim(AnimationTable.frameGroups[24][0]);
				} else if (this.state == 14) {
					this.setAnim(AnimationTable.frameGroups[14][1]);
				} else {
					if (this.state == 4) {
						this.setAnim(AnimationTable.frameGroups[4][0]);
					}
					if (this.state == 38) {
						this.setAnim(115);
					}
					if (this.state != 10) {
						if (!this.onGround) {
							this.velY = 2048;
						}
						this.setState(10);
					}
				}
			} else {
				this.setAnim(AnimationTable.frameGroups[5][11]);
			}
			// Clearing the hit flag makes each accepted damage() call produce one reaction.
			this.clearFlags(1074790400);
		}
		// Runs every tick so a combo key pressed inside the buffer window is matched whatever
		// state is active.
		this.updateCombo();
		if (this.dying && this.state != 11) {
			// Handled once: after state 11 is set the condition fails. KeyInput.reset() drops
			// pending keys so none carry into the death state.
			this.setState(11);
			this.addFlags(1107296256);
			this.setAnim(AnimationTable.frameGroups[11][1]);
			KeyInput.reset();
		}
		// Key 16 while standing starts the second combo.
		if (KeyInput.isPressed(16) && this.state == 0) {
			// startCombo(2) enables only bit 1, combo 1 with key list {16}; the same key 16 press
			// is matched at once by updateCombo(), and playCombo() starts comboMoves[1][0],
			// animation 125.
			World.respawnRequested = true;
			this.setState(8);
			this.startCombo(2);
			this.updateCombo();
			this.playCombo();
		}
		switch (this.state) {
			case 0:
				// A type 3 request from another object takes priority over all other standing
				// input.
				if (this.actionQueued && this.actionType == 3) {
					this.posY = this.actionY;
					this.setState(30);
					this.setAnim(AnimationTable.frameGroups[30][7]);
					break;
				}
				this.checkFall();
				this.handleFire();
				// Pressing or holding the backward key, getInputMask(false), turns on the spot.
				if (KeyInput.isPressed(this.getInputMask(false)) || KeyInput.isHeld(this.getInputMask(false))) {
					this.turnAround();
				}
				// Keys are read only on the rest frame [0][0]; the idle animation [0][1] and frame
				// [0][2] only return to it once flag 1140850688 is set.
				if (this.frameId == AnimationTable.frameGroups[0][0]) {
					// Once timerElapsed(rechargeTicks) holds with no key pressed, the idle
					// animation replaces the rest frame.
					if (this.timerElapsed(this.rechargeTicks) && !KeyInput.anyPressed()) {
						this.setAnim(AnimationTable.frameGroups[0][1]);
					}
					// Key 2 takes the first available option: canSpecial enters state 28 at
					// Actor.spawnX/spawnY, canThrow enters state 12 at the throw point and
					// direction, otherwise state 4 with [4][4]. If setState(4) is refused,
					// handling falls through to the checks below.
					if (KeyInput.isPressed(2)) {
						if (this.canSpecial) {
							this.setState(28);
							this.posX = Actor.spawnX;
							this.posY = Actor.spawnY;
							this.addFlags(1241513984);
							this.setAnim(AnimationTable.frameGroups[28][2]);
						} else {
							if (this.canThrow) {
								this.setState(12);
								this.posX = Actor.throwX;
								this.posY = Actor.throwY;
								this.setDir(Actor.throwDir);
								this.setAnim(AnimationTable.frameGroups[12][1]);
								break;
							}
							if (this.setState(4)) {
								this.setAnim(AnimationTable.frameGroups[4][4]);
								this.stateTicks = 5;
								break;
							}
						}
					}
					// A double tap of the forward key starts the run state 2.
					if (KeyInput.isDoubleTap(this.getInputMask(true)) && this.setState(2)) {
						this.setAnim(AnimationTable.frameGroups[2][0]);
						this.clearFlags(1107296256);
						break;
					}
					// Key 1 with no forward key: canDrop grabs a ladder first, then a climbable
					// box beats a plain jump.
					if (!KeyInput.isHeld(this.getInputMask(true)) && !KeyInput.isPressed(this.getInputMask(true))) {
						if (KeyInput.isPressed(1) && this.canDrop) {
							this.setState(28);
							this.posX = Actor.spawnX;
							this.posY = Actor.spawnY;
							this.addFlags(1241513984);
							this.setAnim(AnimationTable.frameGroups[28][1]);
							break;
						}
						if (KeyInput.isHeld(1) && this.canClimbBox()) {
							this.posX = Actor.ledgeX;
							this.posY = Actor.ledgeY;
							this.setState(27);
							this.addFlags(1107296256);
							this.setAnim(AnimationTable.frameGroups[27][0]);
							break;
						}
						if (KeyInput.isPressed(1)) {
							this.setState(5);
							this.setAnim(AnimationTable.frameGroups[5][0]);
							this.addFlags(1107296256);
							this.clearFlags(1073743872);
							// Lifts the player one pixel (256) before the jump and releases any
							// object being pushed or pulled.
							this.posY -= 256;
							this.handlePushPull(2, this.pushPullObj);
						}
						break;
					}
					// A forward key pressed or held starts walking.
					this.setState(1);
					this.setAnim(AnimationTable.frameGroups[1][0]);
					this.clearFlags(1107296256);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[0][1]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[0][0]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[0][2] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 1:
				// idleTicks counts ticks in state 1 since setState reset it; holding forward for
				// more than 32 of them turns the walk into a run.
				idleTicks++;
				// A type 3 request is taken only after three tickSteps in this state.
				if (this.actionQueued && this.actionType == 3 && this.stateTicks >= 3 * this.tickStep()) {
					this.posY = this.actionY;
					this.setState(30);
					this.setAnim(AnimationTable.frameGroups[30][8]);
					break;
				}
				if (!this.onGround) {
					this.setState(6);
					this.setAnim(AnimationTable.frameGroups[6][0]);
				}
				this.handleFire();
				// && binds tighter than ||: a double tap runs at once, while a plain hold needs
				// idleTicks above 32, for example on the 33rd tick of walking.
				if (KeyInput.isDoubleTap(this.getInputMask(true)) || KeyInput.isHeld(this.getInputMask(true)) && idleTicks > 32) {
					idleTicks = 0;
					if (this.setState(2)) {
						this.setAnim(AnimationTable.frameGroups[2][0]);
						this.clearFlags(1107296256);
						break;
					}
				}
				if (KeyInput.isPressed(1)) {
					this.setState(5);
					this.setAnim(AnimationTable.frameGroups[5][0]);
					this.addFlags(1107296256);
					this.posY -= 256;
					// handlePushPull(2, grabbed) releases pushPullObj only when it is the same
					// object as grabbed.
					this.handlePushPull(2, this.grabbed);
					break;
				}
				// More than 3 state ticks must pass before releasing forward stops the walk, so a
				// brief release right after starting is ignored.
				if (!KeyInput.isHeld(this.getInputMask(true)) && this.stateTicks > 3) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
					break;
				}
				World.vibrate(3, 140);
				break;
			case 2:
				this.checkFall();
				this.handleFire();
				// From a run, key 2 drops to the crouch animation [4][1] and key 1 jumps; if
				// [5][5] cannot be set, the plain jump [5][0] is used with flag 1073743872, which
				// state 5 uses to pick [5][1] over [5][3].
				if (KeyInput.isPressed(2)) {
					this.setState(4);
					this.setAnim(AnimationTable.frameGroups[4][1]);
					break;
				}
				if (KeyInput.isPressed(1)) {
					this.setState(5);
					if (!this.setAnim(AnimationTable.frameGroups[5][5])) {
						this.setAnim(AnimationTable.frameGroups[5][0]);
						this.addFlags(1073743872);
					}
					this.addFlags(1107296256);
					break;
				}
				// Releasing forward once the run animation's flag is set ends the run through
				// endAttack(), which turns state 2 into state 3 when there is room above.
				if (this.testFlag(1140850688) && !KeyInput.isHeld(this.getInputMask(true))) {
					this.endAttack();
				}
				// Near a hook while running, state 14 starts with X set bounds[8] pixels short of
				// Actor.hookX.
				if (this.canHook && KeyInput.isHeld(this.getInputMask(true))) {
					this.setState(14);
					this.posX = Actor.hookX - (this.bounds[8] << 8);
					this.playAnim(AnimationTable.frameGroups[14][0], 8, -1);
				}
				break;
			case 3:
				if (!this.onGround) {
					this.setState(6);
					this.setAnim(AnimationTable.frameGroups[6][0]);
					break;
				}
				if (this.testFlag(1140850688)) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 4:
				// Leaving the ground while crouched first turns the player to match velX, unless
				// noRight/noLeft forbids that side, then falls.
				if (!this.onGround) {
					this.setState(6);
					if (!this.noRight && this.facing() == 1 && this.velX < 0) {
						this.turnAround();
					} else if (!this.noLeft && this.facing() == -1 && this.velX > 0) {
						this.turnAround();
					}
					this.setAnim(AnimationTable.frameGroups[6][0]);
				}
				this.handleFire();
				// [4][0] is the crouch rest: backward turns, a double tap after five tickSteps
				// plays [4][1], key 2 may start a special or throw, key 1 stands up through
				// endAttack(), and a forward key starts [4][2].
				if (this.frameId == AnimationTable.frameGroups[4][0]) {
					if (KeyInput.isPressed(this.getInputMask(false))) {
						this.turnAround();
						break;
					}
					if (KeyInput.isDoubleTap(this.getInputMask(true)) && this.stateTicks > 5 * this.tickStep()) {
						this.setAnim(AnimationTable.frameGroups[4][1]);
						break;
					}
					if (!KeyInput.isPressed(this.getInputMask(true)) && !KeyInput.isHeld(this.getInputMask(true))) {
						if (KeyInput.isPressed(2)) {
							if (this.canSpecial) {
								this.setState(28);
								this.posX = Actor.spawnX;
								this.posY = Actor.spawnY;
								this.addFlags(1241513984);
								this.setAnim(AnimationTable.frameGroups[28][2]);
							} else if (this.canThrow) {
								this.setState(12);
								this.posX = Actor.throwX;
								this.posY = Actor.throwY;
								this.setDir(Actor.throwDir);
								this.setAnim(AnimationTable.frameGroups[12][1]);
								break;
							}
						}
						if (KeyInput.isPressed(1)) {
							this.endAttack();
						}
						break;
					}
					this.clearFlags(1107296256);
					this.setAnim(AnimationTable.frameGroups[4][2]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[4][2]) {
					if (this.testFlag(1140850688) && !KeyInput.isHeld(this.getInputMask(true))) {
						this.setAnim(AnimationTable.frameGroups[4][0]);
						break;
					}
					if (KeyInput.isDoubleTap(this.getInputMask(true)) && this.stateTicks > 5 * this.tickStep()) {
						this.setAnim(AnimationTable.frameGroups[4][1]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[4][1]) {
					if (this.testFlag(1140850688)) {
						// When [4][1] ends, stateTicks restarts at 0 so the next double tap again
						// needs five tickSteps.
						this.stateTicks = 0;
						this.setAnim(AnimationTable.frameGroups[4][0]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[4][4] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[4][0]);
				}
				break;
			case 5:
				// checkActions() runs first; when it returns true the rest of the jump logic is
				// skipped for this tick.
				if (!this.checkActions()) {
					if (KeyInput.isPressed(this.getInputMask(false))) {
						this.turnAround();
					}
					// Enters state 13 only when the previous state was not 13 (or five tickSteps
					// have passed) and velY is below TileMap.fallSpeed << 9.
					if (this.spawnRequested && (this.prevState != 13 || this.stateTicks > 5 * this.tickStep()) && this.velY < TileMap.fallSpeed << 9) {
						this.posX = Actor.spawnX;
						this.posY = Actor.spawnY;
						this.setState(13);
						this.setAnim(AnimationTable.frameGroups[13][0]);
						break;
					}
					// Jump animations form chains: [5][0] leads to [5][1] when flag 1073743872 is
					// set, else to [5][3]; [5][1] and [5][9] wait for velY >= 0; [5][3] leads to
					// [5][4]; [5][4], [5][11] and [5][10] land into state 7. The [5][5], [5][6],
					// [5][7] chain below lands with [7][1].
					if (this.frameId == AnimationTable.frameGroups[5][0]) {
						if (this.testFlag(1140850688)) {
							if (this.testFlag(1073743872)) {
								this.setAnim(AnimationTable.frameGroups[5][1]);
							} else {
								this.setAnim(AnimationTable.frameGroups[5][3]);
							}
						}
					} else if (this.frameId == AnimationTable.frameGroups[5][1]) {
						if (this.velY >= 0) {
							this.clearFlags(1090519040);
							this.setAnim(AnimationTable.frameGroups[5][2]);
						}
					} else if (this.frameId == AnimationTable.frameGroups[5][3]) {
						if (this.testFlag(1140850688)) {
							this.clearFlags(1090519040);
							this.setAnim(AnimationTable.frameGroups[5][4]);
						}
					} else if ((this.frameId != AnimationTable.frameGroups[5][4]) && (this.frameId != AnimationTable.frameGroups[5][11])) {
						if (this.frameId == AnimationTable.frameGroups[5][8]) {
							if (this.testFlag(1140850688)) {
								this.setAnim(AnimationTable.frameGroups[5][9]);
							}
						} else if (this.frameId == AnimationTable.frameGroups[5][9]) {
							if (this.velY >= 0) {
								this.clearFlags(1090519040);
								this.setAnim(AnimationTable.frameGroups[5][10]);
							}
						} else if ((this.frameId == AnimationTable.frameGroups[5][10]) && (this.onGround)) {
							this.setState(7);
							this.setAnim(AnimationTable.frameGroups[7][0]);
						}
					} else if (this.onGround) {
						this.setState(7);
						this.setAnim(AnimationTable.frameGroups[7][0]);
					}
					if (this.frameId == AnimationTable.frameGroups[5][5]) {
						if (this.testFlag(1140850688)) {
							this.setAnim(AnimationTable.frameGroups[5][6]);
						}
						break;
					}
					if (this.frameId == AnimationTable.frameGroups[5][6]) {
						if (this.velY >= 0) {
							this.clearFlags(1090519040);
							this.setAnim(AnimationTable.frameGroups[5][7]);
						}
						break;
					}
					if ((this.frameId == AnimationTable.frameGroups[5][7]) && (this.onGround)) {
						this.setState(7);
						this.setAnim(AnimationTable.frameGroups[7][1]);
					}
				}
				break;
			case 6:
				// A fall ends on landing unless checkActions() took a request this tick.
				if (!this.checkActions() && this.onGround) {
					this.setState(7);
					this.setAnim(AnimationTable.frameGroups[7][0]);
				}
				break;
			case 7:
				// Landing after a long fall kills the player.
				if (this.posY - this.stateStartY > 65536) {
					// 65536 is 256 pixels at 256 units per pixel, measured from stateStartY.
					// damage(stats[0]) removes all health when damage() accepts the hit;
					// World.reset() runs either way.
					this.damage(this.stats[0]);
					World.reset();
				}
				if (!this.onGround) {
					this.setState(6);
					this.setAnim(AnimationTable.frameGroups[6][0]);
					break;
				}
				// Vibration repeats each landing tick until the landing animation's flag is set.
				World.vibrate(16, 70);
				if (this.testFlag(1140850688)) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 8:
			case 9:
				// Airborne with the animation finished, the attack ends in a fall.
				if (!this.onGround && this.testFlag(1140850688)) {
					this.setState(6);
					this.clearFlags(1090519040);
					this.setAnim(AnimationTable.frameGroups[6][0]);
					break;
				}
				// grabTargets() sets flag 1073807360 on a hit, and playCombo() needs that flag for
				// every step after the first, so a chained move plays only after the previous one
				// landed; the flag is cleared once each animation finishes.
				this.grabTargets();
				if (this.testFlag(1140850688)) {
					if (!this.playCombo()) {
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					}
					this.clearFlags(1073807360);
				}
				break;
			case 10:
				// Hit recovery: on completion return to the previous state.
				if (this.testFlag(1140850688)) {
					// prevState 12 returns to standing instead of state 12; states 38 and 37
					// resume with animations 115 and 113.
					this.clearFlags(1509949440);
					if (this.prevState == 0) {
						this.setState(this.prevState);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					} else if (this.prevState == 4) {
						this.setState(this.prevState);
						this.setAnim(AnimationTable.frameGroups[4][0]);
					} else if (this.prevState == 38) {
						this.setState(this.prevState);
						this.setAnim(115);
					} else if (this.prevState == 37) {
						this.setState(this.prevState);
						this.setAnim(113);
					} else if (this.prevState == 1) {
						this.setState(this.prevState);
						this.setAnim(AnimationTable.frameGroups[1][0]);
					} else if (this.prevState == 12) {
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					} else {
						this.setState(this.prevState);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					}
				}
				break;
			case 11:
				// Runs each tick in state 11: the player is marked not alive and a flash of 8 is
				// requested every tick.
				this.addFlags(1075838976);
				this.setAlive(false);
				World.flash(8);
				break;
			case 12:
				// [12][1] leads into state 13 keeping the current facing; [12][0] ends in
				// standing.
				if (this.frameId == AnimationTable.frameGroups[12][1]) {
					if (this.testFlag(1140850688)) {
						this.setState(13);
						this.setDir(this.facing());
						this.setAnim(AnimationTable.frameGroups[13][0]);
					}
					break;
				}
				if ((this.frameId == AnimationTable.frameGroups[12][0]) && (this.testFlag(1140850688))) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 13:
				// Key 1 climbs up through state 12, key 2 lets go into a fall with velX 0, and on
				// [13][1] letting go happens by itself after 30 state ticks.
				if (KeyInput.isPressed(1)) {
					this.setState(12);
					this.setAnim(AnimationTable.frameGroups[12][0]);
					this.addFlags(1107296256);
					break;
				}
				if (KeyInput.isPressed(2)) {
					this.setState(6);
					this.playAnim(AnimationTable.frameGroups[6][0], 8, 1);
					this.velX = 0;
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[13][1]) {
					if (this.stateTicks >= 30) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], 8, 1);
						this.velX = 0;
					}
					break;
				}
				// [13][2] is the animation set by the hit reaction; it returns to [13][0].
				if (this.frameId == AnimationTable.frameGroups[13][2] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[13][0]);
				}
				break;
			case 14:
				// On [14][0] the player stays while forward is held and the flag is unset; key 1
				// jumps away through state 16, a spawn request enters state 13, and otherwise
				// [14][1] plays until landing in state 7.
				if (this.frameId == AnimationTable.frameGroups[14][0]) {
					if (KeyInput.isPressed(1)) {
						this.setState(16);
						this.playAnim(AnimationTable.frameGroups[16][0], 8, -1);
						break;
					}
					if (this.spawnRequested) {
						this.posX = Actor.spawnX;
						this.posY = Actor.spawnY;
						this.setState(13);
						this.setAnim(AnimationTable.frameGroups[13][0]);
						break;
					}
					if (KeyInput.isHeld(this.getInputMask(true)) && !this.testFlag(1140850688)) {
						break;
					}
					this.addFlags(1107296256);
					this.setAnim(AnimationTable.frameGroups[14][1]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[14][1]) {
					if (KeyInput.isPressed(1)) {
						this.setState(16);
						this.playAnim(AnimationTable.frameGroups[16][0], 8, -1);
						break;
					}
					if (this.onGround) {
						this.setState(7);
						this.playAnim(AnimationTable.frameGroups[7][0], 8, -1);
					}
					break;
				}
				// When [14][2] finishes, the player jumps with [5][1] and turns away.
				if (this.frameId == AnimationTable.frameGroups[14][2] && this.testFlag(1140850688)) {
					this.setState(5);
					this.playAnim(AnimationTable.frameGroups[5][1], 8, -1);
					this.turnAround();
				}
				break;
			case 15:
				this.setState(6);
				this.setAnim(AnimationTable.frameGroups[6][0]);
				break;
			case 16:
				if (this.testFlag(1140850688)) {
					this.turnAround();
					this.setState(5);
					this.playAnim(AnimationTable.frameGroups[5][1], 8, -1);
					if (this.facing() == 1) {
						// After turning, velX is ±3072, 12 pixels in the new facing.
						this.velX = 3072;
						break;
					}
					this.velX = -3072;
				}
				break;
			case 19:
				// Keep inside minX..maxX.
				this.getBounds(1, Actor.tmpA);
				// Uses the box offsets from getBounds so the box edges, not posX, stay within
				// minX..maxX, while posY is pinned to actionY every tick.
				if ((this.posX + this.velX + (Actor.tmpA[0] << 8)) < this.minX) {
					this.posX = this.minX - (Actor.tmpA[0] << 8);
					this.velX = 0;
				} else if ((this.posX + this.velX + (Actor.tmpA[2] << 8)) > this.maxX) {
					this.posX = this.maxX - (Actor.tmpA[2] << 8);
					this.velX = 0;
				}
				this.posY = this.actionY;

				if (this.frameId == AnimationTable.frameGroups[19][0]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[19][2]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[19][2]) {
					if (!KeyInput.isPressed(this.getInputMask(true)) && !KeyInput.isHeld(this.getInputMask(true))) {
						if (!KeyInput.isPressed(this.getInputMask(false)) && !KeyInput.isHeld(this.getInputMask(false))) {
							if (KeyInput.isPressed(16384)) {
								this.setAnim(AnimationTable.frameGroups[19][4]);
								break;
							}
							// actionQueued is cleared at the end of every tick, so the object
							// offering this action must queue it each tick; once it stops, or key
							// 2 is pressed, the player falls.
							if (!KeyInput.isPressed(2) && this.actionQueued) {
								break;
							}
							this.setState(6);
							this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
							break;
						}
						this.turnAround();
						this.setAnim(AnimationTable.frameGroups[19][1]);
						break;
					}
					this.setAnim(AnimationTable.frameGroups[19][1]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[19][1]) {
					if (!KeyInput.isHeld(this.getInputMask(true)) && !KeyInput.isHeld(this.getInputMask(false))) {
						this.setAnim(AnimationTable.frameGroups[19][2]);
						break;
					}
					if (KeyInput.isPressed(16384)) {
						this.setAnim(AnimationTable.frameGroups[19][4]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[19][4]) {
					this.grabTargets();
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[19][2]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[19][3] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[19][2]);
				}
				break;
			case 20: {
				// The attack box is checked every tick of state 20; key 1 jumps off with [5][1].
				this.grabTargets();
				if (KeyInput.isPressed(1)) {
					this.setState(5);
					this.playAnim(AnimationTable.frameGroups[5][1], 0, 1);
					this.addFlags(1107296256);
					break;
				}
				// State 20 lasts while blocked is clear and actionType is not 4. actionType
				// keeps its last value, since only actionQueued is reset each tick.
				if (!this.blocked && this.actionType != 4) {
					break;
				}
				this.setState(6);
				this.playAnim(AnimationTable.frameGroups[6][0], 8, 3);
				break;
			}
			case 23: {
				// With a spawn request, key 1 moves to Actor.spawnX/spawnY in state 12; the
				// animation checks below still run this tick.
				if ((this.spawnRequested) && ((KeyInput.isPressed(1)) || (KeyInput.isHeld(1)))) {
					this.posX = Actor.spawnX;
					this.posY = Actor.spawnY;
					this.setState(12);
					this.setAnim(AnimationTable.frameGroups[12][0]);
					this.addFlags(1107296256);
				}
				if ((this.frameId == AnimationTable.frameGroups[23][0]) && (this.testFlag(1140850688))) {
					this.setAnim(AnimationTable.frameGroups[23][1]);
				}
				if (this.frameId == AnimationTable.frameGroups[23][1]) {
					if (KeyInput.isPressed(1)) {
						this.setAnim(AnimationTable.frameGroups[23][2]);
					}
					if (KeyInput.isPressed(2)) {
						this.setAnim(AnimationTable.frameGroups[23][3]);
					}
					break;
				}
				// While key 1 holds [23][2], vertical speed is zeroed whenever the bottom tmpA[3]
				// of hitbox 1 is negative.
				if (this.frameId == AnimationTable.frameGroups[23][2]) {
					if (!KeyInput.isHeld(1)) {
						this.setAnim(AnimationTable.frameGroups[23][1]);
						break;
					}
					this.getHitBox(1, Actor.tmpA);
					if (Actor.tmpA[3] < 0) {
						this.velY = 0;
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[23][3]) {
					if (!KeyInput.isHeld(2)) {
						this.setAnim(AnimationTable.frameGroups[23][1]);
					}
					this.getHitBox(1, Actor.tmpA);
					// On [23][3], a positive hitbox 1 bottom ends the state in a fall.
					if (Actor.tmpA[3] > 0) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
					}
				}
				break;
			}
			// The opening check returns to rest frame [24][0] once a push, shorten or lengthen
			// animation has its flag set and its key (4 for [24][1], 8 for [24][2], 2 for [24][4],
			// 1 for [24][3]) is no longer held.
			case 24: {
				// Swinging around anchorX/anchorY.
				if (this.testFlag(1140850688) && ((this.frameId == AnimationTable.frameGroups[24][1] && !KeyInput.isHeld(4))
						|| (this.frameId == AnimationTable.frameGroups[24][2] && !KeyInput.isHeld(8))
						|| (this.frameId == AnimationTable.frameGroups[24][4] && !KeyInput.isHeld(2))
						|| (this.frameId == AnimationTable.frameGroups[24][3] && !KeyInput.isHeld(1)))) {
					this.setAnim(AnimationTable.frameGroups[24][0]);
				}
				if (KeyInput.isPressed(16384)) {
					// Key 16384 lets go; this exit and the over-length exit both set attribute bit
					// 24 and clear bit 5 again.
					this.setState(5);
					this.playAnim(AnimationTable.frameGroups[5][1], 0, 1);
					this.addFlags(1107296256);
					this.attributes |= 0x1000000;
					this.attributes &= ~0x20;
					break;
				}
				if (this.charging && (KeyInput.isPressed(1) || KeyInput.isHeld(1))) {
					// Key 1 shortens the radius by 2 per tick down to 5; key 2 lengthens it by 5
					// per tick, and reaching chargeMax drops the player. Example: chargeLevel 20
					// and chargeMax 30 with key 2 held give 25, then 30 and a fall.
					this.chargeLevel -= 2;
					if (this.chargeLevel < 5) {
						this.chargeLevel = 5;
					}
					if (this.frameId != AnimationTable.frameGroups[24][3]) {
						this.setAnim(AnimationTable.frameGroups[24][3]);
						this.clearFlags(1107296256);
					}
				}
				if (this.charging && (KeyInput.isPressed(2) || KeyInput.isHeld(2))) {
					this.chargeLevel += 5;
					if (this.frameId != AnimationTable.frameGroups[24][4]) {
						this.setAnim(AnimationTable.frameGroups[24][4]);
						this.clearFlags(1107296256);
					}
					if (this.chargeLevel >= this.chargeMax) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 3);
						this.attributes |= 0x1000000;
						this.attributes &= ~0x20;
						break;
					}
				}
				// Key 4 pushes once per swing: from rest it starts at speed 8 with swingLeftward
				// set; a speed at or below 0 grows by half its size (-6 becomes -9); a positive
				// speed gains 4. leftSwingReady stays false until updateSwing sees a reversal or
				// rest.
				if (KeyInput.isHeld(4) && this.leftSwingReady) {
					if (this.frameId != AnimationTable.frameGroups[24][1]) {
						this.setAnim(AnimationTable.frameGroups[24][1]);
						this.addFlags(1107296256);
					}
					if (this.swingStarting) {
						this.swingVelocity = 8;
						this.swingStarting = false;
						this.swingLeftward = true;
						this.swingReversed = false;
						this.swingStep = -this.swingAccel;
					} else if (this.swingVelocity <= 0) {
						this.swingVelocity -= Math.abs(this.swingVelocity / 2);
					} else {
						this.swingVelocity += 4;
					}
					this.leftSwingReady = false;
				}
				// Key 8 mirrors key 4: from rest speed -8, a speed at or above 0 grows by half (6
				// becomes 9), a negative one loses 4.
				if (KeyInput.isHeld(8) && this.rightSwingReady) {
					if (this.frameId != AnimationTable.frameGroups[24][2]) {
						this.setAnim(AnimationTable.frameGroups[24][2]);
						this.addFlags(1107296256);
					}
					if (this.swingStarting) {
						this.swingVelocity = -8;
						this.swingStarting = false;
						this.swingLeftward = false;
						this.swingReversed = false;
						this.swingStep = this.swingAccel;
					} else if (this.swingVelocity >= 0) {
						this.swingVelocity += Math.abs(this.swingVelocity / 2);
					} else {
						this.swingVelocity -= 4;
					}
					this.rightSwingReady = false;
				}
				this.updateSwing();
				// Position is rebuilt each tick from swingAngle and a radius of chargeLevel
				// pixels, so the swing never drifts from the anchor.
				int swingX = MathUtil.cosScaled(this.chargeLevel << 8, this.swingAngle);
				int swingY = MathUtil.sinScaled(this.chargeLevel << 8, this.swingAngle);
				this.posX = this.anchorX + swingX;
				this.posY = this.anchorY + swingY;
				break;
			}
			case 26: {
				// Pushing or pulling pushPullObj.
				if (!this.onGround) {
					this.setState(6);
					this.setAnim(AnimationTable.frameGroups[6][0]);
					break;
				}
				// On the grip frame [26][1] with no horizontal key, key 16384 or 2 lets go and
				// stops the object; key 1 may climb onto it.
				if (this.frameId == AnimationTable.frameGroups[26][1]) {
					if (!KeyInput.isHeld(4) && !KeyInput.isHeld(8)) {
						if (!KeyInput.isPressed(16384) && !KeyInput.isPressed(2)) {
							if (KeyInput.isHeld(1) && this.canClimbBox()) {
								this.posX = Actor.ledgeX;
								this.posY = Actor.ledgeY;
								this.setState(27);
								this.addFlags(1107296256);
								this.setAnim(AnimationTable.frameGroups[27][0]);
							}
							break;
						}
						this.pushPullObj.velX = 0;
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
						break;
					}
					boolean holdingLeft;
					// && binds tighter than ||. [26][2] is chosen when the held key points toward
					// the object: key 4 with it at a smaller posX, or key 8 with it at a larger
					// posX; otherwise [26][3] plays if canPush() allows. followBox() then keeps
					// the player against it.
					if ((holdingLeft = KeyInput.isHeld(4)) && this.posX > this.pushPullObj.posX || !holdingLeft && this.posX < this.pushPullObj.posX) {
						this.setAnim(AnimationTable.frameGroups[26][2]);
					} else {
						if (!this.canPush()) {
							break;
						}
						this.setAnim(AnimationTable.frameGroups[26][3]);
					}
					this.followBox();
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[26][0]) {
					if (!KeyInput.isHeld(4) && !KeyInput.isHeld(8)) {
						if (KeyInput.isHeld(1) && this.canClimbBox()) {
							this.posX = Actor.ledgeX;
							this.posY = Actor.ledgeY;
							this.setState(27);
							this.addFlags(1107296256);
							this.setAnim(AnimationTable.frameGroups[27][0]);
						}
						break;
					}
					boolean holdingLeft;
					if ((holdingLeft = KeyInput.isHeld(4)) && this.posX > this.pushPullObj.posX || !holdingLeft && this.posX < this.pushPullObj.posX) {
						this.setAnim(AnimationTable.frameGroups[26][2]);
					} else {
						if (!this.canPush()) {
							break;
						}
						this.setAnim(AnimationTable.frameGroups[26][3]);
					}
					this.followBox();
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[26][2]) {
					this.followBox();
					if (this.pushPullObj != null) {
						// Motion [26][2] ends in standing when velX is 0 or the key matching
						// facing is released.
						if ((this.velX == 0) || ((this.frameId == AnimationTable.frameGroups[26][2]) && (((this.facing() == -1) && (!KeyInput.isHeld(4))) || ((this.facing() == 1) && (!KeyInput.isHeld(8)))))) {
							this.setState(0);
							this.setAnim(AnimationTable.frameGroups[0][0]);
							this.pushPullObj.velX = 0;
						}
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[26][3]) {
					// Motion [26][3] returns to the grip frame and stops the object when the key
					// opposite facing is released or canPush() fails.
					if ((this.frameId == AnimationTable.frameGroups[26][3]) && (((this.facing() == 1) && (!KeyInput.isHeld(4))) || ((this.facing() == -1) && (!KeyInput.isHeld(8))) || (!this.canPush()))) {
						this.setAnim(AnimationTable.frameGroups[26][1]);
						this.pushPullObj.velX = 0;
					}
				}
				break;
			}
			case 27: {
				// After the climb animation ends, motion is reset and the player stands at
				// Actor.ledgeX/ledgeY, set by canClimbBox().
				if ((this.frameId == AnimationTable.frameGroups[27][0]) && (this.testFlag(1140850688))) {
					this.clearFlags(1107296256);
					this.resetMotion();
					this.setState(0);
					this.playAnim(AnimationTable.frameGroups[0][0], 8, 3);
					this.clearFlags(1107296256);
				}
				break;
			}
			case 28:
				this.updateLadder();
				break;
			case 29: {
				this.grabTargets();
				if (this.testFlag(1140850688)) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
					this.clearFlags(1073807360);
				}
				break;
			}
			case 30: {
				// stateTicks advances a second time here, so in state 30 it counts two tickSteps
				// per tick.
				this.stateTicks += this.tickStep();
				// [30][4] is set by checkActions() when velY - gravity >= 0: a double tap of key 1
				// with room above plays [30][5] and starts the World timer, otherwise
				// World.isReady() lets go.
				if (this.frameId == AnimationTable.frameGroups[30][4]) {
					if (KeyInput.isDoubleTap(1) && !this.blockedUp) {
						this.setAnim(AnimationTable.frameGroups[30][5]);
						World.startTimer();
						this.posY = this.actionY;
						break;
					}
					if (World.isReady()) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][5]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[30][7]);
					}
					break;
				}
				// On [30][0] and [30][1], as in state 19, staying depends on the request being
				// queued again every tick, and key 2 lets go.
				if (this.frameId == AnimationTable.frameGroups[30][0]) {
					if (!KeyInput.isPressed(this.getInputMask(true)) && !KeyInput.isHeld(this.getInputMask(true))) {
						if (KeyInput.isPressed(this.getInputMask(false))) {
							this.turnAround();
							break;
						}
						if (!KeyInput.isPressed(2) && this.actionQueued) {
							break;
						}
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
						break;
					}
					this.setAnim(AnimationTable.frameGroups[30][1]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][1]) {
					if (!this.actionQueued) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
						break;
					}
					if (!KeyInput.isHeld(this.getInputMask(true))) {
						this.setAnim(AnimationTable.frameGroups[30][0]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][6]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[30][7]);
					}
					break;
				}
				// [30][7], the frame used when entering from standing: forward moves with [30][8],
				// key 2 drops to [30][9] one pixel under actionY, key 1 jumps.
				if (this.frameId == AnimationTable.frameGroups[30][7]) {
					if (!KeyInput.isPressed(this.getInputMask(true)) && !KeyInput.isHeld(this.getInputMask(true))) {
						if (KeyInput.isPressed(this.getInputMask(false))) {
							this.turnAround();
							break;
						}
						if (!KeyInput.isPressed(2) && !KeyInput.isHeld(2)) {
							if (KeyInput.isPressed(1)) {
								this.setState(5);
								this.setAnim(AnimationTable.frameGroups[5][0]);
								this.addFlags(1107296256);
							}
							break;
						}
						this.setAnim(AnimationTable.frameGroups[30][9]);
						this.posY = this.actionY + 256;
						break;
					}
					this.setAnim(AnimationTable.frameGroups[30][8]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][8]) {
					// Touching ground while on [30][8] turns into a walk.
					if (this.onGround) {
						this.setState(1);
						this.setAnim(AnimationTable.frameGroups[1][0]);
						this.clearFlags(1107296256);
						break;
					}
					if (!this.actionQueued) {
						this.setState(6);
						this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
						break;
					}
					if (!KeyInput.isHeld(this.getInputMask(true))) {
						this.setAnim(AnimationTable.frameGroups[30][7]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][2]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[30][7]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][9]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[30][0]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][10]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[30][7]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[30][3] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[30][0]);
				}
				break;
			}
			case 34: {
				if (this.frameId == AnimationTable.frameGroups[34][0] && this.testFlag(1140850688)) {
					this.setAnim(AnimationTable.frameGroups[34][1]);
				}
				if (!this.onGround) {
					this.setState(6);
					this.setAnim(AnimationTable.frameGroups[6][0]);
					break;
				}
				// With no backward key: key 1 stands, and a forward key walks unless blocked.
				if (!KeyInput.isPressed(this.getInputMask(false)) && !KeyInput.isHeld(this.getInputMask(false))) {
					if (KeyInput.isPressed(1)) {
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
						break;
					}
					if (!KeyInput.isHeld(this.getInputMask(true)) && !KeyInput.isPressed(this.getInputMask(true)) || this.blocked) {
						break;
					}
					this.setState(1);
					this.setAnim(AnimationTable.frameGroups[1][0]);
					this.clearFlags(1107296256);
					break;
				}
				this.turnAround();
				break;
			}
			case 36: {
				// Set on every tick in this state; damage() refuses hits while it is set.
				this.inAttackLock = true;
				if (this.frameId == AnimationTable.frameGroups[36][0]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[36][1]);
					}
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[36][1]) {
					// On [36][1], key 2 pressed or held plays [36][3], which ends in standing;
					// otherwise [36][1] stays.
					if (!KeyInput.isPressed(2) && !KeyInput.isHeld(2)) {
						if (KeyInput.isPressed(16384)) {
						}
						break;
					}
					this.setAnim(AnimationTable.frameGroups[36][3]);
					break;
				}
				if (this.frameId == AnimationTable.frameGroups[36][2]) {
					if (this.testFlag(1140850688)) {
						this.setAnim(AnimationTable.frameGroups[36][1]);
					}
					break;
				}
				if ((this.frameId == AnimationTable.frameGroups[36][3]) && (this.testFlag(1140850688))) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			}
			case 37:
				this.updateAttack();
				break;
			case 38:
				this.updateCrawlAttack();
				break;
			case 39:
				this.updateAttackCombo();
				break;
			case 40:
				this.updateCrawlCombo();
				break;
			case 45: {
				if ((this.frameId == AnimationTable.frameGroups[45][0]) && (this.testFlag(1140850688))) {
					this.setAnim(AnimationTable.frameGroups[45][1]);
				}
				// When World.phase is 30 the player moves to 0,0 with [45][2], the camera is
				// updated at once and World pause is lifted; [45][2] ends in standing.
				if (World.phase == 30) {
					this.setAnim(AnimationTable.frameGroups[45][2]);
					this.posX = 0;
					this.posY = 0;
					this.refresh();
					this.updateCamera();
					World.setPaused(false);
				}
				if ((this.frameId == AnimationTable.frameGroups[45][2]) && (this.testFlag(1140850688))) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			}
			case 46:
				if ((this.frameId == AnimationTable.frameGroups[46][0]) && (this.testFlag(1140850688))) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 47:
				this.updateSwitchWeapon();
				break;
			case 48:
				this.checkFall();
				if (this.testFlag(1140850688)) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
				}
				break;
			case 49:
				updateThrow();
				break;
			case 50:
				updateRecover();
				break;
			default:
				break;
		}
		// Requests from other objects last for one tick only.
		this.actionQueued = false;
		this.pendingAction = false;
		this.actedThisFrame = false;
	}

	public final boolean damage(int hitDamage) {
		// Refuses the hit, returning false, during hitCooldown, once health is at or below 0,
		// while inAttackLock is set, or in state 48. Otherwise health drops at once and the flag
		// read by the next tick() is set; for example stats[0] 10 and a hit of 4 leave 6 and most
		// states then enter state 10.
		if (this.hitCooldown > 0 || this.stats[0] <= 0 || this.inAttackLock || this.state == 48) {
			return false;
		}
		this.stats[0] -= hitDamage;
		this.addFlags(1074790400);
		return true;
	}

	public final boolean onRemoved(int index) {
		// After the base removal, any object World.player is pushing or pulling is released with
		// velX 0; the method returns true.
		super.onRemoved(index);
		if (World.player.pushPullObj != null) {
			World.player.handlePushPull(2, World.player.pushPullObj);
		}
		return true;
	}

	//=========================================================================
	// Small helper methods — extracted handler sub-sections
	//=========================================================================

	// Grabs the hook point (targetMode 0) or every grabbable actor touched by the attack box.
	private void grabTargets() {
		// Hitbox 2 with zero width or zero height means no attack box this frame, and
		// isHitActive() must also hold before anything is hit.
		getHitBox(2, Actor.tmpA);
		if ((Actor.tmpA[0] != Actor.tmpA[2]) && (Actor.tmpA[1] != Actor.tmpA[3])) {
			if (!this.isHitActive()) {
				return;
			}

			if (Player.targetMode == 0) {
				// Flag -2147483647 picks hookRight when set and hookLeft when clear; getInputMask
				// and draw use the same flag bit.
				Actor nextHook = (this.testFlag(-2147483647) ? this.hookRight : this.hookLeft);
				if (this.canHit(nextHook)) {
					nextHook.addFlags(1082130432);
					this.hitTarget(nextHook);
					this.onHitLanded();
					return;
				}
			} else {
				// Walks World's actor list through nextActor until -1. Each live actor whose kind
				// has bit 0 in World.flagsTable and which carries flag -2147483640 is hit when
				// canHit agrees, so one call can hit several actors; each hit sets the flag
				// 1073807360 that playCombo needs.
				for (int index = World.firstActor; index != -1; index = World.nextActor[index]) {
					Actor hookTarget = World.actors[index];
					if (((World.flagsTable[hookTarget.kind] & 1) != 0) && (hookTarget.stats[0] > 0) && (hookTarget.testFlag(-2147483640)) && (this.canHit(hookTarget))) {
						this.addFlags(1073807360);
						hookTarget.addFlags(1082130432);
						this.hitTarget(hookTarget);
						this.onHitLanded();
					}
				}
			}
		}
	}

	/**
	 * Advances the swing by one tick: reversal and rest checks first, then swingStep is added to
	 * swingVelocity, the speed is clamped to ±maxSwingSpeed and swingAngle moves by it within
	 * 0..128. Example after setState(24) facing -1: speed 8 at angle 64 flips swingStep to -2,
	 * then speeds 6, 4, 2, 0 carry the angle to 70, 74, 76, 76, and the next tick reverses at
	 * speed 0 and swings back toward 64.
	 */
	public final void updateSwing() {
		if (World.isFrozen()) {
			return;
		}
		if (this.swingStarting) {
			return;
		}
		// Check for direction reversal
		if (((!this.swingLeftward) && (this.swingVelocity >= 0)) || ((this.swingLeftward) && (this.swingVelocity <= 0))) {
			// The speed has reached zero against the current direction: direction flips, speed
			// restarts at 0, and both push keys become ready again.
			this.swingLeftward = !this.swingLeftward;
			this.swingVelocity = 0;
			this.swingReversed = true;
			this.rightSwingReady = true;
			this.leftSwingReady = true;
		} else if (((this.swingLeftward) && (this.swingAngle >= 64) || (!this.swingLeftward) && (this.swingAngle <= 64))) {
			// Past center: come to rest if slow enough, else swing back
			if (this.swingReversed) {
				// Back at 64 after a reversal: a speed above 2 keeps swinging with the step sign
				// flipped so it brakes the other side; otherwise the swing comes to rest, posX
				// returns to anchorX in state 24, and both push keys are ready.
				if (Math.abs(this.swingVelocity) > 2) {
					this.swingStep = -this.swingStep;
					this.swingReversed = false;
					this.swingAngle = 64;
				} else {
					this.swingStarting = true;
					this.swingVelocity = 0;
					if (this.state == 24) {
						this.posX = this.anchorX;
					}
					this.rightSwingReady = true;
					this.leftSwingReady = true;
					return;
				}
			}
		}

		this.swingVelocity += this.swingStep;
		// Clamp swing speed
		if (Math.abs(this.swingVelocity) >= this.maxSwingSpeed) {
			// Example: speed 14 plus step 2 gives 16, clamped to 15.
			this.swingVelocity = (this.swingVelocity > 0 ? this.maxSwingSpeed : -this.maxSwingSpeed);
		}

		this.swingAngle += this.swingVelocity;
		if (this.swingAngle < 0) {
			this.swingAngle = 0;
		} else if (this.swingAngle > 128) {
			this.swingAngle = 128;
		}
	}

	// Starts requested actions while in the air; returns true when one was started.
	private boolean checkActions() {
		// Requests are read only while actionQueued is set for this tick; each type is refused
		// when the previous state was that type's state and no more than three tickSteps (five for
		// type 3) have passed, so the player does not catch again what was just left.
		if (this.actionQueued) {
			if ((this.actionType == 0) && ((this.prevState != 19) || (this.stateTicks > this.tickStep() * 3))) {
				this.posY = this.actionY;
				// Type 0 snaps Y to actionY and clamps X into minX..maxX before entering state 19.
				if (this.posX < this.minX) {
					this.posX = this.minX;
				} else if (this.posX > this.maxX) {
					this.posX = this.maxX;
				}
				this.setState(19);
				this.setAnim(AnimationTable.frameGroups[19][0]);
			} else if (this.actionType == 2 && (this.prevState != 20 || stateTicks > this.tickStep() * 3)) {
				posX = this.actionX;
				this.posY = this.actionY;
				this.setDir(this.actionDir);
				this.setState(20);
				this.setAnim(AnimationTable.frameGroups[20][0]);
			} else if (this.actionType == 1 && (this.prevState != 18 || this.stateTicks > this.tickStep() * 3)) {
				posX = this.actionX;
				this.setState(18);
				this.playAnim(AnimationTable.frameGroups[18][1], -1, 1);
				// Type 1 pins X to actionX and raises Y to at least minY after entering state 18.
				if (this.posY < this.minY) {
					this.posY = this.minY;
				}
			} else if (this.actionType == 3 && (this.prevState != 30 || stateTicks > this.tickStep() * 5)) {
				this.posY = this.actionY + 256;
				this.setState(30);
				if (this.posX < this.minX) {
					this.posX = this.minX;
				} else if (this.posX > this.maxX) {
					this.posX = this.maxX;
				}
				// Falling (velY at least gravity) uses frame [30][4] with an effect 30 pixels left
				// of the player's X; rising uses [30][0].
				if (this.velY - this.gravity >= 0) {
					this.setAnim(AnimationTable.frameGroups[30][4]);
					World.spawnEffect(false, (this.posX >> 8) - 30, this.posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
				} else {
					this.setAnim(AnimationTable.frameGroups[30][0]);
				}
			}
			// Returns true whenever a request was queued, including when its guard kept the
			// current state, so the caller skips its jump or fall logic that tick.
			this.clearFlags(1107296256);
			return true;
		}
		if ((this.pendingAction) && ((this.prevState != 24) || (this.stateTicks > this.tickStep() * 5))) {
			// A swing request enters state 24 unless the swing was just left; setState(24) then
			// places the player below the anchor.
			this.playAnim(AnimationTable.frameGroups[24][0], -1, 1);
			this.setState(24);
			this.clearFlags(1107296256);
			return true;
		}
		if ((this.spawnRequested) && ((this.prevState != 13) || (this.stateTicks > this.tickStep() * 5))) {
			this.posX = Actor.spawnX;
			this.posY = Actor.spawnY;

			// In frames [5][6] and [5][7] only the animation changes, to [13][1] or [13][0] if
			// refused, and the state stays; elsewhere state 13 starts.
			if ((this.frameId != AnimationTable.frameGroups[5][7]) && (this.frameId != AnimationTable.frameGroups[5][6])) {
				this.setState(13);
				this.setAnim(AnimationTable.frameGroups[13][0]);
			} else if (!this.setAnim(AnimationTable.frameGroups[13][1])) {
				this.setAnim(AnimationTable.frameGroups[13][0]);
			}
			return true;
		}
		if ((this.canDrop) && (this.state != 28)) {
			this.setState(28);
			this.addFlags(1342177280);
			// params[0] = 1 makes updateLadder pass its testFlag(1140850688) gate on the first
			// tick.
			this.params[0] = 1;
			this.setAnim(AnimationTable.frameGroups[28][0]);
			// The player is placed at spawnX and one box height (bounds[3] - bounds[1] pixels)
			// above spawnY.
			this.posX = Actor.spawnX;
			this.posY = Actor.spawnY - (this.bounds[3] - this.bounds[1] << 8);
			return true;
		}
		// Stop rising when blocked above.
		if ((this.blockedUp) && (this.velY < 0)) {
			this.velY = 0;
		}
		return false;
	}

	// State 28 handler.
	private void updateLadder() {
		// Only [28][0] reads movement keys; the other frames of group 28 and [5][4] each run their
		// own ending below.
		if (this.frameId == AnimationTable.frameGroups[28][0]) {
			// Non-short-circuit | evaluates both KeyInput calls; a key counts when held or
			// pressed.
			boolean upKey = KeyInput.isHeld(1) | KeyInput.isPressed(1);
			boolean downKey = KeyInput.isHeld(2) | KeyInput.isPressed(2);
			boolean leftKey = KeyInput.isHeld(4) | KeyInput.isPressed(4);
			boolean rightKey = KeyInput.isHeld(8) | KeyInput.isPressed(8);

			// Rising with no ladder left (canDrop false) and nothing above: posY is set to the
			// last pixel row of the 16-pixel tile holding the hitbox top, and [28][2] plays.
			// Example: top 37 gives 37 / 16 = 2, (2 << 4) + 15 = 47, posY = 47 << 8.
			if (this.velY < 0 && (!this.canDrop) && (!this.blockedUp)) {
				this.getHitBox(1, Actor.tmpA);
				this.posY = (Actor.tmpA[1] / 16 << 4) + 16 - 1 << 8;
				this.clearFlags(1241513984);
				this.setAnim(AnimationTable.frameGroups[28][2]);
				return;
			}
			// Descending onto ground acts like key 2 and sets flag 1140850688 so the step logic
			// runs this tick; descending with no ladder below falls.
			if (this.velY > 0 && this.onGround) {
				downKey = true;
				this.addFlags(1140850688);
			} else if (this.velY > 0 && (!this.canDrop)) {
				this.setState(6);
				this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
			}
			this.clearFlags(1342177280);
			// A double tap of key 2 plays [28][4], which keeps checking the attack box and stops
			// on ground.
			if (KeyInput.isDoubleTap(2)) {
				this.clearFlags(1509949440);
				this.setAnim(AnimationTable.frameGroups[28][4]);
				return;
			}
			if (KeyInput.isPressed(16384)) {
				this.getBounds(1, Actor.tmpA);
				Actor target;
				if ((target = this.findActorAt(-1, 1, 20, 0, -1)) != null && target.stats[0] > 0) {
					this.setAnim(AnimationTable.frameGroups[28][3]);
				}
			}
			// params[0] == 1, set when the ladder is entered or re-entered, forces one step
			// without waiting.
			if (this.params[0] == 1) {
				this.addFlags(1140850688);
				this.params[0] = 0;
			}
			// Otherwise movement is decided only once flag 1140850688 is set, so each climbing
			// step waits for the previous one.
			if (!this.testFlag(1140850688)) {
				return;
			}
			if (((upKey) && (this.velY <= 0)) || ((downKey) && (this.velY >= 0))) {
				if (!upKey || !this.blockedUp) {
					// Flag 1207959552 is cleared on frameIndex 0 and set otherwise; the [28][1]
					// and [28][2] endings use it to choose between standing and stepping back onto
					// the ladder. velY becomes ±1024.
					if (this.frameIndex == 0) {
						this.addFlags(1107296256);
						this.clearFlags(1207959552);
						this.setAnim(AnimationTable.frameGroups[28][0]);
					} else {
						this.addFlags(1107296256);
						this.addFlags(1207959552);
						this.setAnim(AnimationTable.frameGroups[28][0]);
					}
					this.velY = upKey ? -1024 : 1024;
				}
				// Key 2 on ground snaps posY to the last pixel row of the tile holding the hitbox
				// bottom, then [28][1] ends the climb.
				if (downKey) {
					if (this.onGround) {
						this.getHitBox(1, Actor.tmpA);
						this.posY = (Actor.tmpA[3] / 16 << 4) + 16 - 1 << 8;
						this.clearFlags(1241513984);
						this.addFlags(1107296256);
						this.setAnim(AnimationTable.frameGroups[28][1]);
						return;
					}
				} else if ((upKey) && (!this.canDrop) && (!this.blockedUp)) {
					this.getHitBox(1, Actor.tmpA);
					this.posY = (Actor.tmpA[1] / 16 << 4) + 16 - 1 << 8;
					this.clearFlags(1241513984);
					this.setAnim(AnimationTable.frameGroups[28][2]);
					return;
				}
			} else {
				// With no vertical key, a side key jumps off via [28][5] facing that side; no key
				// at all stops with velY 0 and spawnSlot -1.
				if ((leftKey) || (rightKey)) {
					if (leftKey) {
						this.setDir(-1);
						this.clearFlags(1509949440);
						this.setAnim(AnimationTable.frameGroups[28][5]);
						return;
					}
					this.clearFlags(1509949440);
					this.setDir(1);
					this.setAnim(AnimationTable.frameGroups[28][5]);
					return;
				}
				this.spawnSlot = -1;
				this.velY = 0;
			}
			return;
		} else if (this.frameId == AnimationTable.frameGroups[28][1]) {
			// When [28][1] ends: without flag 1207959552 the player stands; with it the player
			// goes back onto the ladder bounds[3] + 1 pixels higher and params[0] forces the next
			// step.
			if (this.testFlag(1140850688)) {
				this.clearFlags(1107296256);
				if (!this.testFlag(1207959552)) {
					this.setState(0);
					this.setAnim(AnimationTable.frameGroups[0][0]);
					return;
				}
				this.clearFlags(1207959552);
				this.addFlags(1342177280);
				this.setAnim(AnimationTable.frameGroups[28][0]);
				this.posY -= this.bounds[3] + 1 << 8;
				this.params[0] = 1;
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[28][2]) {
			// [28][2] returns to climbing once finished when flag 1207959552 is set, and stands
			// otherwise.
			if (this.testFlag(1207959552)) {
				if (this.testFlag(1140850688)) {
					this.addFlags(1342177280);
					this.params[0] = 1;
					this.setAnim(AnimationTable.frameGroups[28][0]);
					return;
				}
			} else if (this.testFlag(1140850688)) {
				this.setState(0);
				this.setAnim(AnimationTable.frameGroups[0][0]);
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[28][4]) {
			grabTargets();
			// Drops into a fall if the ladder ends in the air; on ground it snaps the bottom to
			// its tile and stands.
			if (this.velY > 0 && (!this.canDrop)) {
				this.setState(6);
				this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
			}
			if (this.onGround) {
				this.getHitBox(1, Actor.tmpA);
				this.posY = (Actor.tmpA[3] / 16 << 4) + 16 - 1 << 8;
				this.setState(0);
				this.setAnim(AnimationTable.frameGroups[0][0]);
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[28][5]) {
			// Requests may be caught during the jump-off; when it ends the player moves down
			// bounds[3] pixels, stateStartY restarts there for fall distance, and [5][4] plays
			// while still in state 28.
			checkActions();
			if (this.testFlag(1140850688)) {
				this.posY += this.bounds[3] << 8;
				this.stateStartY = this.posY;
				this.addFlags(1107296256);
				this.setAnim(AnimationTable.frameGroups[5][4]);
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[5][4]) {
			// [5][4] in state 28 falls once its flag is set; on ground it lands into state 7, and
			// canDrop then re-grabs a ladder, overriding the landing.
			checkActions();
			if (this.testFlag(1140850688)) {
				this.setState(6);
				this.clearFlags(1090519040);
				this.playAnim(AnimationTable.frameGroups[6][0], -1, 1);
				return;
			}
			if (this.onGround) {
				this.clearFlags(1107296256);
				this.setState(7);
				this.setAnim(AnimationTable.frameGroups[7][0]);
			}
			if (this.canDrop) {
				this.setState(28);
				this.addFlags(1342177280);
				this.params[0] = 1;
				this.setAnim(AnimationTable.frameGroups[28][0]);
				this.posX = Actor.spawnX;
				this.posY = Actor.spawnY - (this.bounds[3] - this.bounds[1] << 8);
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[28][6]) {
			if (this.testFlag(1140850688)) {
				this.setAnim(AnimationTable.frameGroups[28][0]);
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[28][3]) {
			grabTargets();
			if (this.testFlag(1140850688)) {
				this.setAnim(AnimationTable.frameGroups[28][0]);
			}
		}
	}

	public final void draw(Graphics graphics) {
		// A negative spriteIndex hides the player. Screen coordinates are world pixels (posX >> 8)
		// minus the World scroll; flag -2147483647 is passed to the sprite, and drawExtras gets
		// the same position.
		if (this.spriteIndex < 0) {
			return;
		}

		SpriteSet sprite = World.sprites[this.spriteIndex];

		int screenX = (this.posX >> 8) - World.scrollX;
		int screenY = (this.posY >> 8) - World.scrollY;
		sprite.draw(graphics, this.frameId, this.frameIndex, screenX, screenY, this.testFlag(-2147483647), null);
		drawExtras(graphics, (this.posX >> 8) - World.scrollX, (this.posY >> 8) - World.scrollY);
	}

	// Key code of the forward (true) or backward (false) direction.
	private int getInputMask(boolean forward) {
		// Example: forward with the flag clear gives true ^ false = true, key 8; with the flag set
		// it gives key 4; backward gives the other key.
		return (forward ^ this.testFlag(-2147483647) ? 8 : 4);
	}

	// Keeps the player next to the pushed box; releases it when that is not possible.
	private void followBox() {
		if (this.pushPullObj == null) {
			unnamed.Debug.assertTrue(false, "m_pushPullObj is null(in followBox())");
			return;
		}

		// Copying velX makes the object move with the player.
		this.pushPullObj.velX = this.velX;
		this.pushPullObj.getBounds(1, Actor.tmpA);
		this.getBounds(1, Actor.tmpB);
		// With flag -2147483647 set, the player's left box edge tmpB[0] is put on the object's
		// right edge tmpA[2]; otherwise the player's right edge goes on its left edge. When
		// blocked during a motion frame the object is released instead.
		if (this.testFlag(-2147483647)) {
			if (!this.blocked || (this.frameId == AnimationTable.frameGroups[26][1]) || (this.frameId == AnimationTable.frameGroups[26][0])) {
				this.posX = this.pushPullObj.posX + (Actor.tmpA[2] - Actor.tmpB[0] << 8);
				return;
			}
		} else if (!this.blocked || (this.frameId == AnimationTable.frameGroups[26][1]) || (this.frameId == AnimationTable.frameGroups[26][0])) {
			this.posX = this.pushPullObj.posX + (Actor.tmpA[0] - Actor.tmpB[2] << 8);
			return;
		}
		this.handlePushPull(2, this.pushPullObj);
	}

	private boolean canPush() {
		// Pushing is allowed only while blockedRight is clear, whichever way the player faces.
		return !this.blockedRight;
	}

	// Checks whether the player can climb onto pushPullObj; stores the target in ledgeX/ledgeY.
	private boolean canClimbBox() {
		// frontColumn is the tile 15 pixels past the player's front edge, and column steps one
		// tile back toward the player. Rows from topRow minus the player's height in tiles down to
		// bottomRow are scanned, and tile 10 in any of them prevents the climb. Example: posY 100
		// px, bounds[1] -32, bounds[3] 0 give topRow 4, bottomRow 6, rows 2 to 6.
		int frontColumn = ((this.posX >> 8) + (this.facing() == -1 ? this.bounds[0] - 15 : this.bounds[2] + 15)) / 16;
		int column = frontColumn + (this.facing() == -1 ? 1 : -1);
		int bottomRow = ((this.posY >> 8) + this.bounds[3]) / 16;
		int topRow = ((this.posY >> 8) + this.bounds[1]) / 16;
		int row = topRow - (bottomRow - topRow);

		while (row <= bottomRow) {
			if (TileMap.tileAt(column, row) == 10) {
				return false;
			}
			++row;
		}

		// The object must allow grab type 16, stand at exactly the player's posY and lie on the
		// side the flag selects; the target is its near edge, one pixel above its top.
		if ((this.pushPullObj != null) && (this.pushPullObj.canBeGrabbed(16))) {
			this.pushPullObj.getBounds(1, Actor.tmpA);
			short[] box = Actor.tmpA;
			if (this.posY == this.pushPullObj.posY) {
				if ((this.testFlag(-2147483647)) && (this.posX > this.pushPullObj.posX)) {
					Actor.ledgeX = this.pushPullObj.posX + (box[2] << 8);
					Actor.ledgeY = this.pushPullObj.posY + (box[1] << 8) - 256;
					return true;
				}
				if ((!this.testFlag(-2147483647)) && (this.posX < this.pushPullObj.posX)) {
					Actor.ledgeX = this.pushPullObj.posX + (box[0] << 8);
					Actor.ledgeY = this.pushPullObj.posY + (box[1] << 8) - 256;
					return true;
				}
			}
		}
		return false;
	}

	private void startCombo(int mask) {
		// Opens a 10-tick window. mask -1 enables every combo; otherwise its bits choose combos, 1
		// for combo 0 and 2 for combo 1.
		this.bufferTicks = 10;
		comboIndex = -1;
		comboMask = 0;
		if (mask == -1) {
			comboMask = -1;
		} else {
			comboMask |= mask;
		}
		comboStep = 0;
	}

	private void updateCombo() {
		// Does nothing while bufferTicks is 0 or negative; playCombo() opens it again. The first
		// enabled combo whose key for comboStep is pressed becomes comboIndex, and other enabled
		// combos are dropped unless their key at this step is also pressed and keys remain.
		// Example: mask -1, step 0, key 16384 pressed: combo 0 matches and combo 1 (key 16) is
		// dropped.
		if (this.bufferTicks <= 0) {
			return;
		}
		--this.bufferTicks;
		for (int index = 0; index < Player.comboCount; ++index) {
			if ((Player.comboMask & 1 << index) != 0) {
				// Key pressed — check if it matches the next combo input.
				if (KeyInput.isPressed(Player.comboKeys[index][Player.comboStep])) {
					Player.comboIndex = index;
					System.out.println("index = " + index);
					for (int index2 = 0; index2 < Player.comboCount; ++index2) {
						if (index != index2 && (Player.comboMask & 1 << index2) != 0 && (!KeyInput.isPressed(Player.comboKeys[index2][Player.comboStep]) || Player.comboStep >= Player.comboKeys[index2].length - 1)) {
							Player.comboMask &= ~(1 << index2);
						}
					}
					// -1 closes the window until playCombo() sets 10 again, so one press is
					// matched once.
					this.bufferTicks = -1;
					return;
				}
			}
		}
	}

	private boolean playCombo() {
		// Plays comboMoves[comboIndex][comboStep] and advances the step. Steps after the first
		// need flag 1073807360, set by grabTargets() on a hit. Example: combo 0 plays 123, then
		// after a landed hit and another 16384 press within 10 ticks plays 124; step 2 reaches the
		// row length and bit 0 of comboMask is cleared.
		if (Player.comboIndex < 0) {
			return false;
		}
		if (!this.testFlag(1073807360) && Player.comboStep != 0) {
			return false;
		}

		this.setAnim(Player.comboMoves[Player.comboIndex][Player.comboStep]);
		this.bufferTicks = 10;
		if (++Player.comboStep >= Player.comboMoves[Player.comboIndex].length) {
			Player.comboMask &= ~(1 << Player.comboIndex);
		}

		// Clearing comboIndex means each matched key gives one move.
		Player.comboIndex = -1;
		return true;
	}

	// Key 16384: hook action near a hook point, otherwise fire the weapon.
	private void handleFire() {
		// A press while running goes straight to state 8 with [8][5], before any hook or weapon
		// check.
		if ((KeyInput.isPressed(16384)) && (this.state == 2)) {
			World.vibrate(6, 500);
			this.setState(8);
			this.setAnim(AnimationTable.frameGroups[8][5]);
			return;
		}

		// Holding without a new press leaves action -1 below, which does nothing.
		if (!KeyInput.isPressed(16384) && !KeyInput.isHeld(16384)) {
			return;
		}

		this.getBounds(1, Actor.tmpA);
		short[] box = Actor.tmpA;
		int action;
		if (KeyInput.isPressed(16384)) {
			// In states 4 and 38 a press is always a shot. Otherwise a hook point in range
			// (inRange margin 16) that the player faces and that does not face the player gives
			// action 2; one that faces the player gives action 1; none gives a shot.
			if ((this.state == 4) || (this.state == 38)) {
				action = 3;
			} else if (((this.hookRight != null) && (!this.hookRight.isFacing(this)) && (this.hookRight.inRange(this.posX, this.posY, box, 16)) && (this.isFacing(this.hookRight))) || ((this.hookLeft != null) && (!this.hookLeft.isFacing(this)) && (this.hookLeft.inRange(this.posX, this.posY, box, 16)) && (this.isFacing(this.hookLeft)))) {
				action = 2;
			} else if (((this.hookRight != null) && (this.hookRight.isFacing(this)) && (this.hookRight.inRange(this.posX, this.posY, box, 16)) && (this.isFacing(this.hookRight))) || ((this.hookLeft != null) && (this.hookLeft.isFacing(this)) && (this.hookLeft.inRange(this.posX, this.posY, box, 16)) && (this.isFacing(this.hookLeft)))) {
				action = 1;
			} else {
				action = 3;
			}
		} else {
			action = -1;
		}

		if (action == 1) {
			// startCombo(1) enables combo 0, whose first key 16384 was just pressed, so animation
			// 123 starts at once.
			this.setState(8);
			this.startCombo(1);
			this.updateCombo();
			this.playCombo();
		} else if (action == 2) {
			this.setState(9);
			this.setAnim(AnimationTable.frameGroups[9][0]);
		} else if (action == 3) {
			// The weapon row is column 2 of the player's StateTable row minus 1; its cells 4 and 5
			// are the standing and crouching fire animations. A shot needs ammo in reserve
			// (stats[4]) or loaded (stats[5]), and lastHitTime starts the refire interval.
			int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
			short standAnim = StateTable.cells[weaponRow][4];
			short crawlAnim = StateTable.cells[weaponRow][5];
			if ((this.stats[7] >= 0) && ((this.stats[4] > 0) || (this.stats[5] > 0))) {
				if ((this.state == 0) || (this.state == 2)) {
					this.setState(37);
					this.addFlags(1107296256);
					this.setAnim(standAnim);
					Player.lastHitTime = World.time;
				} else if (this.state == 4) {
					this.setState(38);
					this.addFlags(1107296256);
					this.setAnim(crawlAnim);
					Player.lastHitTime = World.time;
				}
			}
		}
	}

	// State 49: spawns an actor of type 22 in front of the player while the attack is active.
	private void updateThrow() {
		// While the attack is active, actor type 22 spawns at the centre of hitbox 2: (a + b) << 7
		// is the average in 256 units, so edges 10 and 30 give 40 << 7 = 5120, 20 pixels.
		if (this.isHitActive()) {
			getHitBox(2, Actor.tmpA);
			int centerX = Actor.tmpA[0] + Actor.tmpA[2] << 7;
			Actor thrown;
			(thrown = Actor.spawn(22, 2, centerX, Actor.tmpA[1] + Actor.tmpA[3] << 7, this.testFlag(-2147483647))).getHitBox(1, Actor.tmpB);
			// The spawned actor is then moved half its own width against the player's facing.
			thrown.posX = centerX - (this.facing() * Math.abs(Actor.tmpB[0] - Actor.tmpB[2]) << 7);
			thrown.applyVelocity();
		}
		if (this.testFlag(1140850688)) {
			this.setState(0);
			this.setAnim(AnimationTable.frameGroups[0][0]);
		}
	}

	private void updateRecover() {
		if (this.testFlag(1140850688)) {
			this.setState(0);
			this.setAnim(AnimationTable.frameGroups[0][0]);
		}
	}

	final void endAttack() {
		// Leaves an attack, run or crouch for the matching rest. After snapTo on hitbox 1, no room
		// above keeps the player low: state 4 with stateTicks 5, or crawling fire if already in
		// 38. With room, run 2 stops in 3, crawling fire 38 or 40 rises into standing fire 37 via
		// [0][2], and any other state stands with [0][2], which state 0 and updateAttack advance
		// once it ends.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short crawlAnim = StateTable.cells[weaponRow][5];

		if (this.state == 12) {
			this.playAnim(AnimationTable.frameGroups[0][0], 8, -1);
		}

		this.setAnim(AnimationTable.frameGroups[0][0]);
		getHitBox(1, Actor.tmpA);
		snapTo(Actor.tmpA, this.facing());

		if (this.blockedUp) {
			// No room to stand up.
			if (this.state != 38) {
				this.setState(4);
				this.setAnim(AnimationTable.frameGroups[4][0]);
				this.stateTicks = 5;
				return;
			}
			if (this.setState(38)) {
				startAnim(crawlAnim, 0, 1342177280);
				return;
			}
		} else {
			if (this.state == 2) {
				this.setState(3);
				this.setAnim(AnimationTable.frameGroups[3][0]);
				return;
			}
			if ((this.state == 38) || (this.state == 40)) {
				this.setState(37);
				this.setAnim(AnimationTable.frameGroups[0][2]);
				return;
			}
			this.setState(0);
			this.setAnim(AnimationTable.frameGroups[0][2]);
		}
	}

	public final byte[][] getExtraData() {
		return null;
	}

	// Switches to falling when not on the ground.
	private boolean checkFall() {
		if (!this.onGround) {
			// A crouching player is first turned to match velX, unless noRight/noLeft forbids that
			// side.
			if (this.state == 4) {
				if ((!this.noRight) && (this.facing() == 1) && (this.velX < 0)) {
					this.turnAround();
				} else if ((!this.noLeft) && (this.facing() == -1) && (this.velX > 0)) {
					this.turnAround();
				}
			}
			this.setState(6);
			this.setAnim(AnimationTable.frameGroups[6][0]);
			return true;
		}
		return false;
	}

	public final void onContact(Interactable other) {
		// Kind 11 objects are grabbed when contactSides with margin 30 reports any of bits 1 to 3
		// (0xe) and released once hitboxes stop overlapping within margin 2; kinds 12, 13, 14 and
		// 22 need bit 1 with margin 2 and are released when hitboxes stop overlapping.
		switch (other.kind) {
			case 11:
				if (this.grabbed == null) {
					int sides;
					if (((sides = this.contactSides(other, 30)) & 0xe) != 0) {
						this.grabFlags = sides;
						this.grabbed = other;
					}
				} else {
					this.grabbed.getHitBox(1, Actor.tmpA);
					this.getHitBox(1, Actor.tmpB);

					if ((this.grabbed == other) && (!MathUtil.rectsOverlapMargin(Actor.tmpA, Actor.tmpB, 2, 0))) {
						this.grabFlags = 0;
						this.grabbed = null;
					}
				}

				// A grabbed kind 11 object starts state 26 directly from states 1, 2, 4, 39 and 40
				// when it allows grab type 16, is within 1024 (4 pixels) vertically and is faced;
				// from state 0 it needs key 16384 and takes the grip frame, and KeyInput.reset()
				// keeps that press from doing anything else.
				if (this.grabbed != null) {
					if (((this.state != 1) && (this.state != 2) && (this.state != 4) && (this.state != 39) && (this.state != 40)) || (!this.grabbed.canBeGrabbed(16))) {
						if ((this.state == 0) && (this.grabbed.canBeGrabbed(16)) && (KeyInput.isPressed(16384)) && (Math.abs(this.posY - this.grabbed.posY) < 1024) && (this.isFacing(this.grabbed))) {
							this.setState(26);
							this.setAnim(AnimationTable.frameGroups[26][1]);
							this.followBox();
							KeyInput.reset();
						}
						break;
					}
					if ((Math.abs(this.posY - this.grabbed.posY) < 1024) && (this.isFacing(this.grabbed))) {
						this.setState(26);
						this.setAnim(AnimationTable.frameGroups[26][0]);
						this.followBox();
						return;
					}
				}
				break;
			case 12:
			case 13:
			case 14:
			case 22:
				if (this.grabbed == null) {
					int sides;
					if (((sides = this.contactSides(other, 2)) & 2) != 0) {
						this.grabFlags = sides;
						this.grabbed = other;
					}
					return;
				}
				this.grabbed.getHitBox(1, Actor.tmpA);
				this.getHitBox(1, Actor.tmpB);

				if ((this.grabbed == other) && (!MathUtil.rectsOverlap(Actor.tmpA, Actor.tmpB))) {
					this.grabFlags = 0;
					this.grabbed = null;
					return;
				}
				break;
			default:
				break;
		}
	}

	// State 37: firing while standing.
	private void updateAttack() {
		// Nothing runs while World.isBusy().
		if (World.isBusy()) {
			return;
		}

		// Weapon row cells: 4 fire, 6 reload, 8 empty animation.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short fireAnim = StateTable.cells[weaponRow][4];
		short reloadAnim = StateTable.cells[weaponRow][6];
		short emptyAnim = StateTable.cells[weaponRow][8];
		if (this.frameId == 4) {
			this.setState(0);
			return;
		}
		// Outside the reload animation the player can fall or run out of the shot.
		if (this.frameId != reloadAnim) {
			this.checkFall();
			if (KeyInput.isDoubleTap(this.getInputMask(true)) && this.setState(2)) {
				this.clearFlags(1509949440);
				this.setAnim(AnimationTable.frameGroups[2][0]);
				return;
			}
		}

		if (this.frameId == fireAnim) {
			if (this.stats[5] > 0) {
				if (this.testFlag(1140850688)) {
					// Refire needs a fresh press and more than stats[12] * 300 of World.time since
					// the last shot; with stats[12] 2 that is 600. Without both, the player
					// stands.
					if ((World.time - Player.lastHitTime > this.stats[12] * 300) && (KeyInput.isPressed(16384))) {
						Player.lastHitTime = World.time;
						this.clearFlags(1577058304);
						startAnim(fireAnim, 0, 1107296256);
					} else {
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					}
				} else {
					// While the fire animation plays, a shot is spawned on each tick that hitbox 2
					// is non-empty and spawnSlot is not negative.
					getHitBox(2, Actor.tmpA);
					if ((Actor.tmpA[0] == Actor.tmpA[2]) && (Actor.tmpA[1] == Actor.tmpA[3])) {
						return;
					}
					if (this.spawnSlot >= 0) {
						fireProjectile();
					}
				}
			} else if (this.stats[4] > 0) {
				this.clearFlags(1509949440);
				this.setAnim(reloadAnim);
			} else {
				this.clearFlags(1509949440);
				this.setAnim(emptyAnim);
			}

			// Even during a shot, movement keys cancel it: forward walks, key 2 goes to special,
			// throw or crawling fire, key 1 to ladder, climb or jump, and backward turns.
			if ((KeyInput.isHeld(this.getInputMask(true))) || (KeyInput.isPressed(this.getInputMask(true)))) {
				this.clearFlags(1509949440);
				this.setState(1);
				this.setAnim(AnimationTable.frameGroups[1][0]);
				return;
			}

			if (KeyInput.isPressed(2)) {
				if (this.canSpecial) {
					this.setState(28);
					this.posX = Actor.spawnX;
					this.posY = Actor.spawnY;
					this.addFlags(1241513984);
					this.setAnim(AnimationTable.frameGroups[28][2]);
				} else {
					if (this.canThrow) {
						this.setState(12);
						this.posX = Actor.throwX;
						this.posY = Actor.throwY;
						this.setDir(Actor.throwDir);
						this.setAnim(AnimationTable.frameGroups[12][1]);
						return;
					}
					if (this.setState(38)) {
						// [4][4] under state 38 is turned into the crawling fire animation by
						// updateCrawlAttack once it ends.
						this.setAnim(AnimationTable.frameGroups[4][4]);
						return;
					}
				}
			}

			if ((KeyInput.isPressed(1)) && (this.canDrop)) {
				this.setState(28);
				this.posX = Actor.spawnX;
				this.posY = Actor.spawnY;
				this.addFlags(1241513984);
				this.setAnim(AnimationTable.frameGroups[28][1]);
				return;
			}

			if ((KeyInput.isHeld(1)) && (this.canClimbBox())) {
				this.posX = Actor.ledgeX;
				this.posY = Actor.ledgeY;
				this.setState(27);
				this.addFlags(1107296256);
				this.setAnim(AnimationTable.frameGroups[27][0]);
				return;
			}

			if (KeyInput.isPressed(1)) {
				this.setState(5);
				this.setAnim(AnimationTable.frameGroups[5][0]);
				this.addFlags(1107296256);
				this.clearFlags(1073743872);
				return;
			}

			if ((KeyInput.isPressed(this.getInputMask(false))) || (KeyInput.isHeld(this.getInputMask(false)))) {
				this.turnAround();
				return;
			}

			if (!this.onGround) {
				this.setState(6);
				this.setAnim(AnimationTable.frameGroups[6][0]);
				return;
			}
		} else if (this.frameId == emptyAnim) {
			if (this.testFlag(1140850688)) {
				this.setState(0);
				this.setAnim(AnimationTable.frameGroups[0][0]);
				return;
			}
		} else if (this.frameId == reloadAnim) {
			// Ammo moves into the magazine only when the reload animation ends, and firing
			// resumes.
			if (this.testFlag(1140850688)) {
				startAnim(fireAnim, 0, 1342177280);
				this.reload();
				return;
			}
		} else if ((this.frameId == AnimationTable.frameGroups[0][2]) && (this.testFlag(1140850688))) {
			startAnim(fireAnim, 0, 1342177280);
		}
	}

	// State 39: standing attack combo; the third hit plays the finisher.
	private void updateAttackCombo() {
		// Cells 2 and 8 are the combo and finishing animations.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short fireAnim = StateTable.cells[weaponRow][4];
		short crawlAnim = StateTable.cells[weaponRow][5];
		short comboAnim = StateTable.cells[weaponRow][2];
		short finishAnim = StateTable.cells[weaponRow][8];

		if (!this.onGround) {
			this.setState(6);
			this.setAnim(AnimationTable.frameGroups[6][0]);
			return;
		}
		if (KeyInput.isDoubleTap(this.getInputMask(true)) && this.setState(2)) {
			this.setAnim(AnimationTable.frameGroups[2][0]);
			this.clearFlags(1107296256);
			return;
		}
		if (this.frameId == comboAnim) {
			if (this.testFlag(1140850688)) {
				// hitStreak counts finished combo animations while forward is held: the first and
				// second repeat the combo, the third plays the finisher and resets the count.
				// Releasing forward returns to standing fire, and setState(37) also resets the
				// count.
				hitStreak++;
				if (KeyInput.isHeld(this.getInputMask(true))) {
					if (hitStreak == 3) {
						hitStreak = 0;
						this.clearFlags(1509949440);
						this.setAnim(finishAnim);
						return;
					}
					this.clearFlags(1509949440);
					this.addFlags(1107296256);
					this.setAnim(comboAnim);
					return;
				}
				this.setState(37);
				startAnim(fireAnim, 0, 1342177280);
			}

			if (KeyInput.isPressed(2)) {
				if (this.canSpecial) {
					this.setState(28);
					this.posX = Actor.spawnX;
					this.posY = Actor.spawnY;
					this.addFlags(1241513984);
					this.setAnim(AnimationTable.frameGroups[28][2]);
				} else {
					if (this.canThrow) {
						this.setState(12);
						this.posX = Actor.throwX;
						this.posY = Actor.throwY;
						this.setDir(Actor.throwDir);
						this.setAnim(AnimationTable.frameGroups[12][1]);
						return;
					}
					if (this.setState(38)) {
						startAnim(crawlAnim, 0, 1342177280);
						return;
					}
				}
			}
		} else if (this.frameId == finishAnim && this.testFlag(1140850688)) {
			if (KeyInput.isHeld(this.getInputMask(true))) {
				this.setState(1);
				this.setAnim(AnimationTable.frameGroups[1][0]);
			} else {
				this.setState(0);
				this.setAnim(AnimationTable.frameGroups[0][0]);
			}
		}

		// Vibrates on every tick of state 39 that reaches this line.
		World.vibrate(3, 140);
	}

	// State 38: firing while crawling.
	private void updateCrawlAttack() {
		// Crawling counterpart of updateAttack, using cells 5, 7 and 9.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short fireAnim = StateTable.cells[weaponRow][5];
		short reloadAnim = StateTable.cells[weaponRow][7];
		short emptyAnim = StateTable.cells[weaponRow][9];
		if (this.frameId == 11) {
			this.setState(4);
			return;
		}
		if (this.frameId != reloadAnim) {
			if (!this.onGround) {
				this.clearFlags(1509949440);
				this.setState(6);
				this.setAnim(AnimationTable.frameGroups[6][0]);
				return;
			}
			if (KeyInput.isDoubleTap(this.getInputMask(true))) {
				this.clearFlags(1509949440);
				this.setState(4);
				this.setAnim(AnimationTable.frameGroups[4][1]);
				return;
			}
		}

		if (this.frameId == fireAnim) {
			if (this.stats[5] > 0) {
				if (this.testFlag(1140850688)) {
					// Unlike the standing shot, a held key 16384 also refires, and without it the
					// fire animation stays instead of ending.
					if ((World.time - Player.lastHitTime > this.stats[12] * 300) && ((KeyInput.isPressed(16384)) || (KeyInput.isHeld(16384)))) {
						Player.lastHitTime = World.time;
						this.clearFlags(1342177280);
						startAnim(fireAnim, 0, 1107296256);
					}
				} else {
					getHitBox(2, Actor.tmpA);
					if ((Actor.tmpA[0] == Actor.tmpA[2]) && (Actor.tmpA[1] == Actor.tmpA[3])) {
						return;
					}
					if (this.spawnSlot >= 0) {
						fireProjectile();
					}
				}
			} else if (this.stats[4] > 0) {
				this.clearFlags(1509949440);
				this.setAnim(reloadAnim);
			} else {
				this.clearFlags(1509949440);
				this.setAnim(emptyAnim);
			}

			if ((KeyInput.isHeld(this.getInputMask(true))) || (KeyInput.isPressed(this.getInputMask(true)))) {
				this.clearFlags(1375731712);
				this.setState(4);
				this.setAnim(AnimationTable.frameGroups[4][2]);
				return;
			}
			if (KeyInput.isPressed(2)) {
				if (this.canSpecial) {
					this.setState(28);
					this.posX = Actor.spawnX;
					this.posY = Actor.spawnY;
					this.clearFlags(1342177280);
					this.addFlags(1241513984);
					this.setAnim(AnimationTable.frameGroups[28][2]);
					return;
				}
				if (this.canThrow) {
					this.setState(12);
					this.posX = Actor.throwX;
					this.posY = Actor.throwY;
					this.setDir(Actor.throwDir);
					this.setAnim(AnimationTable.frameGroups[12][1]);
					return;
				}
			}

			if (KeyInput.isDoubleTap(this.getInputMask(true))) {
				this.clearFlags(1509949440);
				this.setAnim(AnimationTable.frameGroups[4][1]);
				return;
			}

			// Key 1 stands up through endAttack(), which enters standing fire 37 when there is
			// room.
			if (KeyInput.isPressed(1)) {
				this.endAttack();
				return;
			}

			if ((KeyInput.isPressed(this.getInputMask(false))) || (KeyInput.isHeld(this.getInputMask(false)))) {
				this.turnAround();
				return;
			}
		} else if (this.frameId == AnimationTable.frameGroups[4][1]) {
			if (this.testFlag(1140850688)) {
				startAnim(fireAnim, 0, 1342177280);
				return;
			}
		} else if (this.frameId == emptyAnim) {
			if (this.testFlag(1140850688)) {
				// An empty crawling shot ends in crouch state 4 with stateTicks 5.
				this.setState(4);
				this.setAnim(AnimationTable.frameGroups[4][0]);
				this.stateTicks = 5;
				return;
			}
		} else if (this.frameId == reloadAnim) {
			if (this.testFlag(1140850688)) {
				startAnim(fireAnim, 0, 1342177280);
				this.reload();
				return;
			}
		} else if ((this.frameId == AnimationTable.frameGroups[4][4]) && (this.testFlag(1140850688))) {
			startAnim(fireAnim, 0, 1342177280);
		}
	}

	// State 40: crawling attack combo; the third hit plays the finisher.
	private void updateCrawlCombo() {
		// Same streak rules as updateAttackCombo with cells 3 and 9; releasing forward returns to
		// crawling fire 38, and the finisher ends in crouch state 4.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short fireAnim = StateTable.cells[weaponRow][5];
		short comboAnim = StateTable.cells[weaponRow][3];
		short finishAnim = StateTable.cells[weaponRow][9];
		if (!this.onGround) {
			this.setState(6);
			this.setAnim(AnimationTable.frameGroups[6][0]);
			return;
		}
		if (KeyInput.isDoubleTap(this.getInputMask(true))) {
			this.clearFlags(1509949440);
			this.setState(4);
			this.setAnim(AnimationTable.frameGroups[4][1]);
			return;
		}
		if (this.frameId == comboAnim) {
			if (this.testFlag(1140850688)) {
				hitStreak++;
				if (KeyInput.isHeld(this.getInputMask(true))) {
					if (hitStreak == 3) {
						hitStreak = 0;
						this.clearFlags(1509949440);
						this.setAnim(finishAnim);
						return;
					}
					this.clearFlags(1509949440);
					this.addFlags(1107296256);
					this.setAnim(comboAnim);
					return;
				}
				this.setState(38);
				startAnim(fireAnim, 0, 1342177280);
			}

			if (KeyInput.isPressed(1)) {
				this.endAttack();
				return;
			}
		} else if (this.frameId == finishAnim && this.testFlag(1140850688)) {
			if (KeyInput.isHeld(this.getInputMask(true))) {
				this.setState(4);
				this.setAnim(AnimationTable.frameGroups[4][2]);
				return;
			}
			this.setState(4);
			this.setAnim(AnimationTable.frameGroups[4][0]);
			this.stateTicks = 5;
		}
	}

	// State 47: weapon switch animation, then back to the standing or crawling attack.
	private void updateSwitchWeapon() {
		// targetAnim, when set, plays first; when it ends the switch animation is chosen by
		// prevState (37 standing, otherwise crawling), and when that ends the matching fire state
		// 37 or 38 starts with its fire animation.
		int weaponRow = StateTable.rows[this.stats[7]][2] - 1;
		short standSwitchAnim = StateTable.cells[weaponRow][10];
		short crawlSwitchAnim = StateTable.cells[weaponRow][11];
		short crawlFireAnim = StateTable.cells[weaponRow][5];
		short standFireAnim = StateTable.cells[weaponRow][4];

		if (this.targetAnim != -1 && this.frameId == this.targetAnim) {
			if (this.testFlag(1140850688)) {
				this.targetAnim = -1;
				this.setAnim(this.prevState == 37 ? (int) standSwitchAnim : (int) crawlSwitchAnim);
				return;
			}
		} else if ((this.frameId == standSwitchAnim || this.frameId == crawlSwitchAnim) && this.testFlag(1140850688)) {
			short nextAnim = this.frameId == standSwitchAnim ? standFireAnim : crawlFireAnim;
			this.setState(this.frameId == standSwitchAnim ? 37 : 38);
			startAnim(nextAnim, 0, 1342177280);
		}
	}

	// Moves ammunition from stats[4] into the magazine stats[5] (capacity stats[6]).
	private void reload() {
		// Examples with capacity stats[6] 6 and 2 loaded: reserve 3 gives 5 loaded and 0 reserve;
		// reserve 4 fills to 6 leaving 0; reserve 10 fills to 6 leaving 6. The clamp keeps the
		// reserve at 0 or more.
		if (this.stats[4] > 0) {
			short loaded = this.stats[5];
			if (this.stats[4] / this.stats[6] <= 0 && this.stats[4] + this.stats[5] < this.stats[6]) {
				this.stats[5] += this.stats[4];
				this.stats[4] = 0;
			} else {
				this.stats[5] += this.stats[6] - loaded;
				this.stats[4] -= this.stats[6] - loaded;
			}

			if (this.stats[4] < 0) {
				this.stats[4] = 0;
			}
		}
	}

	private Actor fireProjectile() {
		// The ammo row is column 13 minus 1 of the weapon's StateTable row; cells of both tables
		// are copied into the projectile's params.
		int ammoRow = StateTable.rows[this.stats[7]][13] - 1;
		short projectileKind = StateTable.alt[ammoRow][3];
		short extra5 = StateTable.alt[ammoRow][2];
		short extra6 = StateTable.alt[ammoRow][1];
		short extra3 = StateTable.rows[this.stats[7]][12];
		short extra1 = StateTable.rows[this.stats[7]][17];
		short extra2 = StateTable.rows[this.stats[7]][7];
		short extra7 = StateTable.rows[this.stats[7]][16];
		// Projectile type 7 spawns at the centre of hitbox 2, computed as in updateThrow, and each
		// call uses one loaded round.
		getHitBox(2, Actor.tmpA);
		this.stats[5]--;

		Actor projectile;
		(projectile = Actor.spawn(7, projectileKind, Actor.tmpA[0] + Actor.tmpA[2] << 7, Actor.tmpA[1] + Actor.tmpA[3] << 7, this.testFlag(-2147483647))).params[2] = extra2;
		projectile.params[3] = extra3;
		projectile.params[1] = extra1;
		projectile.params[5] = extra5;
		projectile.params[6] = extra6;
		projectile.params[7] = extra7;

		// A non-negative column 11 is the speed in pixels: 6 gives velX 1536, or -1536 when flag
		// -2147483647 is set; a negative value leaves velX as Actor.spawn set it.
		if (StateTable.rows[this.stats[7]][11] >= 0) {
			if (!this.testFlag(-2147483647)) {
				projectile.velX = StateTable.rows[this.stats[7]][11] << 8;
			} else {
				projectile.velX = -StateTable.rows[this.stats[7]][11] << 8;
			}
		}

		return projectile;
	}

	// action 1: start pushing or pulling target; action 2: release it.
	public final void handlePushPull(int action, Actor target) {
		switch (action) {
			case 1:
				// Action 1 adopts target as pushPullObj unless it already is or the player is on
				// jump frame [5][0]; resetMotion() runs only when it changes.
				if (((this.pushPullObj == null) || (!this.pushPullObj.equals(target))) && (this.frameId != AnimationTable.frameGroups[5][0])) {
					this.pushPullObj = target;
					this.resetMotion();
				}

				// Facing the target: from states 1 and 2, a grabbable target within 4 pixels
				// vertically starts motion [26][0] unless blocked; from state 0, key 16384 takes
				// the grip frame [26][1] and clears keys.
				if (target != null && isFacing(target)) {
					if (((this.state != 1) && (this.state != 2)) || (!target.canBeGrabbed(16))) {
						if ((this.state == 0) && (target.canBeGrabbed(16)) && (KeyInput.isPressed(16384)) && (Math.abs(this.posY - target.posY) < 1024)) {
							this.setState(26);
							this.setAnim(AnimationTable.frameGroups[26][1]);
							this.followBox();
							KeyInput.reset();
							return;
						}
						break;
					}
					if ((Math.abs(this.posY - target.posY) < 1024) && (!this.blocked) && (!this.blockedRight)) {
						this.setState(26);
						this.setAnim(AnimationTable.frameGroups[26][0]);
						this.followBox();
						return;
					}
				}
				break;
			case 2:
				// Action 2 releases only the object currently held, stops it, and leaves state 26
				// for standing.
				if ((this.pushPullObj != null) && (this.pushPullObj.equals(target))) {
					this.pushPullObj.velX = 0;
					this.pushPullObj = null;
					if (this.state == 26) {
						this.setState(0);
						this.setAnim(AnimationTable.frameGroups[0][0]);
					}
				}
				break;
			default:
				break;
		}
	}

}
