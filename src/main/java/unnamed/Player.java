/*
 * Drives the player-controlled actor once per frame. stepFrame calls runStateMachine, which
 * advances physics, animation, hit reactions, combos and death checks, then dispatches on state to
 * one handler. Each handler reads Input and changes state by pairing setState with playAnim from
 * AnimIds.table. Positions are fixed point with 8 fractional bits, as the >> 8 conversions to
 * screen pixels show, and warpPending, kickPending and ledgeReady act as one-pass triggers that
 * runStateMachine clears after its dispatch. Static fields such as the combo tracking, paused,
 * idleTicks and hitCount are shared by every Player instance, and the firing states take
 * animations and ammo figures from LevelData rows chosen by stats[7].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {
    /**
     * Side targets read by handleGuardAir when attackMode is 0 and by hitTestKind. stepFrame nulls
     * both after every state-machine pass, so a handler only sees a value assigned since the
     * previous stepFrame.
     */
    public Prop leftTarget;
    public Prop rightTarget;
    /**
     * Object currently being pushed or pulled. attachTarget sets it in mode 1 and clears it in
     * mode 2, and followTarget, handleCarry and findPushSpot read it.
     */
    public Actor pushTarget;
    /**
     * Fixed-point vertical position captured whenever setState enters state 5, 6 or 14;
     * handleFallDeath measures the drop from here.
     */
    public int fallStartY;
    /**
     * True only while handleSpecial runs, because runStateMachine clears it in every other state;
     * takeDamage refuses damage while it is set.
     */
    public boolean attacking = false;
    public static int tickCount;
    /**
     * When true, runStateMachine returns before doing anything, so the player's timers, physics
     * and input all stop.
     */
    public static boolean paused;
    /**
     * Shared byte counter zeroed by every accepted setState and incremented once per handleWait
     * pass. Holding the facing key for more than 32 such passes starts a jump.
     */
    public static byte idleTicks;
    /**
     * 0 makes handleGuardAir strike only the left or right target; any other value makes it scan
     * every actor in the world list.
     */
    public static int attackMode = 1;
    /**
     * Checked by handleStart when World.timer reaches 30: true ends play with World.setMode(8)
     * instead of placing the player at pickupX/pickupY.
     */
    public boolean noRespawn;
    public int pickupX;
    public int pickupY;
    public boolean ledgeReady;
    public int ledgeMinX;
    public int ledgeMaxX;
    public int ledgeY;
    public int ledgeAnim;
    /**
     * warpPending and the fields after it describe what was reported for the current pass, and
     * runStateMachine clears warpPending after dispatch. checkEnvironment maps warpType 0, 1, 2
     * and 3 to states 19, 18, 20 and 30, while handleThrow leaves its state on warpType 4.
     */
    public boolean warpPending;
    public int warpType;
    public int warpX;
    public int warpY;
    public int warpVel;
    /**
     * Fixed-point limits compared directly with posX by handleSlide and checkEnvironment. minY is
     * the lower bound applied to posY when warpType 1 places the player.
     */
    public int boundMinX;
    public int boundMaxX;
    public int minY;
    /**
     * Swing (state 24) parameters. bounceCount is the distance term passed to
     * Physics.offsetX/offsetY after a left shift by 8, and handleSwing leaves the swing once it
     * reaches maxBounce; bounceEnabled gates changing it with keys 1 and 2.
     */
    public int maxBounce;
    public boolean bounceEnabled;
    public int bounceCount;
    /**
     * bounceVelocity is added to bounceHeight on each updateBounce call and clamped to ±maxSpeed.
     * bounceStep, which is ±bounceSpeed, is added to the velocity on each call, and its sign flips
     * on a pass through the middle height 64.
     */
    public int bounceVelocity;
    public int bounceStep = 2;
    /**
     * Pivot position in fixed point; the swing position is always this base plus the Physics
     * offsets.
     */
    public int bounceBaseX;
    public int bounceBaseY;
    /**
     * Ranges from 0 to 128, with 64 as the rest value that setState and updateBounce restore.
     */
    public int bounceHeight;
    /**
     * One-pass trigger like warpPending: checkEnvironment enters state 24 when it is set, and
     * runStateMachine clears it after dispatch.
     */
    public boolean kickPending;
    public int bounceDist;
    /**
     * Swing at rest. updateBounce does nothing while this is true, and handleSwing's side keys
     * restart motion from it.
     */
    public boolean grounded = true;
    /**
     * Each side push is allowed once per half swing. handleSwing clears the flag when it applies
     * the push, and updateBounce sets both flags again at each turn or at rest.
     */
    public boolean canBounceLeft;
    public boolean canBounceRight;
    /**
     * Direction of the current half swing; updateBounce toggles it when bounceVelocity reaches
     * zero against it.
     */
    public boolean bouncingUp;
    /**
     * Set after a turn so that the next pass through height 64 can either bring the swing to rest
     * or reverse bounceStep; cleared once that has happened.
     */
    public boolean bounceTurned;
    /**
     * Defaults: a velocity cap of 15, an acceleration of 2 per call, and 60 as the hold length
     * handleIdle passes to checkIdleHold before the alternate idle animation.
     */
    public int maxSpeed = 15;
    public int bounceSpeed = 2;
    public int waitFrames = 60;
    /**
     * Frames left to match the next combo key. advanceCombo decrements it, 10 restarts the window,
     * and -1 marks a match so scanning stops.
     */
    public int comboTimer;
    // Key sequence per combo; comboMoves holds the animation for each step.
    public static final int[][] comboKeys = {{16384, 16384}, {16}};
    /**
     * Row i of comboMoves must be at least as long as row i of comboKeys, because playComboStep
     * indexes it with the same comboStep. Row 0 has two steps and row 1 has one.
     */
    public static final int[][] comboMoves = {{123, 124}, {125}};
    /**
     * comboCount is 2 here. Bit i of comboMask enables combo i, comboStep is the index shared by
     * both tables, and comboIndex holds the matched combo or -1.
     */
    public static final int comboCount = Player.comboKeys.length;
    public static int comboMask;
    public static byte comboStep;
    public static int comboIndex;
    /**
     * World.time at the start of the last shot; standing and crouching fire only restart once more
     * than stats[12] * 300 has passed since then.
     */
    public static long lastSoundTime = -1L;
    /**
     * Counts completed run-fire loops in states 39 and 40. On the third loop with the key still
     * held, the end animation plays and the count resets; setState also zeroes it for states 37
     * and 39.
     */
    public static byte hitCount;
    /**
     * Column 0 of row i is the weapon number loaded into slot i; -1 would mark an empty slot.
     */
    public static byte[][] startWeapons = {{0}, {1}};
    /**
     * Per slot: the weapon number, then levelConfig columns 4, 5, 4 and 10 as filled by
     * loadStartStats. loadTuning copies entries 1 to 4 into stats[6], stats[4], stats[5] and
     * stats[12].
     */
    public short[][] weaponSlots = new short[2][5];

    /**
     * Fills both bar values, stats[0] and stats[1], from the same readStat(16398) query.
     */
    public final void initBars() {
        stats[0] = readStat(16398);
        stats[1] = readStat(16398);
    }

    /**
     * After the superclass reset, restores the starting condition: full bars, idle state and
     * animation, starting weapons, slot 0 ammo and no contact. loadStartStats must run before
     * loadTuning, because loadTuning reads the weaponSlots rows it fills.
     */
    public final void reset() {
        super.reset();
        initBars();
        setState(0);
        playAnim(AnimIds.table[0][0]);
        flags |= 0x1000001;
        loadStartStats();
        loadTuning((byte) 0);
        resetTimers();
        // hitCount is static, so resetting it here clears it for every Player.
        hitCount = 0;
        contactObject = null;
        canSkill = false;
    }

    /**
     * Returns false and changes nothing when the superclass rejects the state. On success it
     * updates flag bit 0, resets the camera input default and idleTicks, then applies per-state
     * setup such as recording the fall start or positioning the swing.
     */
    public final boolean setState(int newState) {
        if (!super.setState(newState)) {
            return false;
        }
        // Flag bit 0 is set only for states 0 to 4 when there is neither a contactObject nor a
        // pushTarget; any other state, or any held object, clears it.
        if (((newState != 1) && (newState != 0) && (newState != 2) && (newState != 3) && (newState != 4)) || (contactObject != null) || (pushTarget != null)) {
            flags &= -2;
        } else {
            flags |= 1;
        }
        setFlag(1509949440);
        // 1548 is the default camera-offset input that updatePosition reads; states 19 and 28
        // substitute their own values.
        defaultInput = 1548;
        addFlag(1073750016);
        idleTicks = 0;
        switch (newState) {
            case 5:
            case 6:
            case 14:
                fallStartY = posY;
                break;
            case 13:
            case 26:
                setFlag(1073750016);
                break;
            case 19:
                defaultInput = 1545;
                break;
            case 24:
                posX = bounceBaseX;
                posY = (bounceBaseY + (bounceCount << 8));
                // The swing starts at the pivot plus bounceCount pixels along posY. It moves with
                // velocity +8 and step +bounceSpeed when facing() is -1, and with the negated
                // values otherwise.
                bouncingUp = (facing() == -1);
                bounceHeight = 64;
                bounceTurned = true;
                grounded = false;
                canBounceLeft = true;
                canBounceRight = true;
                bounceVelocity = (facing() == -1 ? 8 : -8);
                bounceStep = (facing() == -1 ? bounceSpeed : -bounceSpeed);
                // Clears flag bit 0x1000000 and sets bit 32; handleSwing reverses both whenever it
                // leaves the swing.
                flags &= -16777217;
                flags |= 32;
                break;
            case 28:
                defaultInput = 2056;
                setFlag(1073750016);
                break;
            case 37:
            case 39:
                hitCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    // Moves the camera towards the player, offset by the pending or default input bits.
    public final void updatePosition() {
        Object localObject = null;
        if (World.isFrozen()) {
            return;
        }
        if (Actor.modal != null) {
            return;
        }
        // The top byte always comes from pendingInput. Each of the two low bytes comes from
        // pendingInput when that byte is nonzero there, and from defaultInput otherwise.
        int i = pendingInput & 0xFF000000 | ((pendingInput & 0xFF) != 0 ? pendingInput : defaultInput) & 0xFF;
        i |= ((pendingInput & 0xFF00) != 0 ? pendingInput : defaultInput) & 0xFF00;
        // Worked example with defaultInput 1548 (0x060C) and no pending input: low byte 12 gives j
        // = y - 52, and second byte 0x06 gives k = (1536 - 2048 >> 8) * 11 = -22. So m = x + 22,
        // or x - 22 when facing() is -1.
        int j = (posY >> 8) - ((i & 0xFF) - 8) * 13;
        int k = ((i & 0xFF00) - 2048 >> 8) * 11;
        if ((facing() == -1) && ((pendingInput & 0xFF00) == 0)) {
            k = -k;
        }
        int m = (posX >> 8) - k;
        // Lock bits override the target: 0x1000000 fixes x at Actor.lockX, 0x8000000 fixes y at
        // Actor.lockY, and 0x2000000 fixes both. Each also keeps the player inside the view
        // through clampToBounds.
        if ((i & 0x1000000) != 0) {
            m = Actor.lockX;
            clampToBounds();
        } else if ((i & 0x8000000) != 0) {
            j = Actor.lockY;
            clampToBounds();
        } else if ((i & 0x2000000) != 0) {
            m = Actor.lockX;
            j = Actor.lockY;
            clampToBounds();
        }
        World.moveTo(m, j);
        // pendingInput is cleared only when no lock bit was set, so a lock stays in force on later
        // frames until pendingInput changes.
        if (((i & 0x1000000) == 0) && ((i & 0x8000000) == 0) && ((i & 0x2000000) == 0)) {
            pendingInput = 0;
        }
    }

    /**
     * Keeps the player's horizontal position within 88 pixels of World.viewCenterX, less half the
     * box width from bounds[0] to bounds[2]. Example: width 20 and viewCenterX 120 give limits of
     * 42 and 198 pixels. It only acts when velX is zero or points outward past a limit, and then
     * it stops both velocities.
     */
    public final void clampToBounds() {
        int i = Math.abs(bounds[2] - bounds[0]) / 2;
        if ((posX <= (World.viewCenterX - 88 + i << 8)) && (velX <= 0)) {
            posX = (World.viewCenterX - 88 + i << 8);
            velY = 0;
            velX = 0;
        } else if ((posX >= (World.viewCenterX + 88 - i << 8)) && (velX >= 0)) {
            posX = (World.viewCenterX + 88 - i << 8);
            velY = 0;
            velX = 0;
        }
    }

    /**
     * Runs only while World.phase is 4. The side targets are cleared after the state machine has
     * used them, and the camera moves last so it follows this frame's final position.
     */
    public final void stepFrame() {
        if (World.phase != 4) {
            return;
        }
        runStateMachine();
        leftTarget = null;
        rightTarget = null;
        updatePosition();
    }

    /**
     * Reacts once to a hit flagged by takeDamage. With no health left it starts dying (state 11).
     * Otherwise it picks a hurt animation suited to states 5, 6, 13, 28, 30, 19, 24 and 14, or
     * switches to state 10, setting fallSpeed 2048 when animFinished is false. It is called before
     * the state dispatch, so the new state's handler runs in the same frame.
     */
    public final void chooseAnimation() {
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                setState(11);
                playAnimAt(AnimIds.table[11][0], -1, 3);
                addFlag(1107296256);
            } else if ((state == 5) || (state == 6)) {
                playAnim(AnimIds.table[5][11]);
            } else if (state == 13) {
                playAnim(AnimIds.table[13][2]);
            } else if (state == 28) {
                if (hasFlag(1073774592)) {
                    // A hit on the ladder while flag 1073774592 is set drops the player into state
                    // 5 and moves it 40 pixels down (10240 >> 8).
                    setState(5);
                    playAnim(AnimIds.table[5][11]);
                    posY += 10240;
                    addFlag(1107296256);
                } else {
                    playAnim(AnimIds.table[28][6]);
                }
            } else if (state == 30) {
                if (hasFlag(1073872896)) {
                    playAnim(AnimIds.table[30][3]);
                } else {
                    playAnim(AnimIds.table[30][10]);
                }
            } else if (state == 19) {
                playAnim(AnimIds.table[19][3]);
            } else if (state == 24) {
                playAnim(AnimIds.table[24][0]);
            } else if (state == 14) {
                playAnim(AnimIds.table[14][1]);
            } else {
                if (state == 4) {
                    playAnim(AnimIds.table[4][0]);
                }
                if (state == 38) {
                    playAnim(115);
                }
                if (state != 10) {
                    if (!animFinished) {
                        fallSpeed = 2048;
                    }
                    setState(10);
                }
            }
            setFlag(1074790400);
        }
    }

    /**
     * Skips the whole pass during a spawn wait with hud stat 0 or 1, or while paused. Otherwise it
     * runs physics and animation before the handlers so they see this frame's results, then lets
     * chooseAnimation, the combo and the death check change state before the switch dispatches.
     * States without a case, such as 18 and 35, which checkEnvironment and handleClimb enter, run
     * no handler until something else changes the state.
     */
    public final void runStateMachine() {
        if ((World.spawnWait >= 0) && ((World.hud.readStat(16398) == 0) || (World.hud.readStat(16398) == 1))) {
            return;
        }
        if (paused) {
            return;
        }
        if (state != 36) {
            attacking = false;
        }
        // stateTimer grows by frameTime() on each pass, which is why handlers compare it against
        // multiples of frameTime() to count frames.
        stateTimer += frameTime();
        // pushCount resets whenever World.player has no contactObject.
        if (World.player.contactObject == null) {
            pushCount = 0;
        }
        snapToLedge();
        applyPhysics();
        advanceAnim();
        chooseAnimation();
        advanceCombo();
        checkDeath();
        checkGuardInput();
        switch (state) {
            case 0:
                handleIdle();
                break;
            case 1:
                handleWait();
                break;
            case 2:
                handleJump();
                break;
            case 3:
                handleBlock();
                break;
            case 4:
                handleWalk();
                break;
            case 5:
                handleAttackA();
                break;
            case 6:
                handleRoll();
                break;
            case 7:
                handleFallDeath();
                break;
            case 8:
            case 9:
                handleGuard();
                break;
            case 10:
                handleHurt();
                break;
            case 11:
                handleDying();
                break;
            case 12:
                handleDefeat();
                break;
            case 13:
                handleFall();
                break;
            case 14:
                handleCharge();
                break;
            case 15:
                handleGlide();
                break;
            case 16:
                handleBurst();
                break;
            case 19:
                handleSlide();
                break;
            case 20:
                handleThrow();
                break;
            case 23:
                handleLedge();
                break;
            case 24:
                handleSwing();
                break;
            case 26:
                handleCarry();
                break;
            case 27:
                handleWallCling();
                break;
            case 28:
                handleLadder();
                break;
            case 29:
                handleLand();
                break;
            case 30:
                handleRush();
                break;
            case 34:
                handleClimb();
                break;
            case 36:
                handleSpecial();
                break;
            case 37:
                handleFire();
                break;
            case 38:
                handleCrouchFire();
                break;
            case 39:
                handleFireRun();
                break;
            case 40:
                handleCrouchFireRun();
                break;
            case 45:
                handleStart();
                break;
            case 46:
                handleKnockback();
                break;
            case 47:
                handleReload();
                break;
            case 48:
                handleRecover();
                break;
            case 49:
                handleAttack();
                break;
            case 50:
                handleAttackEnd();
                break;
            default:
                break;
        }
        // These triggers last for one pass; whatever sets them must do so again before the next
        // pass for them to keep effect.
        warpPending = false;
        kickPending = false;
        ledgeReady = false;
    }

    /**
     * Applies damage only when the player is not invulnerable, still alive, not in handleSpecial
     * and not in state 48, and returns whether it did. Health is not floored, so it can go below
     * zero; the flag added here makes chooseAnimation react on its next call.
     */
    public final boolean takeDamage(Actor source, int amount) {
        if ((invulnTimer <= 0) && (stats[0] > 0) && (!attacking) && (state != 48)) {
            stats[0] -= amount;
            addFlag(1074790400);
            return true;
        }
        return false;
    }

    /**
     * After the superclass handling, releases World.player's pushTarget through attachTarget mode
     * 2, which stops the object and returns a carrying player to idle. It always reports true.
     */
    public final boolean onBlocked(int paramInt) {
        super.onBlocked(paramInt);
        if (World.player.pushTarget != null) {
            World.player.attachTarget(2, World.player.pushTarget);
        }
        return true;
    }

    /**
     * The idle state (0) checks inputs in priority order and returns after the first one that
     * changes state. Warp type 3 enters the rush state at once, and tryDodge and turning run on
     * every pass. The input branches act only while the base idle animation plays; the two
     * variants just return to it when flag 1140850688 is set.
     */
    public final void handleIdle() {
        Object localObject = null;
        if (World.isFrozen()) {
            return;
        }
        if ((warpPending) && (warpType == 3)) {
            posY = warpY;
            setState(30);
            playAnim(AnimIds.table[30][7]);
            return;
        }
        tryDodge();
        checkSpecialInput();
        handleTurn();
        if (currentAnim == AnimIds.table[0][0]) {
            // After waitFrames of uninterrupted idle with no key down, the alternate idle
            // animation plays.
            if ((checkIdleHold(waitFrames)) && (!Input.anyPressed())) {
                playAnim(AnimIds.table[0][1]);
            }
            // Key 2 prefers the ladder exit (state 28) when canSlash is set, then state 12 at the
            // alternate spot when canThrow is set, and otherwise state 4 with stateTimer 5.
            if (Input.pressed(2)) {
                if (canSlash) {
                    setState(28);
                    posX = anchorX;
                    posY = anchorY;
                    addFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                } else {
                    if (canThrow) {
                        setState(12);
                        posX = altX;
                        posY = altY;
                        setLean(altLean);
                        playAnim(AnimIds.table[12][1]);
                        return;
                    }
                    if (setState(4)) {
                        playAnim(AnimIds.table[4][4]);
                        stateTimer = 5;
                        return;
                    }
                }
            }
            // A fresh press of the facing key jumps when setState(2) accepts. A rejected jump
            // falls through to the held check below and starts state 1 instead.
            if (Input.justPressed(facingKey(true)) && (setState(2))) {
                playAnim(AnimIds.table[2][0]);
                setFlag(1107296256);
                return;
            }
            if ((Input.held(facingKey(true))) || (Input.pressed(facingKey(true)))) {
                setState(1);
                playAnim(AnimIds.table[1][0]);
                setFlag(1107296256);
                return;
            }
            // Key 1 priorities: burrow onto the ladder, cling to a push target found by
            // findPushSpot, the special move when canSkill is set, and otherwise state 5, lifted
            // one pixel with any push target released.
            if ((Input.pressed(1)) && (canBurrow)) {
                setState(28);
                posX = anchorX;
                posY = anchorY;
                addFlag(1241513984);
                playAnim(AnimIds.table[28][1]);
                return;
            }
            if ((Input.held(1)) && (findPushSpot())) {
                posX = spawnX;
                posY = spawnY;
                setState(27);
                addFlag(1107296256);
                playAnim(AnimIds.table[27][0]);
                return;
            }
            if ((canSkill) && ((Input.pressed(1)) || (Input.held(1)))) {
                setState(36);
                playAnim(AnimIds.table[36][0]);
                posX = hitX;
                return;
            }
            if (Input.pressed(1)) {
                setState(5);
                playAnim(AnimIds.table[5][0]);
                addFlag(1107296256);
                setFlag(1073743872);
                // 256 in fixed point is one pixel.
                posY -= 256;
                attachTarget(2, pushTarget);
                return;
            }
        } else if (currentAnim == AnimIds.table[0][1]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[0][0]);
            }
        } else if (currentAnim == AnimIds.table[0][2]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[0][0]);
            }
        }
    }

    /**
     * State 4 handler. When animFinished is false it drops to state 6, first turning round if velX
     * opposes facing() and the matching canDash or canLeap is false; the rest of the handler still
     * runs. A second facing-key press counts only after stateTimer passes 5 frames' time, and
     * [4][1] resets stateTimer when it ends, so the next press waits again.
     */
    public final void handleWalk() {
        if (!animFinished) {
            setState(6);
            if ((!canDash) && (facing() == 1) && (velX < 0)) {
                turnAround();
            } else if ((!canLeap) && (facing() == -1) && (velX > 0)) {
                turnAround();
            }
            playAnim(AnimIds.table[6][0]);
        }
        checkSpecialInput();
        if (currentAnim == AnimIds.table[4][0]) {
            if (Input.pressed(facingKey(false))) {
                turnAround();
                return;
            }
            if ((Input.justPressed(facingKey(true))) && (stateTimer > 5 * frameTime())) {
                playAnim(AnimIds.table[4][1]);
                return;
            }
            if ((Input.pressed(facingKey(true))) || (Input.held(facingKey(true)))) {
                setFlag(1107296256);
                playAnim(AnimIds.table[4][2]);
                return;
            }
            // Unlike handleIdle, key 2 does nothing here when neither canSlash nor canThrow is
            // set.
            if (Input.pressed(2)) {
                if (canSlash) {
                    setState(28);
                    posX = anchorX;
                    posY = anchorY;
                    addFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                } else if (canThrow) {
                    setState(12);
                    posX = altX;
                    posY = altY;
                    setLean(altLean);
                    playAnim(AnimIds.table[12][1]);
                    return;
                }
            }
            // Key 1 delegates to playAnimFromLevel, which picks the next state from canStrike and
            // the current state.
            if (Input.pressed(1)) {
                playAnimFromLevel();
            }
        } else if (currentAnim == AnimIds.table[4][2]) {
            if ((hasFlag(1140850688)) && (!Input.held(facingKey(true)))) {
                playAnim(AnimIds.table[4][0]);
            } else if ((Input.justPressed(facingKey(true))) && (stateTimer > 5 * frameTime())) {
                playAnim(AnimIds.table[4][1]);
            } else if (canAttackRoll) {
                setState(34);
                playAnim(AnimIds.table[34][0]);
            }
        } else if (currentAnim == AnimIds.table[4][1]) {
            if (hasFlag(1140850688)) {
                stateTimer = 0;
                playAnim(AnimIds.table[4][0]);
            }
        } else if ((currentAnim == AnimIds.table[4][4]) && (hasFlag(1140850688))) {
            playAnim(AnimIds.table[4][0]);
        }
    }

    /**
     * State 1 handler. It counts passes in idleTicks, enters the rush state on warp type 3, drops
     * to state 6 when animFinished is false, jumps on a fresh or long-held facing key, and enters
     * state 5 on key 1. It returns to idle once the facing key is released after stateTimer passes
     * 3.
     */
    public final void handleWait() {
        idleTicks = (byte) (idleTicks + 1);
        // Warp type 3 takes effect 3 frames after entering the wait state.
        if ((warpPending) && (warpType == 3) && (stateTimer >= 3 * frameTime())) {
            posY = warpY;
            setState(30);
            playAnim(AnimIds.table[30][8]);
            return;
        }
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
        }
        checkSpecialInput();
        if ((Input.justPressed(facingKey(true))) || ((Input.held(facingKey(true))) && (idleTicks > 32))) {
            idleTicks = 0;
            if (setState(2)) {
                playAnim(AnimIds.table[2][0]);
                setFlag(1107296256);
                return;
            }
        }
        if (Input.pressed(1)) {
            setState(5);
            playAnim(AnimIds.table[5][0]);
            addFlag(1107296256);
            posY -= 256;
            attachTarget(2, contactObject);
        } else if ((!Input.held(facingKey(true))) && (stateTimer > 3)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        } else {
            // Repeats timedFx(3, 140) on every pass that stays in this state.
            World.timedFx(3, 140);
        }
    }

    /**
     * State 2 handler. Key 2 goes to state 4 and key 1 to state 5. If the facing key is released
     * when the animation flag is set, it hands over to playAnimFromLevel, which moves state 2 to
     * state 3 unless canStrike is set.
     */
    public final void handleJump() {
        tryDodge();
        checkSpecialInput();
        if (Input.pressed(2)) {
            setState(4);
            playAnim(AnimIds.table[4][1]);
            return;
        }
        if (Input.pressed(1)) {
            setState(5);
            // If [5][5] does not play, [5][0] is used with flag 1073743872, which handleAttackA
            // later reads to continue with [5][1] instead of [5][3].
            if (!playAnim(AnimIds.table[5][5])) {
                playAnim(AnimIds.table[5][0]);
                addFlag(1073743872);
            }
            addFlag(1107296256);
            return;
        }
        if ((hasFlag(1140850688)) && (!Input.held(facingKey(true)))) {
            playAnimFromLevel();
        }
        // With canLedge set and the facing key held, the player enters state 14 at Actor.grabX
        // less bounds[8] pixels.
        if ((canLedge) && (Input.held(facingKey(true)))) {
            setState(14);
            posX = (Actor.grabX - (bounds[8] << 8));
            playAnimAt(AnimIds.table[14][0], 8, -1);
        }
    }

    /**
     * State 13 handler. Key 1 enters state 12. Key 2, or 30 units of stateTimer in [13][1], drops
     * the player into state 6 with velX zeroed. [13][2] returns to [13][0] when its flag is set.
     */
    public final void handleFall() {
        if (Input.pressed(1)) {
            setState(12);
            playAnim(AnimIds.table[12][0]);
            addFlag(1107296256);
            return;
        }
        if (Input.pressed(2)) {
            setState(6);
            playAnimAt(AnimIds.table[6][0], 8, 1);
            velX = 0;
            return;
        }
        if (currentAnim == AnimIds.table[13][1]) {
            if (stateTimer >= 30) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], 8, 1);
                velX = 0;
            }
        } else if (currentAnim == AnimIds.table[13][2]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[13][0]);
            }
        }
    }

    /**
     * State 29 applies the attack box on every pass and returns to idle when flag 1140850688 is
     * set.
     */
    public final void handleLand() {
        handleGuardAir();
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
            setFlag(1073807360);
        }
    }

    /**
     * States 8 and 9. If animFinished is false while flag 1140850688 is set, the player falls into
     * state 6. Otherwise hits apply on every pass, and at that flag the next queued combo step
     * plays or the player returns to idle.
     */
    public final void handleGuard() {
        if ((!animFinished) && (hasFlag(1140850688))) {
            setState(6);
            setFlag(1090519040);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        handleGuardAir();
        if (hasFlag(1140850688)) {
            if (!playComboStep()) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
            setFlag(1073807360);
        }
    }

    // Applies the current attack box to the facing target or to every hittable actor.
    private void handleGuardAir() {
        // A zero-width or zero-height box means the current frame has no active hit area.
        getRect(2, Actor.rectA);
        if ((Actor.rectA[0] == Actor.rectA[2]) || (Actor.rectA[1] == Actor.rectA[3])) {
            return;
        }
        if (!canAttackNow()) {
            return;
        }
        Object localObject = null;
        if (attackMode == 0) {
            // Mode 0 chooses leftTarget when flag -2147483647 is set and rightTarget otherwise.
            Actor target = hasFlag(-2147483647) ? leftTarget : rightTarget;
            if (canHit(target)) {
                target.addFlag(1082130432);
                registerHit(target);
                resetAction();
            }
        } else {
            // Walks World's actor list from firstActor through nextActor until -1. Each actor
            // whose type has bit 1 in actorFlags, with health above zero, flag -2147483640 set and
            // canHit true, is hit in the same pass, and resetAction is called after each hit.
            for (int i = World.firstActor; i != -1; i = World.nextActor[i]) {
                Actor target = World.actors[i];
                if (((World.actorFlags[target.typeId] & 1) != 0) && (target.stats[0] > 0) && (target.hasFlag(-2147483640)) && (canHit(target))) {
                    addFlag(1073807360);
                    target.addFlag(1082130432);
                    registerHit(target);
                    resetAction();
                }
            }
        }
    }

    /**
     * State 12 handler: [12][1] ends in state 13 leaning toward facing(), and [12][0] ends in
     * idle.
     */
    public final void handleDefeat() {
        if (currentAnim == AnimIds.table[12][1]) {
            if (hasFlag(1140850688)) {
                setState(13);
                setLean(facing());
                playAnim(AnimIds.table[13][0]);
            }
        } else if (currentAnim == AnimIds.table[12][0]) {
            if (hasFlag(1140850688)) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        }
    }

    /**
     * State 5 handler. checkEnvironment runs first and ends the pass if it changed state, and the
     * player may still turn round. When stuck is set, the player moves to anchorX/anchorY in state
     * 13, unless state 13 was left within 5 frames' time or fallSpeed has reached tileSize << 9
     * (8192 with 16-pixel tiles).
     */
    public final void handleAttackA() {
        if (checkEnvironment()) {
            return;
        }
        if (Input.pressed(facingKey(false))) {
            turnAround();
        }
        if ((stuck) && ((prevState != 13) || (stateTimer > 5 * frameTime())) && (fallSpeed < TileMap.tileSize << 9)) {
            posX = anchorX;
            posY = anchorY;
            setState(13);
            playAnim(AnimIds.table[13][0]);
            return;
        }
        // Gliding (state 15) needs canRoll, key 1 held and fallSpeed at or below zero; the
        // animation checks below still run on this pass.
        if ((canRoll) && (Input.held(1)) && (fallSpeed <= 0)) {
            setState(15);
            playAnim(AnimIds.table[15][0]);
            setFlag(1107296256);
        }
        // First chain: [5][0] leads to [5][1] or [5][3]. [5][1] and [5][9] switch once fallSpeed
        // stops being negative, and the last animations end in state 7 when animFinished is true.
        if (currentAnim == AnimIds.table[5][0]) {
            if (hasFlag(1140850688)) {
                if (hasFlag(1073743872)) {
                    playAnim(AnimIds.table[5][1]);
                } else {
                    playAnim(AnimIds.table[5][3]);
                }
            }
        } else if (currentAnim == AnimIds.table[5][1]) {
            if (fallSpeed >= 0) {
                setFlag(1090519040);
                playAnim(AnimIds.table[5][2]);
            }
        } else if (currentAnim == AnimIds.table[5][3]) {
            if (hasFlag(1140850688)) {
                setFlag(1090519040);
                playAnim(AnimIds.table[5][4]);
            }
        } else if ((currentAnim == AnimIds.table[5][4]) || (currentAnim == AnimIds.table[5][11])) {
            if (animFinished) {
                setState(7);
                playAnim(AnimIds.table[7][0]);
            }
        } else if (currentAnim == AnimIds.table[5][8]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[5][9]);
            }
        } else if (currentAnim == AnimIds.table[5][9]) {
            if (fallSpeed >= 0) {
                setFlag(1090519040);
                playAnim(AnimIds.table[5][10]);
            }
        } else if (currentAnim == AnimIds.table[5][10]) {
            if (animFinished) {
                setState(7);
                playAnim(AnimIds.table[7][0]);
            }
        }
        // Second chain, checked on every pass after the first: [5][5] leads to [5][6], then to
        // [5][7] once fallSpeed is no longer negative, ending in state 7 with [7][1].
        if (currentAnim == AnimIds.table[5][5]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[5][6]);
            }
        } else if (currentAnim == AnimIds.table[5][6]) {
            if (fallSpeed >= 0) {
                setFlag(1090519040);
                playAnim(AnimIds.table[5][7]);
            }
        } else if (currentAnim == AnimIds.table[5][7]) {
            if (animFinished) {
                setState(7);
                playAnim(AnimIds.table[7][1]);
            }
        }
    }

    /**
     * State 6 handler: after checkEnvironment, moves to state 7 once animFinished is true.
     */
    public final void handleRoll() {
        if (checkEnvironment()) {
            return;
        }
        if (animFinished) {
            setState(7);
            playAnim(AnimIds.table[7][0]);
        }
    }

    /**
     * State 36 handler. Setting attacking here makes takeDamage ignore hits while this state runs.
     * Key 2 from [36][1] plays [36][3], which ends in idle.
     */
    public final void handleSpecial() {
        attacking = true;
        if (currentAnim == AnimIds.table[36][0]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[36][1]);
            }
        } else if (currentAnim == AnimIds.table[36][1]) {
            if ((Input.pressed(2)) || (Input.held(2))) {
                playAnim(AnimIds.table[36][3]);
            } else if (Input.pressed(16384)) {
                return;
            }
        } else if (currentAnim == AnimIds.table[36][2]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[36][1]);
            }
        } else if (currentAnim == AnimIds.table[36][3]) {
            if (hasFlag(1140850688)) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        }
    }

    /**
     * State 7 handler. A drop of more than 65536 since fallStartY (256 pixels) applies damage
     * equal to all remaining health and restarts the world; a fall from pixel 100 to pixel 357,
     * for example, qualifies. The remaining checks still run in the same pass.
     */
    public final void handleFallDeath() {
        if (posY - fallStartY > 65536) {
            takeDamage(this, stats[0]);
            World.restart();
        }
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        // Reached only when animFinished is true; repeats timedFx(16, 70) until the flag ends the
        // state in idle.
        World.timedFx(16, 70);
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    /**
     * State 34 handler. [34][0] advances to [34][1], and animFinished false falls to state 6. The
     * back key turns round, key 1 enters state 35 with canAttackRoll or idle without it, and the
     * facing key walks (state 1) unless blocked is set.
     */
    public final void handleClimb() {
        if ((currentAnim == AnimIds.table[34][0]) && (hasFlag(1140850688))) {
            playAnim(AnimIds.table[34][1]);
        }
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        if ((Input.pressed(facingKey(false))) || (Input.held(facingKey(false)))) {
            turnAround();
            return;
        }
        if ((Input.pressed(1)) && (canAttackRoll)) {
            setState(35);
            playAnim(AnimIds.table[35][0]);
            addFlag(1107296256);
            return;
        }
        if (Input.pressed(1)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
            return;
        }
        if (((Input.held(facingKey(true))) || (Input.pressed(facingKey(true)))) && (!blocked)) {
            setState(1);
            playAnim(AnimIds.table[1][0]);
            setFlag(1107296256);
        }
    }

    /**
     * State 45 handler. The respawn or game end happens only on a pass where World.timer equals
     * exactly 30. Respawning moves the player to pickupX/pickupY, resets timers, recentres the
     * camera and unpauses the world, and then [45][2] ends in idle.
     */
    public final void handleStart() {
        if (currentAnim == AnimIds.table[45][0]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[45][1]);
            }
        }
        if (World.timer == 30) {
            if (noRespawn) {
                World.setMode(8);
            } else {
                playAnim(AnimIds.table[45][2]);
                posX = pickupX;
                posY = pickupY;
                resetTimers();
                updatePosition();
                World.setPaused(false);
            }
        }
        if (currentAnim == AnimIds.table[45][2]) {
            if (hasFlag(1140850688)) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        }
    }

    /**
     * State 10 handler. When the hurt animation's flag is set, the player returns to prevState
     * with that state's usual animation, except that prevState 12 goes to idle. Literal ids 115
     * and 113 are used for states 38 and 37.
     */
    public final void handleHurt() {
        if (hasFlag(1140850688)) {
            setFlag(1509949440);
            if (prevState == 0) {
                setState(prevState);
                playAnim(AnimIds.table[0][0]);
            } else if (prevState == 4) {
                setState(prevState);
                playAnim(AnimIds.table[4][0]);
            } else if (prevState == 38) {
                setState(prevState);
                playAnim(115);
            } else if (prevState == 37) {
                setState(prevState);
                playAnim(113);
            } else if (prevState == 1) {
                setState(prevState);
                playAnim(AnimIds.table[1][0]);
            } else if (prevState == 12) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            } else {
                setState(prevState);
                playAnim(AnimIds.table[0][0]);
            }
        }
    }

    /**
     * State 46 goes to idle once the flag of [46][0] is set.
     */
    public final void handleKnockback() {
        if ((currentAnim == AnimIds.table[46][0]) && (hasFlag(1140850688))) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    /**
     * State 11 deactivates the player and switches World to mode 8 on the first pass in this
     * state.
     */
    public final void handleDying() {
        addFlag(1075838976);
        setActive(false);
        World.setMode(8);
    }

    /**
     * State 3 handler: state 6 when animFinished is false, idle when the flag is set.
     */
    public final void handleBlock() {
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    /**
     * State 23 handler. Key 1 while stuck moves the player to the anchor in state 12. In [23][1],
     * key 1 plays [23][2] and key 2 plays [23][3], and releasing the key returns to [23][1]. In
     * [23][2], fallSpeed is zeroed while rectA[3] from getRect(1) is below ledgeMinX; in [23][3],
     * going past ledgeMaxX drops the player into state 6.
     */
    public final void handleLedge() {
        if ((stuck) && ((Input.pressed(1)) || (Input.held(1)))) {
            posX = anchorX;
            posY = anchorY;
            setState(12);
            playAnim(AnimIds.table[12][0]);
            addFlag(1107296256);
        }
        if ((currentAnim == AnimIds.table[23][0]) && (hasFlag(1140850688))) {
            playAnim(AnimIds.table[23][1]);
        }
        if (currentAnim == AnimIds.table[23][1]) {
            if (Input.pressed(1)) {
                playAnim(AnimIds.table[23][2]);
            }
            if (Input.pressed(2)) {
                playAnim(AnimIds.table[23][3]);
            }
        } else if (currentAnim == AnimIds.table[23][2]) {
            if (!Input.held(1)) {
                playAnim(AnimIds.table[23][1]);
                return;
            }
            getRect(1, Actor.rectA);
            if (Actor.rectA[3] < ledgeMinX) {
                fallSpeed = 0;
            }
        } else if (currentAnim == AnimIds.table[23][3]) {
            if (!Input.held(2)) {
                playAnim(AnimIds.table[23][1]);
            }
            getRect(1, Actor.rectA);
            if (Actor.rectA[3] > ledgeMaxX) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
        }
    }

    /**
     * State 14 handler. A ledge reported on this pass snaps the player to ledgeMaxX when posY is
     * at most ledgeMaxX + 10 pixels (for ledgeMaxX 100, up to 110 << 8), unless state 23 was left
     * within 10 frames' time. Key 1 enters state 16 and stuck grabs the anchor; [14][1] ends in
     * state 7, and [14][2] ends in a turned state 5.
     */
    public final void handleCharge() {
        if ((ledgeReady) && ((prevState != 23) || (stateTimer > 10 * frameTime())) && (posY <= ledgeMaxX + 10 << 8)) {
            posY = (ledgeMaxX << 8);
            setLean(ledgeAnim);
            // ledgeY supplies the horizontal position, with one extra pixel when facing() is -1.
            posX = (ledgeY + ((facing() == -1 ? 1 : 0) << 8));
            playAnimAt(AnimIds.table[23][0], -1, 3);
            setState(23);
            setFlag(1107296256);
            setLean(ledgeAnim);
        }
        if (currentAnim == AnimIds.table[14][0]) {
            if (Input.pressed(1)) {
                setState(16);
                playAnimAt(AnimIds.table[16][0], 8, -1);
            } else if (stuck) {
                posX = anchorX;
                posY = anchorY;
                setState(13);
                playAnim(AnimIds.table[13][0]);
            } else if ((!Input.held(facingKey(true))) || (hasFlag(1140850688))) {
                addFlag(1107296256);
                playAnim(AnimIds.table[14][1]);
            }
        } else if (currentAnim == AnimIds.table[14][1]) {
            if (Input.pressed(1)) {
                setState(16);
                playAnimAt(AnimIds.table[16][0], 8, -1);
            } else if (animFinished) {
                setState(7);
                playAnimAt(AnimIds.table[7][0], 8, -1);
            }
        } else if (currentAnim == AnimIds.table[14][2]) {
            if (hasFlag(1140850688)) {
                setState(5);
                playAnimAt(AnimIds.table[5][1], 8, -1);
                turnAround();
            }
        }
    }

    /**
     * State 15 ends in state 6 as soon as canRoll is false, canStrike or canLeap is true, or key 1
     * is released.
     */
    public final void handleGlide() {
        if ((!canRoll) || (canStrike) || (canLeap) || (!Input.held(1))) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
        }
    }

    /**
     * State 19 handler. The position the player would reach, posX + velX, is tested with its box
     * edges against boundMinX and boundMaxX, then clamped with velX zeroed. For example, a box
     * left edge of -8 with boundMinX 1000 << 8 keeps posX at 1008 << 8 or more. posY stays on
     * warpY.
     */
    public final void handleSlide() {
        fillBox(1, Actor.rectA);
        if (posX + velX + (Actor.rectA[0] << 8) < boundMinX) {
            posX = (boundMinX - (Actor.rectA[0] << 8));
            velX = 0;
        } else if (posX + velX + (Actor.rectA[2] << 8) > boundMaxX) {
            posX = (boundMaxX - (Actor.rectA[2] << 8));
            velX = 0;
        }
        posY = warpY;
        // Animation graph: [19][0] settles into [19][2]. From there the facing key moves with
        // [19][1], the back key turns and moves, key 16384 attacks with [19][4], and key 2 or the
        // lack of a warp report leaves for state 6.
        if (currentAnim == AnimIds.table[19][0]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[19][2]);
            }
        } else if (currentAnim == AnimIds.table[19][2]) {
            if ((Input.pressed(facingKey(true))) || (Input.held(facingKey(true)))) {
                playAnim(AnimIds.table[19][1]);
                return;
            }
            if ((Input.pressed(facingKey(false))) || (Input.held(facingKey(false)))) {
                turnAround();
                playAnim(AnimIds.table[19][1]);
                return;
            }
            if (Input.pressed(16384)) {
                playAnim(AnimIds.table[19][4]);
                return;
            }
            // warpPending is only true on passes where a warp was reported, so without one this
            // state ends.
            if ((Input.pressed(2)) || (!warpPending)) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
        } else if (currentAnim == AnimIds.table[19][1]) {
            if ((!Input.held(facingKey(true))) && (!Input.held(facingKey(false)))) {
                playAnim(AnimIds.table[19][2]);
                return;
            }
            if (Input.pressed(16384)) {
                playAnim(AnimIds.table[19][4]);
            }
        } else if (currentAnim == AnimIds.table[19][4]) {
            // Hits apply on every pass of the [19][4] attack.
            handleGuardAir();
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[19][2]);
            }
        } else if (currentAnim == AnimIds.table[19][3]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[19][2]);
            }
        }
    }

    /**
     * State 20 handler. Hits apply on every pass, key 1 enters state 5 at [5][1], and blocked or
     * warpType 4 drops the player into state 6.
     */
    public final void handleThrow() {
        handleGuardAir();
        if (Input.pressed(1)) {
            setState(5);
            playAnimAt(AnimIds.table[5][1], 0, 1);
            addFlag(1107296256);
            return;
        }
        if ((blocked) || (warpType == 4)) {
            setState(6);
            playAnimAt(AnimIds.table[6][0], 8, 3);
        }
    }

    /**
     * State 30 handler. stateTimer grows a second time per pass here, so delays in this state run
     * twice as fast. [30][7] is the hub: the facing key plays [30][8], the back key turns round,
     * key 2 plays [30][9] one pixel below warpY, and key 1 enters state 5. Most other animations
     * return to [30][0] or [30][7] when their flag is set.
     */
    public final void handleRush() {
        stateTimer += frameTime();
        if (currentAnim == AnimIds.table[30][4]) {
            // A fresh key 1 press without canStrike pauses World and snaps to warpY;
            // World.isDone() instead drops the player into state 6.
            if ((Input.justPressed(1)) && (!canStrike)) {
                playAnim(AnimIds.table[30][5]);
                World.pause();
                posY = warpY;
            } else if (World.isDone()) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
        } else if (currentAnim == AnimIds.table[30][5]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][7]);
            }
        } else if (currentAnim == AnimIds.table[30][0]) {
            if ((Input.pressed(facingKey(true))) || (Input.held(facingKey(true)))) {
                playAnim(AnimIds.table[30][1]);
            } else if (Input.pressed(facingKey(false))) {
                turnAround();
            } else if ((Input.pressed(2)) || (!warpPending)) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
        } else if (currentAnim == AnimIds.table[30][1]) {
            if (!warpPending) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            } else if (!Input.held(facingKey(true))) {
                playAnim(AnimIds.table[30][0]);
            }
        } else if (currentAnim == AnimIds.table[30][6]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][7]);
            }
        } else if (currentAnim == AnimIds.table[30][7]) {
            if ((Input.pressed(facingKey(true))) || (Input.held(facingKey(true)))) {
                playAnim(AnimIds.table[30][8]);
            } else if (Input.pressed(facingKey(false))) {
                turnAround();
            } else if ((Input.pressed(2)) || (Input.held(2))) {
                playAnim(AnimIds.table[30][9]);
                posY = (warpY + 256);
            } else if (Input.pressed(1)) {
                setState(5);
                playAnim(AnimIds.table[5][0]);
                addFlag(1107296256);
            }
        } else if (currentAnim == AnimIds.table[30][8]) {
            // From [30][8], canRush leaves for state 1, the lack of a warp report makes the player
            // fall, and releasing the facing key goes back to [30][7].
            if (canRush) {
                setState(1);
                playAnim(AnimIds.table[1][0]);
                setFlag(1107296256);
            } else if (!warpPending) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            } else if (!Input.held(facingKey(true))) {
                playAnim(AnimIds.table[30][7]);
            }
        } else if (currentAnim == AnimIds.table[30][2]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][7]);
            }
        } else if (currentAnim == AnimIds.table[30][9]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][0]);
            }
        } else if (currentAnim == AnimIds.table[30][10]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][7]);
            }
        } else if (currentAnim == AnimIds.table[30][3]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[30][0]);
            }
        }
    }

    /**
     * State 24 handler. Directional release animations return to [24][0] at their flag. Key 16384
     * leaves for state 5 and undoes the flag changes setState made on entry. Keys 1 and 2 shorten
     * or lengthen bounceCount when bounceEnabled is set, keys 4 and 8 push the swing, then
     * updateBounce advances it and the position is rebuilt from the pivot.
     */
    public final void handleSwing() {
        if (hasFlag(1140850688)) {
            if ((currentAnim == AnimIds.table[24][1]) && (!Input.held(4))) {
                playAnim(AnimIds.table[24][0]);
            } else if ((currentAnim == AnimIds.table[24][2]) && (!Input.held(8))) {
                playAnim(AnimIds.table[24][0]);
            } else if ((currentAnim == AnimIds.table[24][4]) && (!Input.held(2))) {
                playAnim(AnimIds.table[24][0]);
            } else if ((currentAnim == AnimIds.table[24][3]) && (!Input.held(1))) {
                playAnim(AnimIds.table[24][0]);
            }
        }
        if (Input.pressed(16384)) {
            setState(5);
            playAnimAt(AnimIds.table[5][1], 0, 1);
            addFlag(1107296256);
            flags |= 16777216;
            flags &= -33;
            return;
        }
        if ((bounceEnabled) && ((Input.pressed(1)) || (Input.held(1)))) {
            // bounceCount never drops below 5: at 6, key 1 gives 4, which is raised to 5.
            bounceCount -= 2;
            if (bounceCount < 5) {
                bounceCount = 5;
            }
            if (currentAnim != AnimIds.table[24][3]) {
                playAnim(AnimIds.table[24][3]);
                setFlag(1107296256);
            }
        }
        if ((bounceEnabled) && ((Input.pressed(2)) || (Input.held(2)))) {
            // Each pass with key 2 adds 5; for bounceCount 10 and maxBounce 20, two passes reach
            // 20 and end the swing in state 6.
            bounceCount += 5;
            if (currentAnim != AnimIds.table[24][4]) {
                playAnim(AnimIds.table[24][4]);
                setFlag(1107296256);
            }
            if (bounceCount >= maxBounce) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 3);
                flags |= 16777216;
                flags &= -33;
                return;
            }
        }
        if ((Input.held(4)) && (canBounceLeft)) {
            if (currentAnim != AnimIds.table[24][1]) {
                playAnim(AnimIds.table[24][1]);
                addFlag(1107296256);
            }
            // From rest, a key 4 push starts with velocity 8 and step -bounceSpeed. Mid-swing it
            // grows a non-positive velocity by half its size (-6 becomes -9) and adds 4 to a
            // positive one.
            if (grounded) {
                bounceVelocity = 8;
                grounded = false;
                bouncingUp = true;
                bounceTurned = false;
                bounceStep = (-bounceSpeed);
            } else if (bounceVelocity <= 0) {
                bounceVelocity += (-Math.abs(bounceVelocity / 2));
            } else {
                bounceVelocity += 4;
            }
            canBounceLeft = false;
        }
        if ((Input.held(8)) && (canBounceRight)) {
            if (currentAnim != AnimIds.table[24][2]) {
                playAnim(AnimIds.table[24][2]);
                addFlag(1107296256);
            }
            // Key 8 mirrors key 4: velocity -8 and step +bounceSpeed from rest. Mid-swing, 6
            // becomes 9, and a negative velocity loses 4 more.
            if (grounded) {
                bounceVelocity = -8;
                grounded = false;
                bouncingUp = false;
                bounceTurned = false;
                bounceStep = bounceSpeed;
            } else if (bounceVelocity >= 0) {
                bounceVelocity += Math.abs(bounceVelocity / 2);
            } else {
                bounceVelocity -= 4;
            }
            canBounceRight = false;
        }
        updateBounce();
        // The final position is always the pivot plus the Physics offsets from bounceCount << 8
        // and bounceHeight, so the posX set in updateBounce is overwritten here.
        int i = Physics.offsetX(bounceCount << 8, bounceHeight);
        int j = Physics.offsetY(bounceCount << 8, bounceHeight);
        posX = (bounceBaseX + i);
        posY = (bounceBaseY + j);
    }

    /**
     * Advances the swing by one step. A velocity that reaches zero against the current direction
     * turns the swing and re-arms both pushes. Reaching the middle height 64 after a turn either
     * stops the swing, when |velocity| is 2 or less, or reverses bounceStep. Then the velocity
     * gains bounceStep, capped at ±maxSpeed, and moves bounceHeight, clamped to 0..128.
     */
    public final void updateBounce() {
        if (grounded) {
            return;
        }
        if (((!bouncingUp) && (bounceVelocity >= 0)) || ((bouncingUp) && (bounceVelocity <= 0))) {
            bouncingUp = (!bouncingUp);
            bounceVelocity = 0;
            bounceTurned = true;
            canBounceRight = true;
            canBounceLeft = true;
        } else if ((((bouncingUp) && (bounceHeight >= 64)) || ((!bouncingUp) && (bounceHeight <= 64))) && (bounceTurned)) {
            if (Math.abs(bounceVelocity) <= 2) {
                grounded = true;
                bounceVelocity = 0;
                if (state == 24) {
                    posX = bounceBaseX;
                }
                canBounceRight = true;
                canBounceLeft = true;
                return;
            }
            bounceStep = (-bounceStep);
            bounceTurned = false;
            bounceHeight = 64;
        }
        bounceVelocity += bounceStep;
        // Example: velocity 14 with step 2 becomes 16 and is capped to 15; bounceHeight 120 then
        // becomes 135 and is clamped to 128.
        if (Math.abs(bounceVelocity) >= maxSpeed) {
            bounceVelocity = (bounceVelocity > 0 ? maxSpeed : -maxSpeed);
        }
        bounceHeight += bounceVelocity;
        if (bounceHeight < 0) {
            bounceHeight = 0;
        } else if (bounceHeight > 128) {
            bounceHeight = 128;
        }
    }

    /**
     * Handles surfaces and holds reported for this pass in a fixed priority: warp, kick (swing),
     * ledge, stuck anchor, burrow. Each entry is ignored while the player has just left the target
     * state and stateTimer is still within 3, 5 or 10 frames' time. Returns true when the caller
     * should stop; a pending warp returns true even when no branch matched, for example with
     * warpType 4.
     */
    public final boolean checkEnvironment() {
        if (warpPending) {
            if ((warpType == 0) && ((prevState != 19) || (stateTimer > 3 * frameTime()))) {
                posY = warpY;
                if (posX < boundMinX) {
                    posX = boundMinX;
                } else if (posX > boundMaxX) {
                    posX = boundMaxX;
                }
                setState(19);
                playAnim(AnimIds.table[19][0]);
            } else if ((warpType == 2) && ((prevState != 20) || (stateTimer > 3 * frameTime()))) {
                posX = warpX;
                posY = warpY;
                setLean(warpVel);
                setState(20);
                playAnim(AnimIds.table[20][0]);
            } else if ((warpType == 1) && ((prevState != 18) || (stateTimer > 3 * frameTime()))) {
                posX = warpX;
                setState(18);
                playAnimAt(AnimIds.table[18][1], -1, 1);
                if (posY < minY) {
                    posY = minY;
                }
            } else if ((warpType == 3) && ((prevState != 30) || (stateTimer > 5 * frameTime()))) {
                posY = (warpY + 256);
                setState(30);
                if (posX < boundMinX) {
                    posX = boundMinX;
                } else if (posX > boundMaxX) {
                    posX = boundMaxX;
                }
                // When fallSpeed is not lower than prevFallSpeed, [30][4] plays with an effect
                // spawned 30 pixels to the left; otherwise [30][0] plays.
                if (fallSpeed - prevFallSpeed >= 0) {
                    playAnim(AnimIds.table[30][4]);
                    World.spawnEffect(false, (posX >> 8) - 30, posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
                } else {
                    playAnim(AnimIds.table[30][0]);
                }
            }
            setFlag(1107296256);
            return true;
        }
        if ((kickPending) && ((prevState != 24) || (stateTimer > 5 * frameTime()))) {
            playAnimAt(AnimIds.table[24][0], -1, 1);
            setState(24);
            setFlag(1107296256);
            return true;
        }
        if ((ledgeReady) && ((prevState != 23) || (stateTimer > 10 * frameTime()))) {
            // While falling, ledgeMinX wins only when it is strictly nearer; ties and non-falling
            // cases go to ledgeMaxX. Example: pixel 108 with ledgeMaxX 100 and ledgeMinX 110 snaps
            // to 110, but pixel 105 is a tie and snaps to 100.
            if ((fallSpeed > 0) && (Math.abs((posY >> 8) - ledgeMaxX) > Math.abs((posY >> 8) - ledgeMinX))) {
                posY = (ledgeMinX << 8);
            } else {
                posY = (ledgeMaxX << 8);
            }
            setLean(ledgeAnim);
            posX = (ledgeY + ((facing() == -1 ? 1 : 0) << 8));
            playAnimAt(AnimIds.table[23][0], -1, 3);
            setState(23);
            setFlag(1107296256);
            return true;
        }
        if ((stuck) && ((prevState != 13) || (stateTimer > 5 * frameTime()))) {
            posX = anchorX;
            posY = anchorY;
            // In [5][6] or [5][7] the anchor only changes the animation and the state stays as it
            // is; otherwise the player enters state 13.
            if ((currentAnim == AnimIds.table[5][7]) || (currentAnim == AnimIds.table[5][6])) {
                if (!playAnim(AnimIds.table[13][1])) {
                    playAnim(AnimIds.table[13][0]);
                }
            } else {
                setState(13);
                playAnim(AnimIds.table[13][0]);
            }
            return true;
        }
        // Burrowing places the player above the anchor by the box height (bounds[3] - bounds[1]
        // pixels) and sets extras[0], so handleLadder raises flag 1140850688 on its next pass.
        if ((canBurrow) && (state != 28)) {
            setState(28);
            addFlag(1342177280);
            extras[0] = 1;
            playAnim(AnimIds.table[28][0]);
            posX = anchorX;
            posY = (anchorY - (bounds[3] - bounds[1] << 8));
            return true;
        }
        // canStrike only stops upward motion here and does not end the caller's pass.
        if ((canStrike) && (fallSpeed < 0)) {
            fallSpeed = 0;
        }
        return false;
    }

    /**
     * State 48 handler; takeDamage ignores damage while in this state.
     */
    public final void handleRecover() {
        tryDodge();
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    /**
     * State 16 handler: at the flag it turns round and enters state 5 with velX of ±3072 (12
     * pixels) along the new facing().
     */
    public final void handleBurst() {
        if (hasFlag(1140850688)) {
            turnAround();
            setState(5);
            playAnimAt(AnimIds.table[5][1], 8, -1);
            if (facing() == 1) {
                velX = 3072;
            } else {
                velX = -3072;
            }
        }
    }

    /**
     * State 26 handler. Its branches read pushTarget.posX, so pushTarget must be set while in this
     * state. In [26][0] and [26][1], a held side key pulls when the player is on that key's side
     * of the object and pushes otherwise (only if canPush). [26][1] also lets go on key 16384 or
     * key 2, and both can cling via findPushSpot.
     */
    public final void handleCarry() {
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        if (currentAnim == AnimIds.table[26][1]) {
            if (Input.held(4) || Input.held(8)) {
                boolean bool = Input.held(4);
                // Example: key 4 held with posX greater than the object's posX plays the pull
                // animation [26][2]; with posX smaller, the player pushes.
                if ((bool && posX > pushTarget.posX) || (!bool && posX < pushTarget.posX)) {
                    playAnim(AnimIds.table[26][2]);
                } else {
                    if (!canPush()) {
                        return;
                    }
                    playAnim(AnimIds.table[26][3]);
                }
                followTarget();
                return;
            }
            if ((Input.pressed(16384)) || (Input.pressed(2))) {
                pushTarget.velX = 0;
                setState(0);
                playAnim(AnimIds.table[0][0]);
            } else if ((Input.held(1)) && (findPushSpot())) {
                posX = spawnX;
                posY = spawnY;
                setState(27);
                addFlag(1107296256);
                playAnim(AnimIds.table[27][0]);
            }
        } else if (currentAnim == AnimIds.table[26][0]) {
            if (Input.held(4) || Input.held(8)) {
                boolean bool = Input.held(4);
                if ((bool && posX > pushTarget.posX) || (!bool && posX < pushTarget.posX)) {
                    playAnim(AnimIds.table[26][2]);
                } else {
                    if (!canPush()) {
                        return;
                    }
                    playAnim(AnimIds.table[26][3]);
                }
                followTarget();
                return;
            }
            if ((Input.held(1)) && (findPushSpot())) {
                posX = spawnX;
                posY = spawnY;
                setState(27);
                addFlag(1107296256);
                playAnim(AnimIds.table[27][0]);
            }
        } else if (currentAnim == AnimIds.table[26][2]) {
            // While pulling, the player stays attached until velX is zero or the key matching
            // facing() (4 for -1, 8 for 1) is released; then the object stops and the player
            // idles.
            followTarget();
            if ((pushTarget != null) && ((velX == 0) || ((currentAnim == AnimIds.table[26][2]) &&
                    (((facing() == -1) && (!Input.held(4))) || ((facing() == 1) && (!Input.held(8))))))) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
                pushTarget.velX = 0;
            }
        } else if ((currentAnim == AnimIds.table[26][3]) &&
                (currentAnim == AnimIds.table[26][3])) {
            // While pushing, releasing the key opposite facing() (4 for facing() 1, 8 for -1) or
            // becoming pushBlocked returns to [26][1] and stops the object.
            if ((((facing() == 1) && (!Input.held(4))) || ((facing() == -1) && (!Input.held(8)))) ||
                    (!canPush())) {
                playAnim(AnimIds.table[26][1]);
                pushTarget.velX = 0;
            }
        }
    }

    /**
     * State 27 handler: at the flag it releases the hold and returns to idle.
     */
    public final void handleWallCling() {
        if (currentAnim == AnimIds.table[27][0]) {
            if (hasFlag(1140850688)) {
                setFlag(1107296256);
                releaseHold();
                setState(0);
                playAnimAt(AnimIds.table[0][0], 8, 3);
                setFlag(1107296256);
            }
        }
    }

    /**
     * State 28 handler, covering ladder movement and its entry and exit animations. In [28][0] it
     * reads the four direction keys and exits at the top or bottom by snapping to a 16-pixel tile
     * row. It attacks with key 2 or 16384, moves with fallSpeed ±1024 while up or down is wanted,
     * stops when no key is down, and jumps off sideways with key 4 or 8.
     */
    public final void handleLadder() {
        if (currentAnim == AnimIds.table[28][0]) {
            boolean up = Input.held(1) | Input.pressed(1);
            boolean down = Input.held(2) | Input.pressed(2);
            boolean left = Input.held(4) | Input.pressed(4);
            boolean right = Input.held(8) | Input.pressed(8);
            if ((fallSpeed < 0) && (!canBurrow) && (!canStrike)) {
                getRect(1, Actor.rectA);
                // Snaps to the last pixel of the 16-pixel row holding rectA[1]: for 37 that is 32
                // + 15 = 47, stored as 47 << 8.
                posY = (Actor.rectA[1] / 16 * 16 + 16 - 1 << 8);
                setFlag(1241513984);
                playAnim(AnimIds.table[28][2]);
                return;
            }
            // Moving down with animFinished true acts as a down request and raises the flag, so
            // the bottom exit below can run on this pass. Moving down without it, and without
            // canBurrow, falls into state 6.
            if ((fallSpeed > 0) && (animFinished)) {
                down = true;
                addFlag(1140850688);
            } else if ((fallSpeed > 0) && (!canBurrow)) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
            setFlag(1342177280);
            if (Input.justPressed(2)) {
                setFlag(1509949440);
                playAnim(AnimIds.table[28][4]);
                return;
            }
            // Key 16384 plays [28][3] only when findNear returns a living actor.
            if (Input.pressed(16384)) {
                fillBox(1, Actor.rectA);
                Actor localActor = findNear(-1, 1, 20, 0, -1);
                if ((localActor != null) && (localActor.stats[0] > 0)) {
                    playAnim(AnimIds.table[28][3]);
                }
            }
            // extras[0] = 1, set by checkEnvironment or the re-mount paths, forces one pass
            // through the movement logic without waiting for the flag.
            if (extras[0] == 1) {
                addFlag(1140850688);
                extras[0] = 0;
            }
            if (!hasFlag(1140850688)) {
                return;
            }
            if (((up) && (fallSpeed <= 0)) || ((down) && (fallSpeed >= 0))) {
                if ((!up) || (!canStrike)) {
                    // The 1207959552 flag goes through setFlag on frame 0 and through addFlag on
                    // other frames; the [28][1] and [28][2] exits test it to choose between
                    // mounting again and going idle.
                    if (frame == 0) {
                        addFlag(1107296256);
                        setFlag(1207959552);
                        playAnim(AnimIds.table[28][0]);
                    } else {
                        addFlag(1107296256);
                        addFlag(1207959552);
                        playAnim(AnimIds.table[28][0]);
                    }
                    // The climbing speed has magnitude 1024, which is 4 << 8, and is negative for
                    // up.
                    fallSpeed = (up ? -1024 : 1024);
                }
                if (down) {
                    if (animFinished) {
                        getRect(1, Actor.rectA);
                        posY = (Actor.rectA[3] / 16 * 16 + 16 - 1 << 8);
                        setFlag(1241513984);
                        addFlag(1107296256);
                        playAnim(AnimIds.table[28][1]);
                    }
                } else if ((up) && (!canBurrow) && (!canStrike)) {
                    getRect(1, Actor.rectA);
                    posY = (Actor.rectA[1] / 16 * 16 + 16 - 1 << 8);
                    setFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                    return;
                }
            } else if ((!left) && (!right)) {
                actionFrame = -1;
                fallSpeed = 0;
            } else if (left) {
                setLean(-1);
                setFlag(1509949440);
                playAnim(AnimIds.table[28][5]);
            } else {
                setFlag(1509949440);
                setLean(1);
                playAnim(AnimIds.table[28][5]);
            }
            return;
        }
        // [28][1] ends in idle unless flag 1207959552 is set; in that case the player mounts again
        // bounds[3] + 1 pixels higher, with extras[0] set.
        if (currentAnim == AnimIds.table[28][1]) {
            if (hasFlag(1140850688)) {
                setFlag(1107296256);
                if (!hasFlag(1207959552)) {
                    setState(0);
                    playAnim(AnimIds.table[0][0]);
                    return;
                }
                setFlag(1207959552);
                addFlag(1342177280);
                playAnim(AnimIds.table[28][0]);
                posY -= (bounds[3] + 1 << 8);
                extras[0] = 1;
            }
        } else if (currentAnim == AnimIds.table[28][2]) {
            if (hasFlag(1207959552)) {
                if (hasFlag(1140850688)) {
                    addFlag(1342177280);
                    extras[0] = 1;
                    playAnim(AnimIds.table[28][0]);
                }
            } else if (hasFlag(1140850688)) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        } else if (currentAnim == AnimIds.table[28][4]) {
            handleGuardAir();
            if ((fallSpeed > 0) && (!canBurrow)) {
                setState(6);
                playAnimAt(AnimIds.table[6][0], -1, 1);
            }
            if (animFinished) {
                getRect(1, Actor.rectA);
                posY = (Actor.rectA[3] / 16 * 16 + 16 - 1 << 8);
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        } else if (currentAnim == AnimIds.table[28][5]) {
            checkEnvironment();
            if (hasFlag(1140850688)) {
                posY += (bounds[3] << 8);
                addFlag(1107296256);
                playAnim(AnimIds.table[5][4]);
            }
        } else if (currentAnim == AnimIds.table[5][4]) {
            checkEnvironment();
            if (hasFlag(1140850688)) {
                setState(6);
                setFlag(1090519040);
                playAnimAt(AnimIds.table[6][0], -1, 1);
                return;
            }
            if (animFinished) {
                setFlag(1107296256);
                setState(7);
                playAnim(AnimIds.table[7][0]);
            }
            if (canBurrow) {
                setState(28);
                addFlag(1342177280);
                extras[0] = 1;
                playAnim(AnimIds.table[28][0]);
                posX = anchorX;
                posY = (anchorY - (bounds[3] - bounds[1] << 8));
            }
        } else if (currentAnim == AnimIds.table[28][6]) {
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[28][0]);
            }
        } else if (currentAnim == AnimIds.table[28][3]) {
            handleGuardAir();
            if (hasFlag(1140850688)) {
                playAnim(AnimIds.table[28][0]);
            }
        }
    }

    /**
     * Draws nothing when spriteId is negative. The sprite and overlay are placed at the pixel
     * position minus the camera, mirrored according to flag -2147483647 and flipped.
     */
    public final void draw(Graphics paramGraphics) {
        if (spriteId < 0) {
            return;
        }
        SpriteSheet localSpriteSheet = World.sprites[spriteId];
        int i = (posX >> 8) - World.cameraX;
        int j = (posY >> 8) - World.cameraY;
        localSpriteSheet.draw(paramGraphics, currentAnim, frame, i, j, hasFlag(-2147483647), flipped);
        drawOverlay(paramGraphics, (posX >> 8) - World.cameraX, (posY >> 8) - World.cameraY);
    }

    /**
     * true with the flag clear, or false with it set, gives 8; the other two cases give 4, so
     * facingKey(true) and facingKey(false) always differ.
     */
    public final int facingKey(boolean paramBoolean) {
        return (paramBoolean ^ hasFlag(-2147483647)) ? 8 : 4;
    }

    /**
     * Gives the object the player's velX and places the player flush against it. posX becomes the
     * object's posX plus the gap between the object's edge and the player's opposite edge; for
     * example, an object right edge of 8 and a player left edge of -6 give 14 pixels. When blocked
     * while moving the object (not in [26][0] or [26][1]), it releases the object instead. A null
     * pushTarget only logs and returns.
     */
    public final void followTarget() {
        if (pushTarget == null) {
            Log.assertTrue(false, "m_pushPullObj is null(in followBox())");
            return;
        }
        pushTarget.velX = velX;
        pushTarget.fillBox(1, Actor.rectA);
        fillBox(1, Actor.rectB);
        if (hasFlag(-2147483647)) {
            if ((!blocked) || (currentAnim == AnimIds.table[26][1]) || (currentAnim == AnimIds.table[26][0])) {
                posX = (pushTarget.posX + (Actor.rectA[2] - Actor.rectB[0] << 8));
            } else {
                attachTarget(2, pushTarget);
            }
        } else if ((!blocked) || (currentAnim == AnimIds.table[26][1]) || (currentAnim == AnimIds.table[26][0])) {
            posX = (pushTarget.posX + (Actor.rectA[0] - Actor.rectB[2] << 8));
        } else {
            attachTarget(2, pushTarget);
        }
    }

    /**
     * True exactly when pushBlocked is false.
     */
    private boolean canPush() {
        if (!pushBlocked) {
            return true;
        }
        return false;
    }

    // Checks the tiles beside the player and, if climbable, stores the top of the push target in spawnX/spawnY.
    private boolean findPushSpot() {
        // i is the pixel column 15 beyond the box side that facing() points to; k is the tile
        // column one tile back toward the player from that point.
        int i = (posX >> 8) + (facing() == -1 ? bounds[0] - 15 : bounds[2] + 15);
        int j = i / 16;
        int k = j + (facing() == -1 ? 1 : -1);
        int m = ((posY >> 8) + bounds[3]) / 16;
        int n = ((posY >> 8) + bounds[1]) / 16;
        // Rows from n - (m - n) through m are checked, so a span equal to the box's own height
        // beyond its top row is included; top row 5 and bottom row 7 check rows 3 to 7. Any tile
        // 10 there cancels the climb.
        int i1 = n - (m - n);
        for (int i2 = i1; i2 <= m; i2++) {
            if (TileMap.tileAt(k, i2) == 10) {
                return false;
            }
        }
        if ((pushTarget == null) || (!pushTarget.hasMask(16))) {
            return false;
        }
        pushTarget.fillBox(1, Actor.rectA);
        short[] arrayOfShort = Actor.rectA;
        // The object must share the player's exact posY, and the player must be on the far side
        // for the current flag. The spot is the object's edge on the player's side, one pixel
        // above its box top (rectA[1]).
        if (posY != pushTarget.posY) {
            return false;
        }
        if ((hasFlag(-2147483647)) && (posX > pushTarget.posX)) {
            Actor.spawnX = (pushTarget.posX + (arrayOfShort[2] << 8));
            Actor.spawnY = (pushTarget.posY + (arrayOfShort[1] << 8) - 256);
            return true;
        }
        if ((!hasFlag(-2147483647)) && (posX < pushTarget.posX)) {
            Actor.spawnX = (pushTarget.posX + (arrayOfShort[0] << 8));
            Actor.spawnY = (pushTarget.posY + (arrayOfShort[1] << 8) - 256);
            return true;
        }
        return false;
    }

    /**
     * Opens a 10-frame combo window. -1 enables every combo; any other mask enables just its own
     * bits, because comboMask is zeroed first. The step and the matched index restart.
     */
    public final void startCombo(int mask) {
        comboTimer = 10;
        comboIndex = -1;
        comboMask = 0;
        if (mask == -1) {
            comboMask = -1;
        } else {
            comboMask |= mask;
        }
        comboStep = 0;
    }

    /**
     * On each call while the window is open, it decrements comboTimer and takes the first enabled
     * combo whose key for comboStep is pressed. It disables every other enabled combo that is not
     * also pressed or has no later step, and sets comboTimer to -1 so no more scanning happens
     * until the window reopens. Example: startCombo(1) enables combo 0, and key 16384 at step 0
     * makes comboIndex 0.
     */
    public final void advanceCombo() {
        if (comboTimer <= 0) {
            return;
        }
        comboTimer -= 1;
        for (int i = 0; i < comboCount; i++) {
            if ((comboMask & 1 << i) == 0) {
                continue;
            }
            if (!Input.pressed(comboKeys[i][comboStep])) {
                continue;
            }
            comboIndex = i;
            System.out.println("index = " + i);
            for (int j = 0; j < comboCount; j++) {
                if ((i != j) && ((comboMask & 1 << j) != 0)) {
                    if ((!Input.pressed(comboKeys[j][comboStep])) || (comboStep >= comboKeys[j].length - 1)) {
                        comboMask &= (1 << j ^ 0xFFFFFFFF);
                    }
                }
            }
            comboTimer = -1;
            return;
        }
    }

    /**
     * Plays the matched combo's move for comboStep when flag 1073807360 is set or on the first
     * step, reopens a 10-frame window, advances the step, and clears the combo's mask bit once its
     * moves run out. Example from checkGuardInput: combo 1 plays move 125 and comboStep becomes 1,
     * equal to the row length, so bit 1 is cleared. comboIndex returns to -1, so each step needs a
     * new match.
     */
    public final boolean playComboStep() {
        if (comboIndex < 0) {
            return false;
        }
        if ((hasFlag(1073807360)) || (comboStep == 0)) {
            playAnim(comboMoves[comboIndex][comboStep]);
            comboTimer = 10;
            comboStep = (byte) (comboStep + 1);
            if (comboStep >= comboMoves[comboIndex].length) {
                comboMask &= (1 << comboIndex ^ 0xFFFFFFFF);
            }
            comboIndex = -1;
            return true;
        }
        return false;
    }

    /**
     * Key 16384 in state 2 enters state 8 with [8][5] and timedFx(6, 500); in any other state,
     * pressing or holding it goes through playAnimOrSlash.
     */
    private void checkSpecialInput() {
        if ((Input.pressed(16384)) && (state == 2)) {
            World.timedFx(6, 500);
            setState(8);
            playAnim(AnimIds.table[8][5]);
        } else if ((Input.pressed(16384)) || (Input.held(16384))) {
            playAnimOrSlash();
        }
    }

    /**
     * Key 16 while idle shakes the world and runs the one-key combo 1 at once: startCombo(2)
     * enables it, advanceCombo matches the press, and playComboStep plays its move in state 8.
     */
    private void checkGuardInput() {
        if ((Input.pressed(16)) && (state == 0)) {
            World.shake = true;
            setState(8);
            startCombo(2);
            advanceCombo();
            playComboStep();
        }
    }

    /**
     * State 49 handler. While canAttackNow is true, it spawns an actor of type 22 at the centre of
     * the attack box; (a + b) << 7 is the midpoint in fixed point, so 10 and 30 give 20 << 8. It
     * then shifts the actor back by half its own width along facing() and runs its physics once.
     */
    private void handleAttack() {
        if (canAttackNow()) {
            getRect(2, Actor.rectA);
            int i = Actor.rectA[0] + Actor.rectA[2] << 7;
            int j = Actor.rectA[1] + Actor.rectA[3] << 7;
            int k = 0;
            Actor localActor = Actor.spawn(22, 2, i, j, hasFlag(-2147483647));
            localActor.getRect(1, Actor.rectB);
            localActor.posX = (i - (facing() * Math.abs(Actor.rectB[0] - Actor.rectB[2]) << 7));
            localActor.applyPhysics();
        }
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    private void handleAttackEnd() {
        if (hasFlag(1140850688)) {
            setState(0);
            playAnim(AnimIds.table[0][0]);
        }
    }

    /**
     * Returns -1 when key 16384 is not pressed, and 3 in states 4 and 38. Otherwise, a side target
     * whose hitBox overlaps the player's box within 16 and which the player can interact with
     * gives 2 when it cannot interact back and 1 when it can, with 2 checked first. No such target
     * gives 3.
     */
    public final byte hitTestKind() {
        fillBox(1, Actor.rectA);
        short[] arrayOfShort = Actor.rectA;
        if (Input.pressed(16384)) {
            if ((state == 4) || (state == 38)) {
                return 3;
            }
            if (((leftTarget != null) && (!leftTarget.canInteract(this)) &&
                    (leftTarget.hitBox(posX, posY, arrayOfShort, 16)) && (canInteract(leftTarget))) ||
                    ((rightTarget != null) && (!rightTarget.canInteract(this)) &&
                            (rightTarget.hitBox(posX, posY, arrayOfShort, 16)) && (canInteract(rightTarget)))) {
                return 2;
            }
            if (((leftTarget != null) && (leftTarget.canInteract(this)) &&
                    (leftTarget.hitBox(posX, posY, arrayOfShort, 16)) && (canInteract(leftTarget))) ||
                    ((rightTarget != null) && (rightTarget.canInteract(this)) &&
                            (rightTarget.hitBox(posX, posY, arrayOfShort, 16)) && (canInteract(rightTarget)))) {
                return 1;
            }
            return 3;
        }
        return -1;
    }

    /**
     * Maps hitTestKind to an action. 1 starts combo 0 in state 8 and 2 enters state 9. 3 fires
     * when the weapon in stats[7] has ammo in stats[4] or stats[5]: standing (state 37, column 4
     * animation) from states 0 and 2, or crouching (state 38, column 5) from state 4. Firing
     * stamps lastSoundTime, so the fire delay counts from here.
     */
    public final void playAnimOrSlash() {
        byte kind = hitTestKind();
        if (kind == 1) {
            setState(8);
            startCombo(1);
            advanceCombo();
            playComboStep();
        } else if (kind == 2) {
            setState(9);
            playAnim(AnimIds.table[9][0]);
        } else if (kind == 3) {
            int levelIdx = stats[7];
            // The weapon's levelConfig column 2, minus 1, selects the row of
            // LevelData.spriteFrames that holds its animations.
            int animGroup = LevelData.levelConfig[levelIdx][2] - 1;
            short animId = LevelData.spriteFrames[animGroup][4];
            short animId2 = LevelData.spriteFrames[animGroup][5];
            if ((stats[7] >= 0) && ((stats[4] > 0) || (stats[5] > 0))) {
                if ((state == 0) || (state == 2)) {
                    setState(37);
                    addFlag(1107296256);
                    playAnim(animId);
                    Player.lastSoundTime = World.time;
                } else if (state == 4) {
                    setState(38);
                    addFlag(1107296256);
                    playAnim(animId2);
                    Player.lastSoundTime = World.time;
                }
            }
        }
    }

    /**
     * Chooses where a finished move goes. With canStrike set, the player goes to state 4
     * (stateTimer 5) or restarts crouching fire in state 38. Without it, state 2 becomes 3, states
     * 38 and 40 become 37, and anything else becomes idle. pushOut first separates the player's
     * box along facing().
     */
    public final void playAnimFromLevel() {
        int i = stats[7];
        int j = LevelData.levelConfig[i][2] - 1;
        int k = 0;
        short m = LevelData.spriteFrames[j][5];
        if (state == 12) {
            playAnimAt(AnimIds.table[0][0], 8, -1);
        }
        playAnim(AnimIds.table[0][0]);
        getRect(1, Actor.rectA);
        pushOut(Actor.rectA, facing(), 0);
        if (canStrike) {
            if (state != 38) {
                setState(4);
                playAnim(AnimIds.table[4][0]);
                stateTimer = 5;
            } else if (setState(38)) {
                startAnim(m, 0, 1342177280);
            }
        } else if (state == 2) {
            setState(3);
            playAnim(AnimIds.table[3][0]);
        } else if ((state == 38) || (state == 40)) {
            setState(37);
            playAnim(AnimIds.table[0][2]);
        } else {
            setState(0);
            playAnim(AnimIds.table[0][2]);
        }
    }

    /**
     * Player provides no level byte table.
     */
    public final byte[][] getLevelBytes() {
        return null;
    }

    /**
     * instantDeath switches to state 11 once, before the dispatch, and consumes input.
     */
    private void checkDeath() {
        if ((instantDeath) && (state != 11)) {
            setState(11);
            addFlag(1107296256);
            playAnim(AnimIds.table[11][1]);
            Input.consume();
        }
    }

    // Stops the player (or the other actor) at the edge of an actor blocking the way.
    private void snapToLedge() {
        // The probe direction is velX in whole pixels, with facing() used when that is zero; the
        // arithmetic shift makes a small negative velX such as -10 give -1.
        int i = velX >> 8;
        if (i == 0) {
            i = facing();
        }
        if ((state == 8) || (state == 9)) {
            return;
        }
        Actor localActor = findActor(i, -1);
        if ((localActor == null) || (localActor.stats[0] <= 0)) {
            return;
        }
        // When pushBlocked or blocked is set, or in state 28 or 12, the other actor gets the
        // pushOffset and the player stops. Otherwise the player gets it, extended by one pixel in
        // the direction of velX.
        if ((pushBlocked) || (blocked) || (state == 28) ||
                (state == 12) || (state == 8) || (state == 9)) {
            localActor.pushOffset = localActor.distanceTo(this) - posX;
            velY = 0;
            velX = 0;
        } else {
            pushOffset = distanceTo(localActor) - posX;
            pushOffset += (velX > 0 ? 256 : -256);
        }
    }

    /**
     * Drops into state 6 and returns true when animFinished is false. In state 4 it first turns
     * round if velX opposes facing() and the matching canDash or canLeap is false. Callers keep
     * running after it.
     */
    public final boolean tryDodge() {
        if (!animFinished) {
            if (state == 4) {
                if ((!canDash) && (facing() == 1) && (velX < 0)) {
                    turnAround();
                } else if ((!canLeap) && (facing() == -1) && (velX > 0)) {
                    turnAround();
                }
            }
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return true;
        }
        return false;
    }

    /**
     * Turns round on a press or hold of the key that facingKey(false) returns.
     */
    public final void handleTurn() {
        if ((Input.pressed(facingKey(false))) || (Input.held(facingKey(false)))) {
            turnAround();
        }
    }

    /**
     * Tracks one contactObject from touched props. Type 11 becomes the contact when collisionSides
     * with margin 30 reports any of bits 2, 4 or 8, and is dropped when its box no longer overlaps
     * the player's within 2. Types 12, 13, 14 and 22 need side bit 2 and are dropped when the
     * boxes stop overlapping.
     */
    public final void onTouch(Prop prop) {
        switch (prop.typeId) {
            case 11:
                if (contactObject == null) {
                    int sides = collisionSides(prop, 30);
                    if ((sides & 0xe) != 0) {
                        contactSides = sides;
                        contactObject = prop;
                    }
                } else {
                    contactObject.getRect(1, Actor.rectA);
                    getRect(1, Actor.rectB);
                    if ((contactObject == prop) && (!Physics.overlapsWithin(Actor.rectA, Actor.rectB, 2, 0))) {
                        contactSides = 0;
                        contactObject = null;
                    }
                }
                if (contactObject != null) {
                    // A mask-16 contact within 4 pixels vertically starts state 26: pushing
                    // ([26][0]) from states 1, 2, 4, 39 or 40, or grabbing ([26][1]) from idle
                    // with key 16384 pressed, which consumes input.
                    if (((state != 1) && (state != 2) && (state != 4) && (state != 39) && (state != 40)) || (!contactObject.hasMask(16))) {
                        if ((state == 0) && (contactObject.hasMask(16)) && (Input.pressed(16384)) && (Math.abs(posY - contactObject.posY) < 1024) && (canInteract(contactObject))) {
                            setState(26);
                            playAnim(AnimIds.table[26][1]);
                            followTarget();
                            Input.consume();
                        }
                        break;
                    }
                    if ((Math.abs(posY - contactObject.posY) < 1024) && (canInteract(contactObject))) {
                        setState(26);
                        playAnim(AnimIds.table[26][0]);
                        followTarget();
                        return;
                    }
                }
                break;
            case 12:
            case 13:
            case 14:
            case 22:
                if (contactObject == null) {
                    int sides = collisionSides(prop, 2);
                    if ((sides & 2) != 0) {
                        contactSides = sides;
                        contactObject = prop;
                    }
                    return;
                }
                contactObject.getRect(1, Actor.rectA);
                getRect(1, Actor.rectB);
                if ((contactObject == prop) && (!Physics.overlaps(Actor.rectA, Actor.rectB))) {
                    contactSides = 0;
                    contactObject = null;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 37 handler. Animation ids come from the weapon's spriteFrames row: column 4 is fire, 6
     * reload and 8 empty. Outside reload the player may dodge or jump. While fire plays with ammo
     * in the clip, it spawns projectiles on action frames; when the animation ends it restarts
     * only if key 16384 is pressed and the delay has passed. An empty clip reloads or plays the
     * empty animation.
     */
    public final void handleFire() {
        int i = LevelData.levelConfig[stats[7]][2] - 1;
        short fireAnim = LevelData.spriteFrames[i][4];
        int i1 = 0;
        int i2 = 0;
        short reloadAnim = LevelData.spriteFrames[i][6];
        short emptyAnim = LevelData.spriteFrames[i][8];
        if (currentAnim == 4) {
            setState(0);
            return;
        }
        if (currentAnim != reloadAnim) {
            tryDodge();
            if ((Input.justPressed(facingKey(true))) && (setState(2))) {
                setFlag(1509949440);
                playAnim(AnimIds.table[2][0]);
                return;
            }
        }
        if (currentAnim == fireAnim) {
            if (stats[5] > 0) {
                if (hasFlag(1140850688)) {
                    // Delay rule: World.time - lastSoundTime must exceed stats[12] * 300, for
                    // example 600 when stats[12] is 2.
                    if ((World.time - lastSoundTime > stats[12] * 300) && (Input.pressed(16384))) {
                        lastSoundTime = World.time;
                        setFlag(1577058304);
                        startAnim(fireAnim, 0, 1107296256);
                    } else {
                        setState(0);
                        playAnim(AnimIds.table[0][0]);
                    }
                } else {
                    getRect(2, Actor.rectA);
                    // Spawning is skipped only when the box collapses to a single point.
                    if ((Actor.rectA[0] == Actor.rectA[2]) && (Actor.rectA[1] == Actor.rectA[3])) {
                        return;
                    }
                    if (actionFrame >= 0) {
                        spawnProjectile();
                    }
                }
            } else if (stats[4] > 0) {
                setFlag(1509949440);
                playAnim(reloadAnim);
            } else {
                setFlag(1509949440);
                playAnim(emptyAnim);
            }
            // These exits are checked on every pass of the fire animation, after the shooting
            // logic above.
            if ((Input.held(facingKey(true))) || (Input.pressed(facingKey(true)))) {
                setFlag(1509949440);
                setState(1);
                playAnim(AnimIds.table[1][0]);
                return;
            }
            if (Input.pressed(2)) {
                if (canSlash) {
                    setState(28);
                    posX = anchorX;
                    posY = anchorY;
                    addFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                } else {
                    if (canThrow) {
                        setState(12);
                        posX = altX;
                        posY = altY;
                        setLean(altLean);
                        playAnim(AnimIds.table[12][1]);
                        return;
                    }
                    if (setState(38)) {
                        playAnim(AnimIds.table[4][4]);
                        return;
                    }
                }
            }
            if ((Input.pressed(1)) && (canBurrow)) {
                setState(28);
                posX = anchorX;
                posY = anchorY;
                addFlag(1241513984);
                playAnim(AnimIds.table[28][1]);
                return;
            }
            if ((Input.held(1)) && (findPushSpot())) {
                posX = spawnX;
                posY = spawnY;
                setState(27);
                addFlag(1107296256);
                playAnim(AnimIds.table[27][0]);
                return;
            }
            if ((canSkill) && ((Input.pressed(1)) || (Input.held(1)))) {
                setState(36);
                playAnim(AnimIds.table[36][0]);
                return;
            }
            if (Input.pressed(1)) {
                setState(5);
                playAnim(AnimIds.table[5][0]);
                addFlag(1107296256);
                setFlag(1073743872);
                return;
            }
            if ((Input.pressed(facingKey(false))) || (Input.held(facingKey(false)))) {
                turnAround();
                return;
            }
            if (!animFinished) {
                setState(6);
                playAnim(AnimIds.table[6][0]);
            }
        } else if (currentAnim == emptyAnim) {
            if (hasFlag(1140850688)) {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        } else if (currentAnim == reloadAnim) {
            // A finished reload moves ammo into the clip and restarts the fire animation; [0][2],
            // entered from playAnimFromLevel, also leads into it.
            if (hasFlag(1140850688)) {
                startAnim(fireAnim, 0, 1342177280);
                reloadAmmo();
            }
        } else if ((currentAnim == AnimIds.table[0][2]) && (hasFlag(1140850688))) {
            startAnim(fireAnim, 0, 1342177280);
        }
    }

    /**
     * State 39 handler, using the run-fire (column 2), fire (4), crouch fire (5) and end (8)
     * animations. Each finished run-fire loop increments hitCount. With the facing key still held
     * the loop repeats, and on the third loop the end animation plays; releasing the key switches
     * to standing fire (state 37). Key 2 can move the player to the ladder, to state 12 or to
     * crouching fire.
     */
    public final void handleFireRun() {
        int i = LevelData.levelConfig[stats[7]][2] - 1;
        short fireAnim = LevelData.spriteFrames[i][4];
        short crouchFireAnim = LevelData.spriteFrames[i][5];
        short runFireAnim = LevelData.spriteFrames[i][2];
        short endAnim = LevelData.spriteFrames[i][8];
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        if ((Input.justPressed(facingKey(true))) && (setState(2))) {
            playAnim(AnimIds.table[2][0]);
            setFlag(1107296256);
            return;
        }
        if (currentAnim == runFireAnim) {
            if (hasFlag(1140850688)) {
                hitCount = (byte) (hitCount + 1);
                if (Input.held(facingKey(true))) {
                    if (hitCount == 3) {
                        hitCount = 0;
                        setFlag(1509949440);
                        playAnim(endAnim);
                        return;
                    }
                    setFlag(1509949440);
                    addFlag(1107296256);
                    playAnim(runFireAnim);
                    return;
                }
                setState(37);
                startAnim(fireAnim, 0, 1342177280);
            }
            if (Input.pressed(2)) {
                if (canSlash) {
                    setState(28);
                    posX = anchorX;
                    posY = anchorY;
                    addFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                } else {
                    if (canThrow) {
                        setState(12);
                        posX = altX;
                        posY = altY;
                        setLean(altLean);
                        playAnim(AnimIds.table[12][1]);
                        return;
                    }
                    if (setState(38)) {
                        startAnim(crouchFireAnim, 0, 1342177280);
                        return;
                    }
                }
            }
        } else if ((currentAnim == endAnim) && (hasFlag(1140850688))) {
            if (Input.held(facingKey(true))) {
                setState(1);
                playAnim(AnimIds.table[1][0]);
            } else {
                setState(0);
                playAnim(AnimIds.table[0][0]);
            }
        }
        // Runs timedFx(3, 140) on every pass that gets this far.
        World.timedFx(3, 140);
    }

    /**
     * State 38 handler, using columns 5 (fire), 7 (reload) and 9 (empty). Unlike standing fire,
     * holding key 16384 is enough to fire again after the delay, and a finished cycle without that
     * key does nothing instead of returning to idle. The facing key leaves for state 4.
     */
    public final void handleCrouchFire() {
        int i = LevelData.levelConfig[stats[7]][2] - 1;
        short fireAnim = LevelData.spriteFrames[i][5];
        int i1 = 0;
        short reloadAnim = LevelData.spriteFrames[i][7];
        short emptyAnim = LevelData.spriteFrames[i][9];
        if (currentAnim == 11) {
            setState(4);
            return;
        }
        if (currentAnim != reloadAnim) {
            if (!animFinished) {
                setFlag(1509949440);
                setState(6);
                playAnim(AnimIds.table[6][0]);
                return;
            }
            if (Input.justPressed(facingKey(true))) {
                setFlag(1509949440);
                setState(4);
                playAnim(AnimIds.table[4][1]);
                return;
            }
        }
        if (currentAnim == fireAnim) {
            if (stats[5] > 0) {
                if (hasFlag(1140850688)) {
                    if ((World.time - lastSoundTime > stats[12] * 300) && ((Input.pressed(16384)) || (Input.held(16384)))) {
                        lastSoundTime = World.time;
                        setFlag(1342177280);
                        startAnim(fireAnim, 0, 1107296256);
                    }
                } else {
                    getRect(2, Actor.rectA);
                    if ((Actor.rectA[0] == Actor.rectA[2]) && (Actor.rectA[1] == Actor.rectA[3])) {
                        return;
                    }
                    if (actionFrame >= 0) {
                        spawnProjectile();
                    }
                }
            } else if (stats[4] > 0) {
                setFlag(1509949440);
                playAnim(reloadAnim);
            } else {
                setFlag(1509949440);
                playAnim(emptyAnim);
            }
            if ((Input.held(facingKey(true))) || (Input.pressed(facingKey(true)))) {
                setFlag(1375731712);
                setState(4);
                playAnim(AnimIds.table[4][2]);
                return;
            }
            if (Input.pressed(2)) {
                if (canSlash) {
                    setState(28);
                    posX = anchorX;
                    posY = anchorY;
                    setFlag(1342177280);
                    addFlag(1241513984);
                    playAnim(AnimIds.table[28][2]);
                    return;
                }
                if (canThrow) {
                    setState(12);
                    posX = altX;
                    posY = altY;
                    setLean(altLean);
                    playAnim(AnimIds.table[12][1]);
                    return;
                }
            }
            if (Input.justPressed(facingKey(true))) {
                setFlag(1509949440);
                playAnim(AnimIds.table[4][1]);
                return;
            }
            if (Input.pressed(1)) {
                playAnimFromLevel();
                return;
            }
            if ((Input.pressed(facingKey(false))) || (Input.held(facingKey(false)))) {
                turnAround();
            }
        } else if (currentAnim == AnimIds.table[4][1]) {
            if (hasFlag(1140850688)) {
                startAnim(fireAnim, 0, 1342177280);
            }
        } else if (currentAnim == emptyAnim) {
            if (hasFlag(1140850688)) {
                setState(4);
                playAnim(AnimIds.table[4][0]);
                stateTimer = 5;
            }
        } else if (currentAnim == reloadAnim) {
            if (hasFlag(1140850688)) {
                startAnim(fireAnim, 0, 1342177280);
                reloadAmmo();
            }
        } else if ((currentAnim == AnimIds.table[4][4]) && (hasFlag(1140850688))) {
            startAnim(fireAnim, 0, 1342177280);
        }
    }

    /**
     * State 40 handler, with run-fire column 3, crouch fire 5 and end 9. As in state 39, the third
     * loop with the facing key held plays the end animation, and releasing the key returns to
     * crouching fire (state 38). The end animation leads to state 4.
     */
    public final void handleCrouchFireRun() {
        int i = LevelData.levelConfig[stats[7]][2] - 1;
        short fireAnim = LevelData.spriteFrames[i][5];
        short runFireAnim = LevelData.spriteFrames[i][3];
        short endAnim = LevelData.spriteFrames[i][9];
        if (!animFinished) {
            setState(6);
            playAnim(AnimIds.table[6][0]);
            return;
        }
        if (Input.justPressed(facingKey(true))) {
            setFlag(1509949440);
            setState(4);
            playAnim(AnimIds.table[4][1]);
            return;
        }
        if (currentAnim == runFireAnim) {
            if (hasFlag(1140850688)) {
                hitCount = (byte) (hitCount + 1);
                if (Input.held(facingKey(true))) {
                    if (hitCount == 3) {
                        hitCount = 0;
                        setFlag(1509949440);
                        playAnim(endAnim);
                        return;
                    }
                    setFlag(1509949440);
                    addFlag(1107296256);
                    playAnim(runFireAnim);
                    return;
                }
                setState(38);
                startAnim(fireAnim, 0, 1342177280);
            }
            if (Input.pressed(1)) {
                playAnimFromLevel();
            }
        } else if ((currentAnim == endAnim) && (hasFlag(1140850688))) {
            if (Input.held(facingKey(true))) {
                setState(4);
                playAnim(AnimIds.table[4][2]);
                return;
            }
            setState(4);
            playAnim(AnimIds.table[4][0]);
            stateTimer = 5;
        }
    }

    /**
     * State 47 handler. Once queuedAnim has played, the return animation is column 10 after
     * standing fire (prevState 37) and column 11 otherwise. When that ends, the player goes back
     * to state 37 or 38 with its fire animation.
     */
    public final void handleReload() {
        int i = LevelData.levelConfig[stats[7]][2] - 1;
        short standReturnAnim = LevelData.spriteFrames[i][10];
        short crouchReturnAnim = LevelData.spriteFrames[i][11];
        short crouchFireAnim = LevelData.spriteFrames[i][5];
        short standFireAnim = LevelData.spriteFrames[i][4];
        if ((queuedAnim != -1) && (currentAnim == queuedAnim)) {
            if (hasFlag(1140850688)) {
                queuedAnim = -1;
                playAnim(prevState == 37 ? (int) standReturnAnim : (int) crouchReturnAnim);
            }
        } else if (((currentAnim == standReturnAnim) || (currentAnim == crouchReturnAnim)) && (hasFlag(1140850688))) {
            short nextAnim = currentAnim == standReturnAnim ? standFireAnim : crouchFireAnim;
            setState(currentAnim == standReturnAnim ? 37 : 38);
            startAnim(nextAnim, 0, 1342177280);
        }
    }

    // Moves ammo from the reserve (stats[4]) into the clip (stats[5]) up to the clip size (stats[6]).
    private void reloadAmmo() {
        int i = 0;
        // Examples with clip size 6: clip 2 and reserve 10 give 6 and 6; clip 1 and reserve 3 give
        // 4 and 0; clip 4 and reserve 5 give 6 and 3. A clip size of 0 would make the division
        // throw ArithmeticException.
        if (stats[4] > 0) {
            short clip = stats[5];
            if (stats[4] / stats[6] > 0) {
                stats[5] += stats[6] - clip;
                stats[4] -= stats[6] - clip;
            } else if (stats[4] + stats[5] < stats[6]) {
                stats[5] += stats[4];
                stats[4] = 0;
            } else {
                stats[5] += stats[6] - clip;
                stats[4] -= stats[6] - clip;
            }
            if (stats[4] < 0) {
                stats[4] = 0;
            }
        }
    }

    /**
     * Fills each slot from startWeapons and levelConfig. stats[7] ends as the weapon of the last
     * non-empty slot, so with startWeapons as declared it is weapon 1.
     */
    private void loadStartStats() {
        for (int i = 0; i < weaponSlots.length; i++) {
            short weapon = (short) startWeapons[i][0];
            if (weapon == -1) {
                weaponSlots[i][0] = -1;
            } else {
                weaponSlots[i][0] = weapon;
                weaponSlots[i][1] = LevelData.levelConfig[weapon][4];
                weaponSlots[i][2] = LevelData.levelConfig[weapon][5];
                weaponSlots[i][3] = LevelData.levelConfig[weapon][4];
                weaponSlots[i][4] = LevelData.levelConfig[weapon][10];
                stats[7] = weaponSlots[i][0];
            }
        }
    }

    /**
     * Copies one slot's ammo and delay figures into stats; a negative slot does nothing. The row
     * used is weaponSlots indexed by that slot's weapon number, which with startWeapons {{0}, {1}}
     * equals the slot.
     */
    private void loadTuning(byte slot) {
        if (slot < 0) {
            return;
        }
        byte weapon = startWeapons[slot][0];
        stats[6] = weaponSlots[weapon][1];
        stats[4] = weaponSlots[weapon][2];
        stats[12] = weaponSlots[weapon][4];
        stats[5] = weaponSlots[weapon][3];
    }

    /**
     * Spawns a type-7 actor at the centre of the attack box and copies weapon figures into its
     * extras: the projectileConfig row given by levelConfig column 13 minus 1, plus levelConfig
     * columns 7, 12, 16 and 17. A non-negative levelConfig column 11 becomes velX in pixels,
     * negated when flag -2147483647 is set; a negative value leaves the spawned velocity as it is.
     */
    private Actor spawnProjectile() {
        int i = LevelData.levelConfig[stats[7]][13] - 1;
        short kind = LevelData.projectileConfig[i][3];
        short arg5 = LevelData.projectileConfig[i][2];
        short arg6 = LevelData.projectileConfig[i][1];
        short arg3 = LevelData.levelConfig[stats[7]][12];
        short arg1 = LevelData.levelConfig[stats[7]][17];
        short arg2 = LevelData.levelConfig[stats[7]][7];
        short arg7 = LevelData.levelConfig[stats[7]][16];
        getRect(2, Actor.rectA);
        Actor projectile = Actor.spawn(7, kind, Actor.rectA[0] + Actor.rectA[2] << 7, Actor.rectA[1] + Actor.rectA[3] << 7, hasFlag(-2147483647));
        projectile.extras[2] = arg2;
        projectile.extras[3] = arg3;
        projectile.extras[1] = arg1;
        projectile.extras[5] = arg5;
        projectile.extras[6] = arg6;
        projectile.extras[7] = arg7;
        if (LevelData.levelConfig[stats[7]][11] >= 0) {
            if (!hasFlag(-2147483647)) {
                projectile.velX = LevelData.levelConfig[stats[7]][11] << 8;
            } else {
                projectile.velX = -LevelData.levelConfig[stats[7]][11] << 8;
            }
        }
        return projectile;
    }

    /**
     * Does nothing while World is frozen. Mode 1 adopts paramActor as pushTarget, unless it
     * already is or [5][0] is playing, and may then start carrying as onTouch does, with added
     * checks that neither blocked nor pushBlocked is set. Mode 2 releases paramActor only if it is
     * the current pushTarget, stopping it and sending a carrying player back to idle. Other modes
     * are ignored.
     */
    public final void attachTarget(int paramInt, Actor paramActor) {
        Object localObject = null;
        if (World.isFrozen()) {
            return;
        }
        switch (paramInt) {
            case 1:
                if (((this.pushTarget == null) || (!this.pushTarget.equals(paramActor))) && (this.currentAnim != AnimIds.table[5][0])) {
                    this.pushTarget = paramActor;
                    releaseHold();
                }
                if ((paramActor != null) && (canInteract(paramActor))) {
                    // Grabbing needs idle, mask 16, key 16384 and a vertical gap under 4 pixels
                    // (1024); pushing needs state 1 or 2 and a mask-16 object.
                    if (((this.state != 1) && (this.state != 2)) || (!paramActor.hasMask(16))) {
                        if ((this.state == 0) && (paramActor.hasMask(16)) && (Input.pressed(16384)) && (Math.abs(this.posY - paramActor.posY) < 1024)) {
                            setState(26);
                            playAnim(AnimIds.table[26][1]);
                            followTarget();
                            Input.consume();
                            return;
                        }
                        break;
                    }
                    if ((Math.abs(this.posY - paramActor.posY) < 1024) && (!this.blocked) && (!this.pushBlocked)) {
                        setState(26);
                        playAnim(AnimIds.table[26][0]);
                        followTarget();
                        return;
                    }
                }
                break;
            case 2:
                if ((this.pushTarget != null) && (this.pushTarget.equals(paramActor))) {
                    this.pushTarget.velX = 0;
                    this.pushTarget = null;
                    if (this.state == 26) {
                        setState(0);
                        playAnim(AnimIds.table[0][0]);
                    }
                }
                break;
            default:
                break;
        }
    }
}
