/*
 * Holds the shared state and behaviour of a game actor: its own data sits in the attributes array,
 * indexed by the ATTR_ constants, and in the stats array, while sprites, class flags, scripts and
 * the other actors are read from CGame's static tables. setAttributes has to run before anything
 * else, because nearly every method reads attributes. updateState then dispatches on the state
 * value to the overridable hooks or to patrol. Movement is two-stage: moveInDirection only
 * proposes nextX and nextY, and moveStep or patrol tests that point before setPosition commits it.
 * Drawing covers the sprite, selection markers, health bars, skill effect slots and a
 * self-expiring particle burst, and updateScript can instead drive the actor from timed script
 * steps.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses must supply init and onStateChanged; the per-state hooks default to doing nothing.
 */
public abstract class Actor {
	/**
	 * Indices into attributes. Slots 5 and 14 have no constant; slot 5 is read by register.
	 */
	static final int ATTR_CLASS = 0;
	static final int ATTR_ID = 1;
	static final int ATTR_STATUS = 2;
	static final int ATTR_STATE = 3;
	static final int ATTR_TIMER = 4;
	static final int ATTR_ANIM = 6;
	static final int ATTR_ANIM_FRAME = 7;
	static final int ATTR_X = 8;
	static final int ATTR_Y = 9;
	static final int ATTR_HITBOX_X1 = 10;
	static final int ATTR_HITBOX_Y1 = 11;
	static final int ATTR_HITBOX_X2 = 12;
	static final int ATTR_HITBOX_Y2 = 13;
	static final int ATTR_FACING = 15;
	/**
	 * Indices into stats. stats[2] has no constant but is the movement speed read by
	 * moveInDirection, and spawn and patrol overwrite it.
	 */
	static final int CSTAT_HEALTH = 0;
	static final int CSTAT_MAX_HEALTH = 1;
	static final int CSTAT_ATTACK_TYPE = 6;

	/**
	 * Offsets x1, y1, x2, y2 from the actor position. An actor at (100, 50) gets bounds (90, 40,
	 * 104, 54) from setAttributes.
	 */
	private static short[] DEFAULT_COLLISION_BOX = { -10, -10, 4, 4 };
	/**
	 * setAttributes stores the caller's array reference, so writes here are seen by whoever else
	 * holds that array.
	 */
	public short[] attributes;
	public short[] stats;
	public byte[][] layoutData;
	public byte[][] pieceData;
	public byte[] tableData;
	/**
	 * Raised by spawn and lowered by patrol when it clears status flag 2048, so it tracks how many
	 * of those spawn walks are still pending.
	 */
	public static byte spawnCount;
	public boolean registered;
	public int hitFlashTimer;
	/**
	 * Previous state
	 */
	public short prevState;
	public short stateTimer;
	/**
	 * World-space box x1, y1, x2, y2. computeBounds sets it from offsets, shiftBounds moves it,
	 * and tryMove tests it against other actors' bounds.
	 */
	public short[] bounds = new short[4];
	public short tickCounter;
	/**
	 * Slot 0 is the subframe passed to TileLayer calls. setFrame zeroes both slots, and isStopped
	 * checks that both are zero.
	 */
	public short[] frameOffset = new short[2];
	/**
	 * Reused buffer: getHitBox returns this same array on each call, so a caller that keeps the
	 * values must copy them.
	 */
	public short[] hitBox = new short[4];
	protected short startX;
	protected short startY;
	/**
	 * Walk target and final facing, written by spawn and consumed by patrol.
	 */
	private short targetX;
	private short targetY;
	public short spawnDelay = 0;
	private short endDirection;
	/**
	 * Scratch position that moveInDirection moves; the actor only moves when setPosition is given
	 * these values.
	 */
	private short nextX;
	private short nextY;
	/**
	 * Row of CGame.scripts for the current scene; updateScript sets it to -1 when a step carries
	 * flag bit 8.
	 */
	int scriptIndex;
	/**
	 * Counts every blocked patrol tick since the last spawn, not only consecutive ones; patrol
	 * gives up when it reaches 4.
	 */
	private int stuckCount;
	public boolean deathSoundPlayed = false;
	private Vector messages = new Vector();
	/**
	 * Fixed pool of 20 slots: addEffect fills the first null slot and paintSlots frees a slot once
	 * its effect finishes.
	 */
	private Effect[] skillEffect = new Effect[20];
	/**
	 * One row per particle: [0] type 0..2 choosing the frame, [1] speed, [2] per-tick speed
	 * change, [3] and [4] world position, [5] angle 0..255.
	 */
	private int[][] effectData;
	private Effect[] particles;
	/**
	 * Current step of the movement script
	 */
	int scriptStep = 0;
	private int lastFrame = -1;

	public abstract void init();

	public abstract void onStateChanged();

	public void onIdle() {
	}

	public void onMove() {
	}

	public void onHit() {
	}

	public void onDie() {
	}

	/**
	 * isActive requires status flags 8 and 16, so clearing them here keeps the actor inactive even
	 * if its state later changes.
	 */
	public void onFinish() {
		clearFlags(8);
		clearFlags(16);
	}

	public void onSpawn() {
	}

	/**
	 * Returns the opposite of an 8-way direction by adding 4 modulo 8, so 2 gives 6 and 7 gives 3;
	 * any value outside 0..7 gives -1.
	 */
	public static final byte mapFacing(int dir_) {
		byte result = -1;
		switch (dir_) {
		case 0:
			result = 4;
			break;
		case 1:
			result = 5;
			break;
		case 2:
			result = 6;
			break;
		case 3:
			result = 7;
			break;
		case 4:
			result = 0;
			break;
		case 5:
			result = 1;
			break;
		case 6:
			result = 2;
			break;
		case 7:
			result = 3;
			break;
		default:
		}
		return result;
	}

	/**
	 * Returns null for a negative animation id or an empty sprite slot, the latter with a
	 * diagnostic print. An id past the end of CGame.sprites throws inside the outer try and also
	 * yields null.
	 */
	private TileLayer getAnimation() {
		TileLayer result = null;
		try {
			short id = this.attributes[ATTR_ANIM];
			if (id < 0)
				return null;
			result = CGame.sprites[id];
			if (result == null) {
				try {
					result = null;
					System.out
							.println(">>Debug: getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation"
									+ "\n\tactorID=" + this.attributes[ATTR_ID]
									+ "\n\tclassID="
									+ this.attributes[ATTR_CLASS]);

				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Order matters: the position must be in attributes before the start point and default bounds
	 * are taken from it, and init runs last so a subclass sees the registered actor, the start
	 * point and the bounds.
	 */
	public void setAttributes(short[] attributes_) {
		this.attributes = attributes_;
		CGame.addActor(this);
		this.startX = this.attributes[ATTR_X];
		this.startY = this.attributes[ATTR_Y];
		this.computeBounds(DEFAULT_COLLISION_BOX);
		init();
	}

	public final void saveStartPosition() {
		this.startX = this.attributes[ATTR_X];
		this.startY = this.attributes[ATTR_Y];
	}

	/**
	 * Math.abs of nextInt() % 15 gives 0..14 particles. Zero is allowed: paintEffects then finds
	 * all 0 slots null and drops the arrays. Every particle starts at the actor's current
	 * position.
	 */
	public final void initEffects() {

		int E_NUM = Math.abs(MathUtil.random.nextInt() % 15);
		this.effectData = new int[E_NUM][6];
		this.particles = new Effect[E_NUM];
		int effectFrame = 0;
		for (int i = 0; i < this.effectData.length; i++) {
			this.effectData[i][0] = Math.abs(MathUtil.random.nextInt() % 3);// type
			// Starting speed is 10..19.
			this.effectData[i][1] = Math.abs(MathUtil.random.nextInt() % 10) + 10;
			// Speed change is 0, -1 or -2. With 0 the speed never reaches zero, so such a particle
			// only goes away when its draw call returns true.
			this.effectData[i][2] = -Math.abs(MathUtil.random.nextInt() % 3);
			this.effectData[i][3] = this.attributes[ATTR_X];// x
			this.effectData[i][4] = this.attributes[ATTR_Y];// y
			this.effectData[i][5] = Math.abs(MathUtil.random.nextInt() % 256);
			// Type 0, 1 and 2 map to frames 92, 90 and 91 of sprite 71; paintEffects repeats this
			// mapping when a type drops.
			switch (this.effectData[i][0]) {
			case 0:
				effectFrame = 92;
				break;
			case 1:
				effectFrame = 90;
				break;
			case 2:
				effectFrame = 91;
				break;
			default:
				effectFrame = 0;
				break;
			}
			this.particles[i] = (new Effect(CGame.spriteIds[71], (short) effectFrame,
					this.effectData[i][3], this.effectData[i][4], 0, 0, false,
					(byte) (Math.abs(MathUtil.random.nextInt() % 100)), 100));
		}
	}

	/**
	 * Runs an update pass over all particles and then a draw pass. Speed falls by the change each
	 * call, and a particle is dropped once speed is 0 or less. For example, speed 12 with change
	 * -2 goes 10, 8, 6, 4, 2, 0 and is removed on the sixth call before it is drawn.
	 */
	public final void paintEffects(Graphics g) {
		if (this.particles != null) {
			int nullEffects = 0;
			for (int i = 0; i < this.effectData.length; i++) {
				if (this.particles[i] != null) {

					if (this.effectData[i][1] > 0 && this.effectData[i][2] < 0)
						this.effectData[i][1] += this.effectData[i][2];
					if (this.effectData[i][1] < 20 && this.effectData[i][2] > 0)
						this.effectData[i][1] += this.effectData[i][2];

					// Position advances along the fixed angle in slot 5 by the current speed,
					// using MathUtil's offset helpers.
					this.effectData[i][3] += MathUtil.offsetX(
							this.effectData[i][1], this.effectData[i][5]);
					this.effectData[i][4] += MathUtil.offsetY(
							this.effectData[i][1], this.effectData[i][5]);

					// When MathUtil.chance(10, 100) passes, a type above 0 steps down by one and
					// the Effect is reset to the new frame at the particle's current position,
					// keeping its repeat count.
					if (this.effectData[i][0] > 0
							&& MathUtil.chance(10, 100)) {
						this.effectData[i][0]--;
						int effectFrame = 0;
						switch (this.effectData[i][0]) {
						case 0:
							effectFrame = 92;
							break;
						case 1:
							effectFrame = 90;
							break;
						case 2:
							effectFrame = 91;
							break;
						default:
							effectFrame = 0;
							break;
						}
						this.particles[i].reset(CGame.spriteIds[71],
								(short) effectFrame, this.effectData[i][3],
								this.effectData[i][4], false,
								this.particles[i].repeats);
					}
					if (this.effectData[i][1] <= 0) {
						this.particles[i] = null;
					}
				} else {
					nullEffects++;
				}
			}
			// Only particles is cleared once every slot is empty, which makes later calls skip
			// both passes; effectData stays allocated.
			if (nullEffects == this.particles.length) {
				this.particles = null;
			}
		}
		if (this.particles != null)
			for (int i = 0; i < this.particles.length; i++) {
				if (this.particles[i] != null) {
					// Draw positions are world position minus the camera. A true return from draw
					// frees the slot, independently of the speed test above.
					if (this.particles[i].draw(
							g,
							this.effectData[i][3] - CGame.cameraX,
							this.effectData[i][4] - CGame.cameraY,
							100)) {
						this.particles[i] = null;
					}
				}
			}
	}

	/**
	 * Draws every occupied skill slot at the same screen point x, y.
	 */
	public final void paintSlots(Graphics g, int x, int y, int c) {

		for (int ii = 0; ii < this.skillEffect.length; ii++) {
			if (this.skillEffect[ii] != null) {
				if (this.skillEffect[ii].draw(g, x, y, 100)
						&& this.skillEffect[ii] != null) {
					this.skillEffect[ii] = null;
				}
			}
		}
	}

	/**
	 * Add effect on skill to this actor
	 * 
	 * @return slot index of the new effect, or -1 if all slots are in use
	 */
	public final int addEffect(short spriteIndex, short frame, int x, int y,
			int offsetX, int offsetY, boolean absolute, byte repeats, int seq_size) {
		// The slot stays taken until paintSlots sees its draw return true, so callers can address
		// it by the returned index meanwhile.
		for (int i = 0; i < this.skillEffect.length; i++) {
			if (this.skillEffect[i] == null) {
				this.skillEffect[i] = new Effect(spriteIndex, frame, x, y,
						offsetX, offsetY, absolute, repeats, 100);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the sprite's value for the current frame and subframe. There is no null or range check
	 * on the animation id here.
	 */
	public final int getFrameValue() {

		TileLayer animation = CGame.sprites[this.attributes[ATTR_ANIM]];
		return animation.frameValue(this.attributes[ATTR_ANIM_FRAME],
				this.frameOffset[0]);
	}

	// Walks towards the target point set by spawn()
	public void patrol() {
		// Closes the X gap first and then the Y gap, using direction 2 for +X, 6 for -X, 0 for +Y
		// and 4 for -Y. From (10, 10) toward (30, 5) it walks +X until x is 30, then -Y.
		int dir;
		if (this.attributes[ATTR_X] < this.targetX) {
			dir = 2;
		} else if (this.attributes[ATTR_X] > this.targetX) {
			dir = 6;
		} else if (this.attributes[ATTR_Y] < this.targetY) {
			dir = 0;
		} else if (this.attributes[ATTR_Y] > this.targetY) {
			dir = 4;
		} else {
			dir = 2;
		}
		// Facing is only set when it changes, because setDirection always fires onStateChanged.
		if (dir != this.attributes[ATTR_FACING]) {
			setDirection(dir);
		}
		byte savedCell;
		int currDir = this.attributes[ATTR_FACING];
		int oldx = this.attributes[ATTR_X];
		int oldy = this.attributes[ATTR_Y];

		this.nextX = this.attributes[ATTR_X];
		this.nextY = this.attributes[ATTR_Y];
		// The layer-2 cell under the actor is saved and set to 0 for the isBlocked test, then the
		// saved value is written back to the same old position afterwards.
		savedCell = Level.getCell((byte) 2, this.nextX, this.nextY);
		Level.setCell((byte) 2, this.nextX, this.nextY, (byte) 0);

		moveInDirection(currDir);

		// do not step past the target
		switch (currDir) {
		case 0:
			// Example: at speed 4 with y 18 and target 20, nextY becomes 22 and is clamped to 20,
			// so arrival is exact.
			if (this.nextY > this.targetY) {
				this.nextY = this.targetY;
			}
			break;
		case 2:
			if (this.nextX > this.targetX) {
				this.nextX = this.targetX;
			}
			break;
		case 4:
			if (this.nextY < this.targetY) {
				this.nextY = this.targetY;
			}
			break;
		case 6:
			if (this.nextX < this.targetX) {
				this.nextX = this.targetX;
			}
			break;
		}

		// Only Level.isBlocked is consulted here; unlike moveStep, patrol does not call tryMove,
		// so other actors do not stop it.
		if (Level.isBlocked(this.nextX, this.nextY)) {
			stuckCount++;
		} else {
			shiftBounds(this.nextX - oldx, this.nextY - oldy);
			setPosition(this.nextX, this.nextY);
		}

		Level.setCell((byte) 2, oldx, oldy, savedCell);

		// && binds tighter than ||, so this reads as four blocked ticks OR x and y both on target.
		// Either way the actor goes idle in state 0 and takes the facing given to spawn.
		if (this.stuckCount == 4 || this.attributes[ATTR_X] == this.targetX
				&& this.attributes[ATTR_Y] == this.targetY) {
			this.setState((short) 0);
			this.setDirection(this.endDirection);
			this.clearFlags(512);
			// Undoes spawn's flag 2048 work: speed stats[2] becomes 0 for both unit kinds and
			// spawnCount drops by one, matching spawn's increment.
			if (this.hasStatusFlag(2048)) {
				if (this instanceof CombatUnit) {
					this.stats[2] = 0;
				} else if (this instanceof Unit) {
					this.stats[2] = 0;
				}
				this.clearFlags(2048);
				Actor.spawnCount--;
			}
		}
	}

	/**
	 * Copies the four hitbox attributes into the shared hitBox buffer.
	 */
	public final short[] getHitBox() {
		this.hitBox[0] = this.attributes[ATTR_HITBOX_X1];
		this.hitBox[1] = this.attributes[ATTR_HITBOX_Y1];
		this.hitBox[2] = this.attributes[ATTR_HITBOX_X2];
		this.hitBox[3] = this.attributes[ATTR_HITBOX_Y2];
		return this.hitBox;
	}

	/**
	 * Offsets are relative to the current position. Offsets (-10, -10, 4, 4) at (100, 50) give
	 * (90, 40, 104, 54). Results are narrowed to short.
	 */
	public final short[] computeBounds(short[] offsets) {
		this.bounds[0] = (short) (this.attributes[ATTR_X] + offsets[0]);
		this.bounds[1] = (short) (this.attributes[ATTR_Y] + offsets[1]);
		this.bounds[2] = (short) (this.attributes[ATTR_X] + offsets[2]);
		this.bounds[3] = (short) (this.attributes[ATTR_Y] + offsets[3]);
		return this.bounds;
	}

	/**
	 * Uses box kind 1 of the given frame at subframe 0. It relies on getAnimation returning a
	 * sprite.
	 */
	public final void computeFrameBounds(int frame) {
		computeBounds(getAnimation().getBox((byte) 1, frame, 0));
	}

	/**
	 * Reads box kind 2 for any sprite, frame and subframe and offsets it to x, y in place through
	 * MathUtil.offset.
	 */
	public static final short[] getFrameBox(short animation, short frame,
			short subFrame, int x, int y) {
		short[] box = CGame.sprites[animation].getBox((byte) 2, frame,
				subFrame);
		MathUtil.offset(box, x, y);
		return box;
	}

	/**
	 * Box kind 2 for the current frame and subframe, in world coordinates.
	 */
	public final short[] getCollisionBox() {

		TileLayer animation = CGame.sprites[this.attributes[ATTR_ANIM]];
		short[] shift = animation.getBox((byte) 2,
				this.attributes[ATTR_ANIM_FRAME], this.frameOffset[0]);

		// True unless both x1 and x2 are 0. When the actor faces direction 2, both x edges move by
		// |x1 + x2|: x1 -10 and x2 4 give width 6, so the box becomes -4..10, which is -10..4
		// reflected about the actor's x.
		if (shift[0] != 0 || shift[0] != shift[2]) {
			if (this.attributes[ATTR_FACING] == 2) {
				short mirrorCollisionBoxWidth = (short) (shift[0] + shift[2]);
				if (mirrorCollisionBoxWidth < 0)
					mirrorCollisionBoxWidth = (short) -mirrorCollisionBoxWidth;
				shift[0] = (short) (shift[0] + mirrorCollisionBoxWidth);
				shift[2] = (short) (shift[2] + mirrorCollisionBoxWidth);
			}
		}
		MathUtil.offset(shift, this.attributes[ATTR_X], this.attributes[ATTR_Y]);
		return shift;
	}

	public final void setPosition(short x, short y) {
		this.attributes[ATTR_X] = x;
		this.attributes[ATTR_Y] = y;
	}

	/**
	 * Same mirroring and offset as getCollisionBox, but on box kind 1.
	 */
	public final short[] getRenderBox() {

		short[] shift = CGame.sprites[this.attributes[ATTR_ANIM]].getBox((byte) 1,
				this.attributes[ATTR_ANIM_FRAME], this.frameOffset[0]);

		if (shift[0] != 0 || shift[0] != shift[2]) {
			if (this.attributes[ATTR_FACING] == 2) {
				short mirrorCollisionBoxWidth = (short) (shift[0] + shift[2]);
				if (mirrorCollisionBoxWidth < 0)
					mirrorCollisionBoxWidth = (short) -mirrorCollisionBoxWidth;
				shift[0] = (short) (shift[0] + mirrorCollisionBoxWidth);
				shift[2] = (short) (shift[2] + mirrorCollisionBoxWidth);
			}
		}
		MathUtil.offset(shift, this.attributes[ATTR_X], this.attributes[ATTR_Y]);
		return shift;
	}

	/**
	 * Only acts when this actor's class has flag 32; otherwise it returns false and leaves bounds
	 * alone. The bounds are shifted first and tested against the player and other actors that have
	 * status 16 and class flag 32. On overlap the shift is undone and true is returned; with no
	 * overlap the shift stays, so bounds follow the move moveStep is about to make.
	 */
	private final boolean tryMove(boolean horiz, int amount) {
		boolean result = false;
		if (hasFlag(this, 32)) {
			if (horiz) {
				shiftBounds(amount, 0);
			} else {
				shiftBounds(0, amount);
			}

			Actor player = CGame.player;
			if (player != null && player != this
					&& player.hasStatusFlag(16)
					&& hasFlag(player, 32)
					&& MathUtil.intersects(this.bounds, player.bounds)) {
				result = true;
			}
			if (!result) {
				// Walks from the last index down to 1; index 0 is not visited by this loop.
				for (int i = CGame.actors.length; --i > 0;) {
					final Actor actor = CGame.actors[i];
					if (actor != null
							&& actor.hasStatusFlag(16)
							&& actor != this
							&& hasFlag(actor, 32)) {
						if (MathUtil.intersects(this.bounds, actor.bounds)) {
							result = true;
						}
						if (result) {
							break;
						}
					}
				}
			}
			if (result) {
				if (horiz) {
					shiftBounds(-amount, 0);
				} else {
					shiftBounds(0, -amount);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Attack types 1 and 2 start with a wait timer of 50; every other type starts at 0.
	 */
	public final void setWaitTimer() {
		if (this.stats[CSTAT_ATTACK_TYPE] == 2
				|| this.stats[CSTAT_ATTACK_TYPE] == 1) {
			this.attributes[ATTR_TIMER] = 50;
		} else {
			this.attributes[ATTR_TIMER] = 0;
		}
	}

	/**
	 * 8-way direction from this actor to a point, in the numbering used by moveInDirection.
	 */
	public final short directionToPoint(int targetX_, int targetY_) {

		return quantizeDirection(targetX_ - this.attributes[ATTR_X], targetY_
				- this.attributes[ATTR_Y], 8);
	}

	public final short directionToActor(Actor targetActor) {
		return quantizeDirection(targetActor.attributes[ATTR_X]
				- this.attributes[ATTR_X], targetActor.attributes[ATTR_Y]
				- this.attributes[ATTR_Y], 8);
	}

	/**
	 * Angles run 0..255. In 8-way mode each direction owns a 32-wide sector centred on a multiple
	 * of 32: angle 64 gives 0, 50 gives 0 because 48 < 50 <= 80, and anything at or below 16 or
	 * above 240 falls through to 2. 16-way mode uses 16-wide sectors. Any other dirNumber gives
	 * -1.
	 */
	public final static short quantizeDirection(int dx, int dy, int dirNumber) {
		short dir = 0;
		int angle = MathUtil.angle(dx, dy);

		switch (dirNumber) {
		case 8:
			if (16 < angle && angle <= 48)
				dir = 1;
			else if (48 < angle && angle <= 80)
				dir = 0;
			else if (80 < angle && angle <= 112)
				dir = 7;
			else if (112 < angle && angle <= 144)
				dir = 6;
			else if (144 < angle && angle <= 176)
				dir = 5;
			else if (176 < angle && angle <= 208)
				dir = 4;
			else if (208 < angle && angle <= 240)
				dir = 3;
			else
				dir = 2;
			break;
		case 16:
			if (8 < angle && angle <= 24)
				dir = 3;
			else if (24 < angle && angle <= 40)
				dir = 2;
			else if (40 < angle && angle <= 56)
				dir = 1;
			else if (56 < angle && angle <= 72)
				dir = 0;
			else if (72 < angle && angle <= 88)
				dir = 15;
			else if (88 < angle && angle <= 104)
				dir = 14;
			else if (104 < angle && angle <= 120)
				dir = 13;
			else if (120 < angle && angle <= 136)
				dir = 12;
			else if (136 < angle && angle <= 152)
				dir = 11;
			else if (152 < angle && angle <= 168)
				dir = 10;
			else if (168 < angle && angle <= 184)
				dir = 9;
			else if (184 < angle && angle <= 200)
				dir = 8;
			else if (200 < angle && angle <= 216)
				dir = 7;
			else if (216 < angle && angle <= 232)
				dir = 6;
			else if (232 < angle && angle <= 248)
				dir = 5;
			else
				dir = 4;
			break;
		default:
			dir = -1;
			break;
		}
		return dir;
	}

	/**
	 * The inverse of quantizeDirection, giving each sector's centre. 8-way direction 2 and 16-way
	 * direction 4 have no case and return the initial 0, which is their centre; unknown directions
	 * also return 0.
	 */
	public final static short directionToAngle(int dir, int dirNumber) {
		short angle = 0;
		switch (dirNumber) {
		case 8:
			switch (dir) {
			case 0:
				angle = 64;
				break;
			case 1:
				angle = 32;
				break;
			case 3:
				angle = 224;
				break;
			case 4:
				angle = 192;
				break;
			case 5:
				angle = 160;
				break;
			case 6:
				angle = 128;
				break;
			case 7:
				angle = 96;
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (dir) {
			case 0:
				angle = 64;
				break;
			case 1:
				angle = 48;
				break;
			case 2:
				angle = 32;
				break;
			case 3:
				angle = 16;
				break;
			case 5:
				angle = 240;
				break;
			case 6:
				angle = 224;
				break;
			case 7:
				angle = 208;
				break;
			case 8:
				angle = 192;
				break;
			case 9:
				angle = 176;
				break;
			case 10:
				angle = 160;
				break;
			case 11:
				angle = 144;
				break;
			case 12:
				angle = 128;
				break;
			case 13:
				angle = 112;
				break;
			case 14:
				angle = 96;
				break;
			case 15:
				angle = 80;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return angle;
	}

	/**
	 * Orders the actor to walk to the given point and face the given direction
	 * when it arrives.
	 * 
	 * @param endX
	 * @param endY
	 * @param endDirection_
	 * @param fastSpawn
	 */
	public final void spawn(int endX, int endY, int endDirection_, boolean fastSpawn)
	{

		// Target and final facing are stored for patrol to use, and stuckCount restarts so the
		// four-tick give-up counts from this call.
		this.targetX = (short) endX;
		this.targetY = (short) endY;
		this.endDirection = (short) endDirection_;
		this.stuckCount = 0;
		setFlags(512);
		// State 6 makes updateState() call patrol() every tick until arrival or giving up.
		setState((short) 6);
		// Speed stats[2] is replaced with the walk speed, stats[24] for a CombatUnit or stats[21]
		// for any other Unit, and patrol sets it to 0 on arrival. A CombatUnit is tested first, so
		// it takes that branch even if it is also a Unit.
		if (this instanceof CombatUnit) {
			this.stats[2] = this.stats[24];
		} else if (this instanceof Unit) {
			this.stats[2] = this.stats[21];
		}
		setFlags(2048);

		spawnCount++;
	}

	/**
	 * 
	 * @param g
	 *            graphics context
	 * @param x
	 *            x
	 * @param y
	 *            y
	 */

	public void paintActor(Graphics g, int x, int y) {
		// x and y are screen coordinates passed straight to drawCells. Nothing is drawn for a
		// negative animation or frame. Exceptions are printed and swallowed, so one bad actor does
		// not abort the caller's paint loop.
		try {
			short animId = this.attributes[ATTR_ANIM];
			int frame;

			if (animId >= 0) {
				TileLayer animation = CGame.sprites[animId];
				if (animation == null) {
					System.out
							.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation"
									+ "\n\tactorID="
									+ this.attributes[ATTR_ID]
									+ "\n\tclassID="
									+ this.attributes[ATTR_CLASS]);
				} else {
					frame = this.attributes[ATTR_ANIM_FRAME];

					if (frame >= 0) {
						animation.drawCells(g, frame, this.frameOffset[0], x, y,
								false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paint marker above a selected or targeted actor
	 */
	public final void paintMarker(Graphics g, int x, int y) {
		// The render box is converted from world space to the screen point x, y. The marker sits
		// at the midpoint of x1 and x2, which is (x1 + x2) >> 1 because + binds tighter than >>,
		// on the box's top edge. A world box 96..110 gives x 103. Status 256 takes precedence and
		// draws icon 78; otherwise 64 draws icon 76.
		if (this.hasStatusFlag(256)
				|| this.hasStatusFlag(64)) {
			short[] renderBox = this.getRenderBox();
			renderBox[0] -= this.attributes[ATTR_X];
			renderBox[1] -= this.attributes[ATTR_Y];
			renderBox[2] -= this.attributes[ATTR_X];
			renderBox[0] += x;
			renderBox[1] += y;
			renderBox[2] += x;
			int markerX = renderBox[0] + renderBox[2] >> 1;
			int markerY = renderBox[1];
			if (this.hasStatusFlag(256)) {
				CGame.drawIcon(g, 78, markerX, markerY);
			} else {
				CGame.drawIcon(g, 76, markerX, markerY);
			}
		}
	}

	/**
	 * Paint health bar if selected or targeted
	 */
	public final void paintHealthBar(Graphics g, int x, int y) {
		// Skipped when flag 1024 is set, which markDead and setState(4) set, and when max health
		// is 0, which also avoids a division by zero. The fill is health * 10 / max + 1 pixels
		// wide: 30 of 60 gives 6 and full health gives 11, inside a 10-wide outline placed 5 left
		// of and 40 above x, y.
		if (Settings.showHealthBars
				&& !this.hasStatusFlag(1024)
				&& (this.hasStatusFlag(256) || this
						.hasStatusFlag(64))
				&& this.stats != null && this.stats[CSTAT_MAX_HEALTH] != 0) {
			{
				x -= 5;
				y -= 40;
				int barHeight = 2;
				final int barWidth = (this.stats[CSTAT_HEALTH] * 10 / this.stats[CSTAT_MAX_HEALTH]) + 1;
				g.setColor(0xFF0000);
				g.fillRect(x, y, barWidth, barHeight);
				g.setColor(0);
				g.drawRect(x, y, 10, barHeight);
			}
		}
	}

	public void setState(short state) {
		// prevState must be captured before the overwrite. onStateChanged runs with the new state
		// already set but before the state-4 extras below, so it does not yet see flag 1024.
		this.prevState = this.attributes[ATTR_STATE];
		this.attributes[ATTR_STATE] = state;
		this.stateTimer = 0;
		onStateChanged();
		if (state == 4) {
			setFlags(1024);
			if (this.stats[CSTAT_ATTACK_TYPE] == 2) {
				this.attributes[ATTR_TIMER] = 0;
			}
		}
	}

	public final void addHealth(int deltaHealth) {
		// stats are shorts, so the sum is narrowed to short by the compound assignment before
		// clamping to 0..max. For example, 5 + 30 with max 20 gives 20.
		this.stats[CSTAT_HEALTH] += deltaHealth;
		if (this.stats[CSTAT_HEALTH] < 0) {
			this.stats[CSTAT_HEALTH] = 0;
		} else if (this.stats[CSTAT_HEALTH] > this.stats[CSTAT_MAX_HEALTH]) {
			this.stats[CSTAT_HEALTH] = this.stats[CSTAT_MAX_HEALTH];
		}
	}

	/**
	 * Applies the same 0..max clamp without a change, for code that writes health directly. Note
	 * that it turns a health of -1, which isActive treats as inactive, into 0.
	 */
	public final void clampHealth() {
		if (this.stats[CSTAT_HEALTH] < 0) {
			this.stats[CSTAT_HEALTH] = 0;
		} else if (this.stats[CSTAT_HEALTH] > this.stats[CSTAT_MAX_HEALTH]) {
			this.stats[CSTAT_HEALTH] = this.stats[CSTAT_MAX_HEALTH];
		}
	}

	public final void setFlags(int flag) {
		this.attributes[ATTR_STATUS] |= flag;
	}

	public final void clearFlags(int flag) {
		this.attributes[ATTR_STATUS] &= ~flag;
	}

	/**
	 * True if any bit of the mask is set, so a mask of 64 | 256 means either flag.
	 */
	public final boolean hasStatusFlag(int mask) {
		return (this.attributes[ATTR_STATUS] & mask) != 0;
	}

	/**
	 * Sets the same flag that setState(4) sets, but without changing the state or calling any
	 * hook.
	 */
	public final void markDead() {
		setFlags(1024);
	}

	/**
	 * Needs attribute slot 5 to be 0 or more and the actor not yet registered. Success is judged
	 * by whether CGame.registerActor set registered.
	 */
	public final boolean register() {
		if (this.attributes[5] >= 0 && !this.registered) {
			CGame.registerActor(this);
			if (this.registered) {
				return true;
			}
		}
		return false;
	}

	/**
	 * States outside 0..6 do nothing. Exceptions from any hook are printed and swallowed, and the
	 * method always returns true.
	 */
	public boolean updateState() {
		try {
			switch (this.attributes[ATTR_STATE]) {
			case 0:
				this.onIdle();
				break;
			case 1:
				this.onMove();
				break;
			case 2:
				this.onHit();
				break;
			case 3:
				this.onSpawn();
				break;
			case 4:
				this.onDie();
				break;
			case 5:
				this.onFinish();
				break;
			case 6:
				this.patrol();
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Default ignores every argument and reports true; subclasses override it.
	 */
	public boolean takeHit(int sourceX, int sourceY, int kind, int amount) {
		return true;
	}

	/**
	 * @param direction
	 * @return true if the actor moved along at least one axis
	 */
	public final boolean moveStep(int direction)
	{
		boolean collideX;
		boolean collideY;

		// X and Y are tested separately, each from the old position, so a blocked axis does not
		// stop the other and the actor slides along walls. An axis the direction leaves unchanged
		// counts as not colliding, so a blocked step in direction 0 still returns true.
		final short oldx = this.nextX = this.attributes[ATTR_X];
		final short oldy = this.nextY = this.attributes[ATTR_Y];

		final byte savedCell = Level.getCell((byte) 2, oldx, oldy);
		Level.setCell((byte) 2, oldx, oldy, (byte) 0);

		moveInDirection(direction);

		// A timer value of exactly 100 skips both the Level and actor tests, so the proposed
		// position is taken as is.
		if (this.attributes[ATTR_TIMER] != 100) {
			if (oldx != this.nextX) {
				// When Level blocks the axis, the || skips tryMove, so bounds are only shifted for
				// moves that clear the map test.
				collideX = Level.isBlocked(this.nextX, oldy)
						|| tryMove(true, this.nextX - oldx);
			} else {
				collideX = false;
			}
			if (oldy != this.nextY) {
				collideY = Level.isBlocked(oldx, this.nextY)
						|| tryMove(false, this.nextY - oldy);
			} else {
				collideY = false;
			}
		} else {
			collideY = false;
			collideX = false;
		}
		if (!collideX) {
			setPosition(this.nextX, this.attributes[ATTR_Y]);
		}
		if (!collideY) {
			setPosition(this.attributes[ATTR_X], this.nextY);
		}

		Level.setCell((byte) 2, oldx, oldy, savedCell);

		return !collideX || !collideY;
	}

	/**
	 * Moves nextX and nextY, not the actor, by the speed in stats[2]. Diagonals move speed - 1 on
	 * each axis, so speed 3 moves 2 and 2, and speed 1 does not move diagonally at all. An axis
	 * only changes if the result stays inside 0..map size.
	 */
	private final void moveInDirection(int direction) {
		// step size is the actor's speed on both axes
		final int stepX = this.stats[2];
		final int stepY = this.stats[2];

		final int mapWidth = Level.mapWidth;
		final int mapHeight = Level.mapHeight;

		// Direction layout: 0 is +Y, 1 is +X+Y, 2 is +X, 3 is +X-Y, 4 is -Y, 5 is -X-Y, 6 is -X
		// and 7 is -X+Y. The guards are strict, so with speed 3 and nextY 3, direction 4 leaves
		// nextY at 3.
		switch (direction) {
		case 0:
			if (this.nextY < mapHeight - stepY)
				this.nextY += stepY;
			break;
		case 1:
			if (this.nextX < mapWidth - (stepX - 1))
				this.nextX += stepX - 1;
			if (this.nextY < mapHeight - (stepY - 1))
				this.nextY += stepY - 1;
			break;
		case 2:
			if (this.nextX < mapWidth - stepX)
				this.nextX += stepX;
			break;
		case 3:
			if (this.nextY > stepY - 1)
				this.nextY -= stepY - 1;
			if (this.nextX < mapWidth - (stepX - 1))
				this.nextX += stepX - 1;
			break;
		case 4:
			if (this.nextY > stepY)
				this.nextY -= stepY;
			break;
		case 5:
			if (this.nextY > stepY - 1)
				this.nextY -= stepY - 1;
			if (this.nextX > stepX - 1)
				this.nextX -= stepX - 1;
			break;
		case 6:
			if (this.nextX > stepX)
				this.nextX -= stepX;
			break;
		case 7:
			if (this.nextX > (stepX - 1))
				this.nextX -= (stepX - 1);
			if (this.nextY < (mapHeight - (stepY - 1)))
				this.nextY += (stepY - 1);
			break;
		}
	}

	/**
	 * @param xShift
	 *            x shift
	 * @param yShift
	 *            y shift
	 */
	private final void shiftBounds(int xShift, int yShift) {
		// Moves both corners by the same amount, narrowed to short, so the box keeps its size.
		this.bounds[0] = (short) (this.bounds[0] + xShift);
		this.bounds[1] = (short) (this.bounds[1] + yShift);
		this.bounds[2] = (short) (this.bounds[2] + xShift);
		this.bounds[3] = (short) (this.bounds[3] + yShift);
	}

	final void updateScript() {
		// Needs scriptIndex to be a valid row; a step with flag bit 8 sets it to -1 to end the
		// script.
		final byte[] s = CGame.scripts[CGame.sceneIndex][this.scriptIndex];
		// each script step takes 9 bytes: time (2), frame, cue, x (2), y (2), flags
		final int size = s.length / 9;

		int stepStart;
		// Walks scriptStep one step at a time until it sits on the step whose time span holds
		// CGame.scriptTime. Each pass moves it back, moves it forward or leaves the loop.
		while (true) {
			stepStart = this.scriptStep * 9;
			final byte scriptFlag = s[stepStart + 8];
			if (CGame.scriptTime == CGame.toShort(s[stepStart], s[stepStart + 1])) {

				// Step changes are applied only when CGame.tickCount is a multiple of 3. On other
				// ticks, an exact time match leaves the loop with no change.
				if (CGame.tickCount % 3 == 0)
				{

					// Flag bits 2 or 4 hide the actor by clearing status 16 and 8; otherwise
					// status 16 is set. Bit 1 chooses facing 2 over facing 0.
					if ((scriptFlag & 2) != 2 && (scriptFlag & 4) != 4) {
						this.setFlags(16);
					} else {
						this.clearFlags(16);
						this.clearFlags(8);
					}

					if ((scriptFlag & 1) == 1)
					{
						this.setDirection(2);
					} else {
						this.setDirection(0);
					}

					if ((scriptFlag & 8) == 8) {
						this.scriptIndex = -1;
						return;
					}

					int currframe;
					// The frame byte is read unsigned, so it ranges from 0 to 255.
					currframe = s[stepStart + 2] & 0xFF;
					this.attributes[ATTR_X] = CGame.toShort(s[stepStart + 4], s[stepStart + 4 + 1]);
					this.attributes[ATTR_Y] = CGame.toShort(s[stepStart + 6], s[stepStart + 6 + 1]);
					byte cue = s[stepStart + 3];
					// A negative cue byte clears CGame.cutsc to -1; only actors whose class type
					// entry is 72 touch cutsc at all.
					final boolean hasCue = cue >= 0;
					if (CGame.classTypes[this.attributes[ATTR_CLASS]] == 72) {
						if (hasCue) {
							CGame.cutsc = cue;
						} else {
							CGame.cutsc = -1;
						}
					}

					this.setFrame((short) currframe);

				}
				break;
			}
			// Stop when past the last step's time, or strictly between this step and the next. The
			// first test short-circuits, so stepStart + 9 is only read when a later step exists.
			if (CGame.scriptTime > CGame.toShort(s[s.length - 9], s[s.length - 9 + 1])
					|| CGame.scriptTime > CGame.toShort(s[stepStart], s[stepStart + 1])
					&& CGame.scriptTime < CGame.toShort(s[stepStart + 9],
							s[stepStart + 9 + 1])) {
				break;
			}
			if (CGame.scriptTime < CGame.toShort(s[stepStart], s[stepStart + 1])) {
				// Stepping back past the first step hides the actor by clearing status 16 and
				// parks the step at 0, so the actor stays hidden until script time reaches its
				// first step.
				if (--this.scriptStep < 0) {
					this.clearFlags(16);
					this.scriptStep = 0;
					return;
				}
				continue;
			}
			if (CGame.scriptTime >= CGame.toShort(s[stepStart + 9],
					s[stepStart + 9 + 1])) {
				this.scriptStep++;
			}
		}
		// interpolate the position between this step and the next one
		if (this.scriptStep < size - 1) {
			final short fromX = CGame.toShort(s[stepStart + 4], s[stepStart + 4 + 1]);
			final short fromY = CGame.toShort(s[stepStart + 6], s[stepStart + 6 + 1]);
			final short toX = CGame.toShort(s[stepStart + 4 + 9], s[stepStart + 4 + 9 + 1]);
			final short toY = CGame.toShort(s[stepStart + 6 + 9], s[stepStart + 6 + 9 + 1]);
			final int duration = (CGame.toShort(s[stepStart + 9], s[stepStart + 9 + 1])
					- CGame.toShort(s[stepStart], s[stepStart + 1])) * 3;
			final int timer = CGame.tickCount
					- CGame.toShort(s[stepStart], s[stepStart + 1]) * 3;
			this.attributes[ATTR_X] = (short) (fromX + (toX - fromX) * timer
					/ duration);
			this.attributes[ATTR_Y] = (short) (fromY + timer * (toY - fromY)
					/ duration);
		}
	}

	/**
	 * Advance the animation frame unless the actor's class disables it
	 */
	public final void advanceFrame() {
		// Class flag 1 freezes animation. A negative animation or frame, or an empty sprite slot,
		// also leaves frameOffset untouched.
		if ((CGame.classFlags[this.attributes[ATTR_CLASS]] & 1) != 0) {
			return;
		}
		if (this.attributes[ATTR_ANIM] < 0
				|| this.attributes[ATTR_ANIM_FRAME] < 0) {
			return;
		}
		final TileLayer currentAnimation = CGame.sprites[this.attributes[ATTR_ANIM]];
		if (currentAnimation != null) {
			currentAnimation.advanceFrame(this.attributes[ATTR_ANIM_FRAME],
					this.frameOffset);
		}
	}

	/**
	 * Set new frame & subframe
	 */
	public final void setFrame(short subframe) {
		// The parameter becomes the animation frame, and both offsets restart at 0, so isStopped
		// is true immediately afterwards.
		this.attributes[ATTR_ANIM_FRAME] = subframe;
		this.frameOffset[1] = 0;
		this.frameOffset[0] = 0;
	}

	/**
	 * Return true if the frame offsets are back at the start
	 */
	public final boolean isStopped() {
		return this.frameOffset[0] == 0 && this.frameOffset[1] == 0;
	}

	/**
	 * Set actor direction and notify about the change
	 * 
	 * @param direction
	 */
	public final void setDirection(int direction) {

		// Fires onStateChanged even when the facing does not change.
		this.attributes[ATTR_FACING] = (short) direction;
		this.onStateChanged();
	}

	/**
	 * Status 32 or 64. isAlerted below checks 128 or 256, and paintMarker reacts to 64 and 256.
	 */
	public final boolean isEngaged() {
		return this.hasStatusFlag(32)
				|| this.hasStatusFlag(64);
	}

	public final boolean isAlerted() {
		return this.hasStatusFlag(128)
				|| this.hasStatusFlag(256);
	}

	/**
	 * Uses Manhattan distance and ignores anything 10000 or more away. Alerted actors search
	 * heroes and the engagedIds list; otherwise engaged actors search the alertedIds list.
	 * Alerted is checked first.
	 */
	public Actor findNearest() {
		Actor nearestActor = null;
		int minimalDist = 10000;
		if (this.isAlerted()) {
			for (int i = CGame.heroes.length; --i >= 0;) {
				final Actor actor = CGame.heroes[i];
				if (actor != null && actor.isActive()) {
					int distX = this.attributes[ATTR_X]
							- actor.attributes[ATTR_X];
					int distY = this.attributes[ATTR_Y]
							- actor.attributes[ATTR_Y];
					distX = ((distX < 0) ? -distX : distX);
					distY = ((distY < 0) ? -distY : distY);
					final int dist = distX + distY;
					// The strict < keeps the first actor found at a given distance. Each loop runs
					// from the highest index down, and heroes are scanned before engagedIds, so
					// among equal distances the higher-index hero wins.
					if (dist < minimalDist) {
						minimalDist = dist;
						nearestActor = actor;
					}
				}
			}
			for (int i = CGame.engagedCount; --i >= 0;) {
				final Actor actor = CGame.actors[CGame.engagedIds[i]];
				if (actor != null && actor.isActive()) {
					int distX = this.attributes[ATTR_X]
							- actor.attributes[ATTR_X];
					int distY = this.attributes[ATTR_Y]
							- actor.attributes[ATTR_Y];
					distX = ((distX < 0) ? -distX : distX);
					distY = ((distY < 0) ? -distY : distY);
					final int dist = distX + distY;
					if (dist < minimalDist) {
						minimalDist = dist;
						nearestActor = actor;
					}
				}
			}
		} else if (this.isEngaged()) {
			for (int i = CGame.alertedCount; --i >= 0;) {
				final Actor actor = CGame.actors[CGame.alertedIds[i]];
				if (actor != null && actor.isActive()) {
					int distX = this.attributes[ATTR_X]
							- actor.attributes[ATTR_X];
					int distY = this.attributes[ATTR_Y]
							- actor.attributes[ATTR_Y];
					distX = ((distX < 0) ? -distX : distX);
					distY = ((distY < 0) ? -distY : distY);
					final int dist = distX + distY;
					if (dist < minimalDist) {
						minimalDist = dist;
						nearestActor = actor;
					}
				}
			}
		}
		return nearestActor;
	}

	public final void setLastFrame(int frame) {
		if (this.lastFrame != frame)
			this.lastFrame = frame;
	}

	/**
	 * Tests the class-wide flags in CGame.classFlags, not this actor's own status bits.
	 */
	public static final boolean hasFlag(Actor actor, int mask) {
		return (CGame.classFlags[actor.attributes[ATTR_CLASS]] & mask) != 0;
	}

	public boolean isActive() {
		// An actor with no stats counts as healthy. A health of exactly -1, status 16 or 8
		// missing, flag 1024, or state 4 or 5 each make the actor inactive.
		return (this.stats == null || this.stats[CSTAT_HEALTH] != -1)
				&& this.hasStatusFlag(16)
				&& this.hasStatusFlag(8)
				&& !this.hasStatusFlag(1024)
				&& this.attributes[ATTR_STATE] != 4
				&& this.attributes[ATTR_STATE] != 5;
	}

	public final void clearEvents() {
		this.messages.removeAllElements();
	}
}
