/*
 * Runs one combat unit: each tick updateState looks for actors of the opposing side (alerted units
 * look among engaged ones and the reverse) and for the player. It picks a movement target, a chase
 * target and an attack target, turns them into nextAction (0 to 7 is a direction to move in, 8
 * means coast or turn in place, 9 means try to charge), then hands control to the handler for the
 * current ATTR_STATE. Turning works on two headings: the 8-step body facing in attributes and a
 * second heading in frameData[15], which has 16 steps for body type 0. takeHit, onHit, onDie and
 * onFinish carry the unit through knockback, death and respawn. setAttributes must run first,
 * since it allocates attributes, stats and frameData, which every other method reads.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * A state machine keyed on attributes[ATTR_STATE]: 0 idle, 1 move, 3 knockback after a survivable
 * hit, 4 knockback after a fatal hit, 5 finish and respawn, 6 patrol, 7 accelerate. stats[19]
 * selects body type 0 or 1, which changes both drawing and turning.
 */
public final class Unit extends Actor
{
	// Frame per body type, state and facing.
	private static short[][][] ANIMATIONS = 
	{
		{
			{ 0, 0, 0, 0, 0, 0, 0, 0},
			{ 13, 14, 15, 16, 17, 18, 19, 20},
			new short[0],
			{ 0, 0, 0, 0, 0, 0, 0, 0},
			{ 21, 22, 23, 24, 21, 22, 23, 24},
			{ 21, 22, 23, 24, 21, 22, 23, 24},
			{ 13, 14, 15, 16, 17, 18, 19, 20},
			{ 5, 6, 7, 8, 9, 10, 11, 12},
			new short[0]
		},

		{
			{ 0, 0, 0, 0, 0, 0, 0, 0},
			{ 12, 13, 14, 15, 16, 17, 18, 19},
			new short[0],
			{ 0, 0, 0, 0, 0, 0, 0, 0},
			{ 20, 21, 22, 23, 20, 21, 22, 23},
			{ 20, 21, 22, 23, 20, 21, 22, 23},
			{ 12, 13, 14, 15, 16, 17, 18, 19},
			{ 4, 5, 6, 7, 8, 9, 10, 11},
			new short[0]
		}
	};
	
	/**
	 * A copy of attributes made in setAttributes. After that copy, only index 15 (current heading)
	 * and index 16 (goal heading) are read or written. They run from 0 to 15 for body type 0 and
	 * match ATTR_FACING for body type 1.
	 */
	private short[] frameData;
	/**
	 * Set by performSpecial and cleared at the start of each updateState handler pass. paintActor
	 * reads it, so only a shot fired on the latest tick shows its attack pose.
	 */
	private boolean attacking = false;
	/**
	 * Set by startCharge and cleared each tick in updateState before the handlers run.
	 * performAttack fires while it is true, and paintActor shifts the upper layer by the heading
	 * offset.
	 */
	private boolean charging = false;
	/**
	 * Whether the player lies in the angle-0 sector given by stats[22] and stats[23], which is the
	 * same test used for nearbyEnemies.
	 */
	private boolean targetInRange = false;
	/**
	 * Whether the player lies in the heading-based chase sector given by stats[13] and stats[14].
	 * It is computed only for alerted units and forced to false otherwise.
	 */
	private boolean playerInRange = false;
	/**
	 * Set to -1000 on both axes when there is no target; updateState checks that sentinel before
	 * measuring the distance to the target.
	 */
	private int targetPosX = -1;
	private int targetPosY = -1;
	/**
	 * Actor ids in the order found, with -1 marking the end. Filled from the front by
	 * addNearbyEnemy, and ids found after all 60 slots are taken are dropped.
	 */
	private int[] nearbyEnemies = new int[60];
	/**
	 * Ids of opposing actors inside the forward chase sector, ended by -1. At most 10 are kept.
	 */
	private int[] chaseCandidates = new int[10];
	/**
	 * Ids of opposing actors with flag 8 inside the body-facing sector given by stats[15] and
	 * stats[16], ended by -1. At most 10 are kept.
	 */
	private int[] attackCandidates = new int[10];
	/**
	 * The point the heading turns toward in updateFacing and the default aim for charged shots in
	 * performAttack: the player, a chased actor, or a point stats[14] ahead.
	 */
	private int goalX = 0;
	private int goalY = 0;
	/**
	 * Counts calls to updateFacing since the heading last moved one step. A step is taken only
	 * once it reaches stats[17].
	 */
	private int turnTimer = 0;
	/**
	 * The same kind of counter for rotateTowardGoal, compared with stats[18] before the body
	 * facing moves one step.
	 */
	private int moveTimer = 0;
	/**
	 * Counts up to stats[11] while no special shot is fired; performSpecial can fire again only
	 * when it has reached that value.
	 */
	private int attackTimer = 0;
	/**
	 * Counts up to stats[8] between charged shots; canCharge needs chargeTimer >= stats[8].
	 */
	private int chargeTimer = 0;
	/**
	 * -1 means no chase target and -2 means the player; otherwise it is an index into
	 * chaseCandidates. canCharge refuses while it is -1.
	 */
	private int chaseIndex = -1;
	/**
	 * -1 means no target and -2 means the player; otherwise it is an index into nearbyEnemies.
	 */
	private int targetIndex = -1;
	/**
	 * The chosen actor id, or -1 or -2 as for chaseIndex. It is kept across ticks so the unit
	 * stays on the same candidate while that candidate remains in range.
	 */
	private int chaseTarget = -1;
	/**
	 * The first entry of attackCandidates, or -1. performSpecial uses it directly as an index into
	 * CGame.actors.
	 */
	private int attackTarget = -1;
	/**
	 * The action chosen by updateState for this tick. It keeps its old value in states 4, 5 and 6,
	 * where targeting is skipped.
	 */
	private short nextAction = 0;
	/**
	 * Effect frames used when the unit starts moving. The row is chosen by stats[26] and the
	 * column by the 8-step body facing.
	 */
	private int[][] facingFrames =
	{
		{ 32, 33, 34, 35, 32, 33, 34, 35},
		{ 36, 37, 38, 39, 36, 37, 38, 39}
	};
	
	/**
	 * The 8-step direction from the hit source toward this unit, set by takeHit. Knockback in
	 * onHit, onDie and takeHit moves along it.
	 */
	private int hitDirection = 0;
	/**
	 * The knockback strength taken from the damage of the last hit that caused knockback; takeHit
	 * copies it into stats[2] as the number of steps left.
	 */
	private short speedLevel = 3;
	
    /**
     * Nothing is prepared here; all state is built in setAttributes.
     */
    @Override
    public final void init()
    {
    }

    /**
     * Turns frameData[15] into an angle for the sector and offset helpers. It uses 16 steps for
     * body type 0 and 8 steps for other body types, whose heading copies the 8-step ATTR_FACING.
     */
    private short getFacingAngle()
    {
        return stats[19] == 0? Actor.directionToAngle(frameData[15], 16) : Actor.directionToAngle(frameData[15], 8);
    }

    /**
     * Draws the unit in layers for its body type and state, then the overlays. While charging, the
     * layers that use the heading are nudged by up to 2 pixels according to frameData[15].
     */
    @Override
    public final void paintActor(Graphics graphics, int x, int y)
    {
        // These offsets are used only in draw calls made while charging is true; in every other
        // case x and y are passed unchanged.
        int offsetX = 0;
        int offsetY = 0;
        if(stats[19] == 0)
        {
            // Among the 16 headings, the four exact quarter headings (0, 4, 8 and 12) get a
            // 2-pixel shift on one axis, and the three headings between each pair get 1 pixel on
            // each axis. For example, heading 4 gives (-2, 0) and heading 10 gives (1, 1).
            switch(frameData[15])
            {
                case 0:
                    offsetY = -2;
                    offsetX = 0;
                    break;

                case 1:
                case 2:
                case 3:
                    offsetY = -1;
                    offsetX = -1;
                    break;

                case 4:
                    offsetY = 0;
                    offsetX = -2;
                    break;

                case 5:
                case 6:
                case 7:
                    offsetY = 1;
                    offsetX = -1;
                    break;

                case 8:
                    offsetY = 2;
                    offsetX = 0;
                    break;

                case 9:
                case 10:
                case 11:
                    offsetY = 1;
                    offsetX = 1;
                    break;

                case 12:
                    offsetY = 0;
                    offsetX = 2;
                    break;

                case 13:
                case 14:
                case 15:
                    offsetX = 1;
                    offsetY = -1;
                    break;
            }
        } else
        {
            // Body type 1 uses the 8-step heading. 0 gives (0, -2), 1 to 3 give (-1, 1), 4 gives
            // (0, 2), and 5 to 7 give (1, -1). Any other value draws with no offset.
            switch(frameData[15])
            {
                case 0:
                    offsetY = -2;
                    offsetX = 0;
                    break;

                case 1:
                case 2:
                case 3:
                    offsetY = 1;
                    offsetX = -1;
                    break;

                case 4:
                    offsetY = 2;
                    offsetX = 0;
                    break;

                case 5:
                case 6:
                case 7:
                    offsetY = -1;
                    offsetX = 1;
                    break;

                default:
                    offsetY = 0;
                    offsetX = 0;
                    break;
            }
        }
        if(stats[19] == 0)
        {
            TileLayer gfx;
			// Body type 0 draws two layers: first a body layer that uses the 8-step ATTR_FACING,
			// then an upper layer that uses the 16-step heading in frameData[15], so the upper
			// part can point elsewhere than the body.
			switch(attributes[ATTR_STATE])
			{
			case 0:
			{
				// Row 4 is the body while attacking and row 1 the body at rest; ATTR_FACING picks
				// the cell.
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				

				if (this.attacking)
				{
					gfx.drawCells(graphics, 4, attributes[ATTR_FACING], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else
				{
					gfx.drawCells(graphics, 1, attributes[ATTR_FACING], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				
				// The upper layer is drawn second so it lies on top. Row 2 is used while charging
				// and row 0 otherwise, both indexed by the heading.
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.charging)
				{
					gfx.drawCells(graphics, 2, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else
				{
					gfx.drawCells(graphics, 0, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				break;
			}
			
			case 1:
			case 6:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.attacking)
				{
					gfx.drawCells(graphics, 4, attributes[ATTR_FACING], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else
				{
					// While moving, the body uses the current animation frame and frameOffset[0]
					// instead of a facing cell.
					gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.charging)
				{
					gfx.drawCells(graphics, 2, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else
				{
					gfx.drawCells(graphics, 0, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				break;
			}

			case 3:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, 1, attributes[ATTR_FACING], this.charging?x + offsetX:x,
						this.charging?y + offsetY:y, false);

				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, 0, this.frameData[15], this.charging?x + offsetX:x,
						this.charging?y + offsetY:y, false);
				break;
			}

			case 4:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				// The fatal-knockback state draws only the animation frame, unshifted, with no
				// heading layer.
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				break;
			}

			case 5:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				break;
			}
			
			case 7:
			{
				// State 7 draws the moving body animation, then the heading layer over it as in
				// states 0 and 1.
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.charging)
				{
					gfx.drawCells(graphics, 2, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else
				{
					gfx.drawCells(graphics, 0, this.frameData[15], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				break;
			}

			default:
				break;
			}
        } else
        {
            TileLayer gfx;
			// Body type 1 draws a single layer. Charging takes priority over attacking, and only
			// the charging pose is shifted by the offset.
			switch(attributes[ATTR_STATE])
			{
			case 0:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.charging)
				{
					gfx.drawCells(graphics, 1, attributes[ATTR_FACING], this.charging?x + offsetX:x,
							this.charging?y + offsetY:y, false);
				}
				else if (this.attacking)
				{
					gfx.drawCells(graphics, 3, attributes[ATTR_FACING], x, y, false);
				}
				else
				{
					gfx.drawCells(graphics, 0, attributes[ATTR_FACING], x, y, false);
				}
				break;
			}

			case 1:
			case 6:
			{
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				if (this.charging)
				{
					gfx.drawCells(graphics, 1, attributes[ATTR_FACING], this.charging?x + offsetX: x,
							this.charging?y + offsetY: y, false);
				}
				else if (this.attacking)
				{
					gfx.drawCells(graphics, 3, attributes[ATTR_FACING], x, y, false);
				}
				else
				{
					gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				}
				break;
			}

			case 3:
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, 0, attributes[ATTR_FACING], x, y, false);
				break;

			case 4:
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				break;

			case 5:
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				break;

			case 7:
				gfx = CGame.sprites[attributes[ATTR_ANIM]];
				gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				if (this.charging)
				{
					gfx.drawCells(graphics, 1, attributes[ATTR_FACING], this.charging?x + offsetX: x,
							this.charging?y + offsetY: y, false);
				}
				else if (this.attacking)
				{
					gfx.drawCells(graphics, 3, attributes[ATTR_FACING], x, y, false);
				}
				else
				{
					gfx.drawCells(graphics, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
				}
				break;

			default:
				break;
			}
        }
        // The overlays come after the body so they draw over it. The marker appears only for
        // active units, and effects are drawn last.
        if(isActive())
        {
            paintMarker(graphics, x, y);
        }
        paintSlots(graphics, x, y, 100);
        paintHealthBar(graphics, x, y);
        paintEffects(graphics);
    }

    /**
     * Splits attrs into the first 17 entries, which go to attributes, and the rest, which go to
     * stats (28 slots). Then it sets state, start point, timer and body type and snapshots
     * frameData. An exception, for example from attrs shorter than 17 or longer than 45, is
     * printed and leaves the unit partly set up.
     */
    @Override
    public final void setAttributes(short[] attrs)
    {
        try
        {
            attributes = new short[17];
            for(int i = 0; i < 17; i++)
            {
                attributes[i] = attrs[i];
            }

            if(attributes[ATTR_ID] == 72)
            {
                System.out.println(">>>>");
            }

            // Every unit starts idle, whatever state the input held.
            attributes[ATTR_STATE] = 0;
            CGame.registerActor(this);
            // The start point is what onFinish returns the unit to on respawn.
            startX = attributes[ATTR_X];
            super.startY = attributes[ATTR_Y];
            stats = new short[28];
            for(int i = 0; i < attrs.length - 17; i++)
            {
                stats[i] = attrs[i + 17];
            }

            // Attack types 1 and 2 start with ATTR_TIMER at 50; every other type starts at 0.
            if(stats[CSTAT_ATTACK_TYPE] != 1 && stats[CSTAT_ATTACK_TYPE] != 2)
            {
            	attributes[ATTR_TIMER] = 0;
            } else
            {
            	attributes[ATTR_TIMER] = 50;
            }
            // Classes 17 and 18 use body type 1 even if the input gave stats[19] another value.
            if(attributes[ATTR_CLASS] == 17 || attributes[ATTR_CLASS] == 18)
            {
                stats[19] = 1;
            }
            computeFrameBounds(1);
            // Taken after computeFrameBounds(1), so the copy holds whatever that call left in
            // attributes.
            frameData = new short[attributes.length];
            for(int i = 0; i < frameData.length; i++)
            {
                frameData[i] = attributes[i];
            }

            // Neither pose flag should carry over from a previous use of this object.
            attacking = false;
            charging = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Runs one tick in two phases. Outside states 4, 5 and 6 it rebuilds targets and picks
     * nextAction; then, unless register() returns true, it runs the handlers for the current
     * state. It returns true only when that second phase ran.
     */
    @Override
    public final boolean updateState()
    {
        boolean handled = false;
        // A starting distance larger than any expected separation, so the first enemy measured
        // always becomes the nearest.
        int nearest = 100000;
        // Counts down to 0, one per tick; takeHit raises it to 30.
        if(super.hitFlashTimer > 0)
        {
            super.hitFlashTimer--;
        }
        // State 7 reads this counter to raise stats[2] only on even ticks.
        stateTimer++;
        short direction;
        // While in knockback, finishing or patrol the unit keeps its previous targets and
        // nextAction.
        if(attributes[ATTR_STATE] != 4 && attributes[ATTR_STATE] != 5 && attributes[ATTR_STATE] != 6)
        {
            int i;
            for(i = 0; i < nearbyEnemies.length; i++)
            {
                nearbyEnemies[i] = -1;
            }
            
            targetIndex = -1;
            
            // Each side looks among the other side's list, and every candidate must still report
            // the opposing flag and be active. The sector uses angle 0 with stats[22] and
            // stats[23].
            if(isAlerted())
            {
                for(i = 0; i < CGame.engagedCount; i++)
                {
                    if(CGame.actors[CGame.engagedIds[i]] != null && CGame.actors[CGame.engagedIds[i]].isEngaged() && CGame.actors[CGame.engagedIds[i]].isActive() && MathUtil.inSector(0, attributes[ATTR_X], attributes[ATTR_Y], stats[22], stats[23], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_X], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_Y]))
                    {
                        addNearbyEnemy(CGame.engagedIds[i]);
                    }
                }

            } else
            if(isEngaged())
            {
                for(i = 0; i < CGame.alertedCount; i++)
                {
                    if(CGame.actors[CGame.alertedIds[i]] != null && CGame.actors[CGame.alertedIds[i]].isAlerted() && CGame.actors[CGame.alertedIds[i]].isActive() && MathUtil.inSector(0, attributes[ATTR_X], attributes[ATTR_Y], stats[22], stats[23], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_X], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_Y]))
                    {
                        addNearbyEnemy(CGame.alertedIds[i]);
                    }
                }

            }
            // The player is checked on its own, whichever side the unit is on.
            targetInRange = MathUtil.inSector(0, attributes[ATTR_X], attributes[ATTR_Y], stats[22], stats[23], CGame.player.attributes[ATTR_X], CGame.player.attributes[ATTR_Y]);
            // With no enemy in range, the player becomes the target (-2) if inside the sector;
            // otherwise there is no target.
            if(nearbyEnemies[0] == -1)
            {
                targetIndex = -1;
                if(targetInRange)
                {
                    targetIndex = -2;
                }

            } else
            {
                targetIndex = -1;
                // Keeps the nearest enemy by rounded Euclidean distance. The strict < keeps the
                // earliest on ties: distances 30, 20, 20 give targetIndex 1.
                for(int k = 0; k < nearbyEnemies.length && nearbyEnemies[k] != -1; k++)
                {
                    int dist = MathUtil.sqrt(Math.abs((attributes[ATTR_X] - CGame.actors[nearbyEnemies[k]].attributes[ATTR_X]) * (attributes[ATTR_X] - CGame.actors[nearbyEnemies[k]].attributes[ATTR_X]) + (attributes[ATTR_Y] - CGame.actors[nearbyEnemies[k]].attributes[ATTR_Y]) * (attributes[ATTR_Y] - CGame.actors[nearbyEnemies[k]].attributes[ATTR_Y])));
                    if(dist < nearest)
                    {
                        targetIndex = k;
                        nearest = dist;
                    }
                }

                // The player can replace that enemy. For an alerted unit this happens only when
                // the player is strictly closer; for an engaged unit it happens whenever stats[7]
                // and stats[10] are both -1.
                if(targetInRange)
                {
                    int dist = MathUtil.sqrt(Math.abs((attributes[ATTR_X] - CGame.player.attributes[ATTR_X]) * (attributes[ATTR_X] - CGame.player.attributes[ATTR_X]) + (attributes[ATTR_Y] - CGame.player.attributes[ATTR_Y]) * (attributes[ATTR_Y] - CGame.player.attributes[ATTR_Y])));
                    if(isAlerted())
                    {
                        if(dist < nearest)
                        {
                            targetIndex = -2;
                        }
                    } else
                    if(isEngaged() && stats[7] == -1 && stats[10] == -1)
                    {
                        targetIndex = -2;
                    }
                }
            }
            if(targetIndex == -1)
            {
                targetPosX = -1000;
                targetPosY = -1000;
            } else
            if(targetIndex == -2)
            {
                targetPosX = CGame.player.attributes[ATTR_X];
                targetPosY = CGame.player.attributes[ATTR_Y];
            } else
            {
                targetPosX = CGame.actors[nearbyEnemies[targetIndex]].attributes[ATTR_X];
                targetPosY = CGame.actors[nearbyEnemies[targetIndex]].attributes[ATTR_Y];
            }
            // The chase scan runs only for units with stats[7] set. It looks in a sector around
            // the current heading given by stats[13] and stats[14].
            if(stats[7] != -1)
            {
                for(i = 0; i < chaseCandidates.length; i++)
                {
                    chaseCandidates[i] = -1;
                }

                chaseIndex = -1;
                direction = getFacingAngle();
                if(isEngaged())
                {
                    for(i = 0; i < CGame.alertedCount; i++)
                    {
                        if(CGame.actors[CGame.alertedIds[i]] != null && CGame.actors[CGame.alertedIds[i]].isAlerted() && CGame.actors[CGame.alertedIds[i]].isActive() && MathUtil.inSector(direction, attributes[ATTR_X], attributes[ATTR_Y], stats[13], stats[14], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_X], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_Y]))
                        {
                            addChaseCandidate(CGame.alertedIds[i]);
                        }
                    }

                } else
                if(isAlerted())
                {
                    for(i = 0; i < CGame.engagedCount; i++)
                    {
                        if(CGame.actors[CGame.engagedIds[i]] != null && CGame.actors[CGame.engagedIds[i]].isEngaged() && CGame.actors[CGame.engagedIds[i]].isActive() && MathUtil.inSector(direction, attributes[ATTR_X], attributes[ATTR_Y], stats[13], stats[14], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_X], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_Y]))
                        {
                            addChaseCandidate(CGame.engagedIds[i]);
                        }
                    }

                }
                if(isAlerted())
                {
                    playerInRange = MathUtil.inSector(direction, attributes[ATTR_X], attributes[ATTR_Y], stats[13], stats[14], CGame.player.attributes[ATTR_X], CGame.player.attributes[ATTR_Y]);
                } else
                {
                    playerInRange = false;
                }
                // Staying with the previous chaseTarget while it is still listed stops the unit
                // from switching between candidates each tick. Otherwise the first candidate is
                // taken, and a player in range overrides both.
                boolean found = false;
                if(chaseCandidates[0] != -1)
                {
                    for(int k = 0; k < chaseCandidates.length && chaseCandidates[k] != -1; k++)
                    {
                        if(chaseCandidates[k] == chaseTarget)
                        {
                            chaseIndex = k;
                            found = true;
                            break;
                        }
                    }

                    if(!found)
                    {
                        chaseTarget = chaseCandidates[0];
                        chaseIndex = 0;
                    }
                    if(playerInRange == true)
                    {
                        chaseTarget = -2;
                        chaseIndex = -2;
                    }
                } else
                {
                    chaseTarget = -1;
                    chaseIndex = -1;
                    if(playerInRange == true)
                    {
                        chaseTarget = -2;
                        chaseIndex = -2;
                    }
                }
            }
            short heading;
            // The goal is the player, the chased actor, or, when nothing is chased, the point
            // stats[14] ahead along the current heading.
            if(chaseTarget == -2)
            {
                goalX = CGame.player.attributes[ATTR_X];
                goalY = CGame.player.attributes[ATTR_Y];
            } else
            if(chaseTarget == -1)
            {
                heading = getFacingAngle();
                goalX = attributes[ATTR_X] + MathUtil.offsetX(stats[14], heading);
                goalY = attributes[ATTR_Y] + MathUtil.offsetY(stats[14], heading);
            } else
            {
                goalX = CGame.actors[chaseTarget].attributes[ATTR_X];
                goalY = CGame.actors[chaseTarget].attributes[ATTR_Y];
            }
            // Candidates must also carry flag 8; the first one found becomes attackTarget.
            if(stats[10] != -1)
            {
                for(i = 0; i < attackCandidates.length; i++)
                {
                    attackCandidates[i] = -1;
                }

                // The attack sector turns with the 8-step body facing, not with the 16-step
                // heading used for chasing.
                heading = Actor.directionToAngle(attributes[ATTR_FACING], 8);
                if(isEngaged())
                {
                    for(i = 0; i < CGame.alertedCount; i++)
                    {
                        if(CGame.actors[CGame.alertedIds[i]] != null && CGame.actors[CGame.alertedIds[i]].isAlerted() && CGame.actors[CGame.alertedIds[i]].isActive() && Actor.hasFlag(CGame.actors[CGame.alertedIds[i]], 8) && MathUtil.inSector(heading, attributes[ATTR_X], attributes[ATTR_Y], stats[15], stats[16], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_X], CGame.actors[CGame.alertedIds[i]].attributes[ATTR_Y]))
                        {
                            addAttackCandidate(CGame.alertedIds[i]);
                        }
                    }

                } else
                if(isAlerted())
                {
                    for(i = 0; i < CGame.engagedCount; i++)
                    {
                        if(CGame.actors[CGame.engagedIds[i]] != null && CGame.actors[CGame.engagedIds[i]].isEngaged() && CGame.actors[CGame.engagedIds[i]].isActive() && Actor.hasFlag(CGame.actors[CGame.engagedIds[i]], 8) && MathUtil.inSector(heading, attributes[ATTR_X], attributes[ATTR_Y], stats[15], stats[16], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_X], CGame.actors[CGame.engagedIds[i]].attributes[ATTR_Y]))
                        {
                            addAttackCandidate(CGame.engagedIds[i]);
                        }
                    }

                }
                if(attackCandidates[0] == -1)
                {
                    attackTarget = -1;
                } else
                {
                    attackTarget = attackCandidates[0];
                }
            }
            // With no other rule applying, the unit coasts or turns in place.
            nextAction = 8;
            // Units with either shot type approach until within stats[14] / 2 of the target and
            // then go idle. For example, with stats[14] = 100 they keep moving while farther than
            // 50. Body type 1 keeps a direction even when close, so it still turns.
            if(stats[7] != -1 || stats[10] != -1)
            {
                // The -1000 sentinel means there is no target, so no direction is set.
                if(!(targetPosX == -1000 || targetPosY == -1000))
                {
                    if(MathUtil.sqrt(Math.abs((attributes[ATTR_X] - targetPosX) * (attributes[ATTR_X] - targetPosX) + (attributes[ATTR_Y] - targetPosY) * (attributes[ATTR_Y] - targetPosY))) > stats[14] / 2)
                    {
                        nextAction = directionTo(targetPosX, targetPosY, 8);
                    } else
                    {
                        setState((short)0);
                        if(stats[19] == 1)
                        {
                            nextAction = directionTo(targetPosX, targetPosY, 8);
                        }
                    }
                }
                // A charge that is ready overrides any movement chosen above.
                if(canCharge())
                {
                    nextAction = 9;
                }
            } else
            if(isAlerted())
            {
                // Alerted units with no shot type always move toward the target, through the
                // facing map.
                setState((short)1);
                nextAction = directionTo(targetPosX, targetPosY, 8);
                nextAction = Actor.mapFacing(nextAction);
            } else
            if(isEngaged())
            {
                // An engaged unit following the player stops moving within 60, but still heads
                // toward any other target.
                if(targetIndex == -2)
                {
                    if(MathUtil.sqrt(Math.abs((attributes[ATTR_X] - targetPosX) * (attributes[ATTR_X] - targetPosX) + (attributes[ATTR_Y] - targetPosY) * (attributes[ATTR_Y] - targetPosY))) > 60)
                    {
                        nextAction = directionTo(targetPosX, targetPosY, 8);
                    }
                } else
                {
                	nextAction = directionTo(targetPosX, targetPosY, 8);
                    nextAction = Actor.mapFacing(nextAction);
                }
            }
        }
        // Cleared before the handlers so performAttack and paintActor see only a charge or shot
        // started on this tick.
        attacking = false;
        charging = false;

        // When register() returns true, all state handlers are skipped for this tick.
        if(!register())
        {
            switch(attributes[ATTR_STATE])
            {
                case 0:
                    // The order matters: the handler may call startCharge, which performAttack
                    // then fires on the same tick, before the touch check.
                    onIdle();
                    performAttack();
                    performSpecial();
                    hitNeighbors();
                    break;

                case 1:
                    onMove();
                    performAttack();
                    performSpecial();
                    hitNeighbors();
                    break;

                case 3:
                    onDie();
                    break;

                case 4:
                    onHit();
                    break;

                case 5:
                    onFinish();
                    break;

                case 6:
                    patrol();
                    hitNeighbors();
                    break;

                case 7:
                    // Acceleration works like onMove, but stats[2] rises by one every second tick
                    // until it reaches stats[21], and the state then switches to normal moving
                    // (1). If the body is not yet aligned, the unit drops back to idle.
                    switch(nextAction)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            attributes[16] = nextAction;
                            if(rotateTowardGoal())
                            {
                                moveStep(nextAction);
                                if(stats[2] < stats[21])
                                {
                                    if(stateTimer % 2 == 0)
                                    {
                                        stats[2]++;
                                    }
                                } else
                                {
                                    setState((short)1);
                                }
                            } else
                            {
                                setState((short)0);
                            }
                            updateFacing();
                            break;

                        // Coasting: stats[2] falls by one per tick while the unit keeps moving
                        // along its facing, and at 0 the unit goes idle.
                        case 8:
                            rotateTowardGoal();
                            updateFacing();
                            if(stats[2] <= 0)
                            {
                                setState((short)0);
                            } else
                            {
                                stats[2]--;
                            }
                            moveStep(attributes[ATTR_FACING]);
                            break;

                        case 9:
                            if(canCharge())
                            {
                                startCharge();
                            }
                            rotateTowardGoal();
                            break;
                    }
                    performAttack();
                    performSpecial();
                    hitNeighbors();
                    break;

                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Applies damage and, for kind 1 hits above 20, knockback: stats[2] becomes the step count and
     * hitDirection points from the source toward this unit. A fatal hit goes to state 4 and a
     * survivable knockback hit to state 3. It returns true on every path.
     */
    @Override
    public final boolean takeHit(int sourceX, int sourceY, int kind, int amount)
    {
        // Status flags 64 or 256 reset the countdown in super.hitFlashTimer to 30.
        if(hasStatusFlag(64) || hasStatusFlag(256))
        {
            super.hitFlashTimer = 30;
        }
        // Damage sets the knockback steps: 21 to 50 gives 1, 51 to 80 gives 3, 81 to 110 gives 5,
        // and above 110 gives 7. For example, amount 100 gives 5 steps.
        if(kind == 1 && amount > 20)
        {
            if(amount >= 20 && amount <= 50)
            {
            	speedLevel = 1;
            } else
            if(amount > 50 && amount <= 80)
            {
            	speedLevel = 3;
            } else
            if(amount > 80 && amount <= 110)
            {
            	speedLevel = 5;
            } else
            {
            	speedLevel = 7;
            }
            stats[2] = speedLevel;
            hitDirection = Actor.quantizeDirection(attributes[ATTR_X] - sourceX, attributes[ATTR_Y] - sourceY, 8);
        }
        
        // Health falls by the full amount for every kind; only the knockback depends on kind and
        // size.
        stats[CSTAT_HEALTH] -= amount;
        if(stats[CSTAT_HEALTH] <= 0)
        {
            // stats[26] picks which of two death effect frames is spawned at the unit's position.
            addEffect(CGame.spriteIds[71], stats[26] == 0? (short)57 : (short)58, attributes[ATTR_X], attributes[ATTR_Y], 0, 0, false, (byte)1, 100);
            initEffects();
            CGame.notifyEvent(2, 200);
            CGame.onActorKilled(this);
            // deathSoundPlayed makes the death sound play once, even if further hits land after death.
            if(deathSoundPlayed == false)
            {
                Sound.play(2, 1);
                deathSoundPlayed = true;
            }
            
            // State 4 hands the rest of the knockback to onHit; the first step is taken here at
            // once.
            setState((short)4);
            if(kind == 1 && amount > 20)
            {
                moveStep(hitDirection);
            }
            
        } else
        if(kind == 1 && amount > 20)
        {
            // A survivable knockback hit takes one step now, and onDie continues the remaining
            // steps in state 3.
            moveStep(hitDirection);
            setState((short)3);
            
        }
        return true;
    }

    /**
     * Looks up the frame for body type, state and facing in ANIMATIONS. The rows for states 2 and
     * 8 are empty, so those states have no frame here.
     */
    @Override
    public final void onStateChanged()
    {
        super.setFrame(ANIMATIONS[stats[19]][attributes[ATTR_STATE]][attributes[ATTR_FACING]]);
    }

    /**
     * Quantizes the vector from this unit to (x, y) into `steps` directions, matching the 8-step
     * facing or the 16-step heading.
     */
    private short directionTo(int x, int y, int steps)
    {
        return Actor.quantizeDirection(x - attributes[ATTR_X], y - attributes[ATTR_Y], steps);
    }

    /**
     * Appends to the first -1 slot without checking for duplicates; when the list is full the id
     * is lost.
     */
    private void addNearbyEnemy(int id)
    {
        for(int i = 0; i < nearbyEnemies.length; i++)
        {
            if(nearbyEnemies[i] == -1)
            {
                nearbyEnemies[i] = id;
                break;
            }
        }

    }

    /**
     * A charge needs a charged shot type, a chase target, a body facing equal to the goal facing
     * in attributes[16], a passing MathUtil.chance(stats[24], 1000) roll, and chargeTimer at or
     * above stats[8].
     */
    private boolean canCharge()
    {
        return stats[7] >= 0 && chaseIndex != -1 && attributes[16] == attributes[ATTR_FACING] && MathUtil.chance(stats[24], 1000) && chargeTimer >= stats[8];
    }

    private void addChaseCandidate(int id)
    {
        for(int i = 0; i < chaseCandidates.length; i++)
        {
            if(chaseCandidates[i] == -1)
            {
                chaseCandidates[i] = id;
                break;
            }
        }

    }

    /**
     * Turns the 8-step body facing one step toward attributes[16] each time moveTimer reaches
     * stats[18], taking the shorter way round. A gap of exactly 4 turns upward. For example,
     * facing 7 with goal 1 steps up and wraps to 0. Returns true only when already aligned on
     * entry.
     */
    private boolean rotateTowardGoal()
    {
        boolean aligned = false;
        if(attributes[ATTR_FACING] != attributes[16])
        {
            if(attributes[16] > attributes[ATTR_FACING] && attributes[16] - attributes[ATTR_FACING] <= 4 || attributes[16] < attributes[ATTR_FACING] && attributes[ATTR_FACING] - attributes[16] > 4)
            {
                if(moveTimer >= stats[18])
                {
                    attributes[ATTR_FACING]++;
                    moveTimer = 0;
                }
                if(attributes[ATTR_FACING] > 7)
                {
                    attributes[ATTR_FACING] = 0;
                }
            } else
            {
                if(moveTimer >= stats[18])
                {
                    attributes[ATTR_FACING]--;
                    moveTimer = 0;
                }
                if(attributes[ATTR_FACING] < 0)
                {
                    attributes[ATTR_FACING] = 7;
                }
            }
            // The counter rises after the check, so the first step waits stats[18] calls.
            moveTimer++;
        } else
        {
            moveTimer = 0;
            aligned = true;
        }
        return aligned;
    }

    private void addAttackCandidate(int id)
    {
        for(int i = 0; i < attackCandidates.length; i++)
        {
            if(attackCandidates[i] == -1)
            {
                attackCandidates[i] = id;
                break;
            }
        }

    }

    /**
     * For body type 0 the 16-step heading turns toward its goal, doubling attributes[16] when
     * nothing is chased (goal 3 gives 6) and aiming at goalX and goalY otherwise. It uses the same
     * shorter-way rule as rotateTowardGoal with a half-turn of 8. Body type 1 snaps to the body
     * facing. Returns true when aligned.
     */
    private boolean updateFacing()
    {
        boolean aligned = false;
        if(stats[19] == 0)
        {
            if(chaseTarget == -1)
            {
                frameData[16] = (short)(attributes[16] * 2);
            } else
            {
                frameData[16] = directionTo(goalX, goalY, 16);
            }
            if(frameData[15] != frameData[16])
            {
                if(frameData[16] > frameData[15] && frameData[16] - frameData[15] <= 8 || frameData[16] < frameData[15] && frameData[15] - frameData[16] > 8)
                {
                    if(turnTimer >= stats[17])
                    {
                        frameData[15]++;
                        turnTimer = 0;
                    }
                    if(frameData[15] > 15)
                    {
                        frameData[15] = 0;
                    }
                } else
                {
                    if(turnTimer >= stats[17])
                    {
                        frameData[15]--;
                        turnTimer = 0;
                    }
                    if(frameData[15] < 0)
                    {
                        frameData[15] = 15;
                    }
                }
                turnTimer++;
            } else
            {
                turnTimer = 0;
                aligned = true;
            }
        } else
        {
            frameData[16] = attributes[ATTR_FACING];
            frameData[15] = frameData[16];
            aligned = true;
        }
        return aligned;
    }

    /**
     * Resetting chargeTimer makes canCharge fail until stats[8] more ticks have passed without a
     * charge.
     */
    private void startCharge()
    {
        charging = true;
        chargeTimer = 0;
    }

    /**
     * While charging, spawns a stats[7] shot from a point of the current frame cell; otherwise it
     * counts chargeTimer up to stats[8]. The fifth spawn argument is 25 for engaged units and 21
     * otherwise.
     */
    private void performAttack()
    {
        if(stats[7] >= 0)
        {
            if(charging)
            {
                chargeTimer = 0;
                if(stats[19] == 0)
                {
                    // hitBox[0] and hitBox[1] give the launch point and the effect position for
                    // the charged pose of each body type.
                    hitBox = Actor.getFrameBox(attributes[ATTR_ANIM], (short)2, frameData[15], attributes[ATTR_X], attributes[ATTR_Y]);
                    addEffect(attributes[ATTR_ANIM], (short)3, hitBox[0], hitBox[1], 0, 0, true, (byte)1, 100);
                } else
                if(stats[19] == 1)
                {
                    hitBox = Actor.getFrameBox(attributes[ATTR_ANIM], (short)1, frameData[15], attributes[ATTR_X], attributes[ATTR_Y]);
                    addEffect(attributes[ATTR_ANIM], (short)2, hitBox[0], hitBox[1], 0, 0, true, (byte)1, 100);
                }
                // The shot aims at the goal when nothing is chased or the heading is already on
                // the goal.
                if(chaseIndex == -1)
                {
                	ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], goalX, goalY, isEngaged()? 25 : 21, stats[9], this);
                } else
                if(frameData[15] == frameData[16])
                {
                	ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], goalX, goalY, isEngaged()? 25 : 21, stats[9], this);
                } else
                {
                    // Not yet facing the goal: fire straight ahead at full range.
                    short direction = getFacingAngle();
                    int aimX = attributes[ATTR_X] + MathUtil.offsetX(stats[14], direction);
                    int aimY = attributes[ATTR_Y] + MathUtil.offsetY(stats[14], direction);
                    ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], aimX, aimY, isEngaged()? 25 : 21, stats[9], this);
                }
            } else
            if(chargeTimer < stats[8])
            {
                chargeTimer++;
            }
        }
    }

    /**
     * Fires a stats[10] shot at the current position of attackTarget when attackTimer allows;
     * otherwise it counts attackTimer up to stats[11]. The launch point comes from the attacking
     * frame, which is indexed by the body facing.
     */
    private void performSpecial()
    {
        if(stats[10] >= 0)
        {
            // Fires when an attackTarget exists and attackTimer has reached stats[11]; it always aims
            // at that actor's current position.
            if(stats[10] >= 0 && attackTarget != -1 && attackTimer >= stats[11])
            {
                attacking = true;
                attackTimer = 0;
            }
            // attacking is cleared at the start of each tick in updateState, so this branch runs
            // only on the tick the shot is triggered.
            if(attacking)
            {
                attackTimer = 0;
                if(stats[19] == 0)
                {
                    hitBox = Actor.getFrameBox(attributes[ATTR_ANIM], (short)4, attributes[ATTR_FACING], attributes[ATTR_X], attributes[ATTR_Y]);
                } else
                if(stats[19] == 1)
                {
                    hitBox = Actor.getFrameBox(attributes[ATTR_ANIM], (short)3, attributes[ATTR_FACING], attributes[ATTR_X], attributes[ATTR_Y]);
                }
                ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[10], CGame.actors[attackTarget].attributes[ATTR_X], CGame.actors[attackTarget].attributes[ATTR_Y], isEngaged()? 25 : 21, stats[12], this);
            } else
            if(attackTimer < stats[11])
            {
                attackTimer++;
            }
        }
    }

    // Hits actors of the other side that share this actor's grid cell.
    private void hitNeighbors()
    {
        // Level returns the ids registered at this position, or null when there are none.
        short[] ids = Level.getEntitiesAt(attributes[ATTR_X], attributes[ATTR_Y]);
        if(ids != null)
        {
            for(int i = 0; i < ids.length; i++)
            {
                // Ids are resolved through CGame.findActor, so an id with no actor is skipped, as
                // is the unit itself.
                Actor other = CGame.findActor(ids[i]);
                if(other != this && other != null)
                {
                    // Engaged units strike active actors with flag 2 that are not engaged, dealing
                    // 1000 damage from a point offset by this unit's bounds.
                    if(isEngaged())
                    {
                        if(!other.isEngaged() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            // Kind 2 never takes the knockback branch of this class's takeHit,
                            // which needs kind 1.
                            other.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[1], 2, 1000);
                        } else
                        if(!other.isEngaged() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[3], 2, 1000);
                        } else
                        if(!other.isEngaged() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[3], 2, 1000);
                        } else
                        if(!other.isEngaged() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[1], 2, 1000);
                        } else
                        if(!other.isEngaged() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X], attributes[ATTR_Y], 2, 1000);
                        }
                    } else
                    if(isAlerted())
                    {
                        // The same for alerted units: targets are active actors with flag 2 that
                        // are not alerted.
                        if(!other.isAlerted() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[1], 2, 1000);
                        } else
                        if(!other.isAlerted() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[3], 2, 1000);
                        } else
                        if(!other.isAlerted() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[3], 2, 1000);
                        } else
                        if(!other.isAlerted() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[1], 2, 1000);
                        } else
                        if(!other.isAlerted() && other.isActive() && Actor.hasFlag(other, 2))
                        {
                            other.takeHit(attributes[ATTR_X], attributes[ATTR_Y], 2, 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * In idle, 8 turns in place and 9 tries to charge. A direction first turns the body, and once
     * it is aligned spawns the start effect, enters acceleration state 7, and sets stats[2] to the
     * starting speed stats[20].
     */
    @Override
    public final void onIdle()
    {
    	switch(nextAction)
        {
            case 8:
                rotateTowardGoal();
                updateFacing();
                break;

            case 9:
                if(canCharge())
                {
                    startCharge();
                }
                rotateTowardGoal();
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                attributes[16] = nextAction;
                if(rotateTowardGoal())
                {
                    CGame.spawnEffect(CGame.spriteIds[71], (byte)facingFrames[stats[26]][attributes[ATTR_FACING]], attributes[ATTR_X], attributes[ATTR_Y], 0, 0, true, (byte)1, 0);
                    setState((short)7);
                    stats[2] = stats[20];
                }
                updateFacing();
                break;
        }
    }

    /**
     * In moving, 8 coasts down stats[2] and goes idle at 0. A direction moves at stats[21] once
     * the body is aligned; while it is still turning, the unit refreshes its frame and moves at 2.
     */
    @Override
    public final void onMove()
    {
        switch(nextAction)
        {
            case 8:
                rotateTowardGoal();
                updateFacing();
                if(stats[2] <= 0)
                {
                    setState((short)0);
                } else
                {
                    stats[2]--;
                }
                moveStep(attributes[ATTR_FACING]);
                break;

            case 9:
                if(canCharge())
                {
                    startCharge();
                }
                rotateTowardGoal();
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                attributes[16] = nextAction;
                if(rotateTowardGoal())
                {
                    stats[2] = stats[21];
                    moveStep(nextAction);
                } else
                {
                    onStateChanged();
                    stats[2] = 2;
                    moveStep(nextAction);
                }
                updateFacing();
                break;
        }
    }

    /**
     * Fatal knockback keeps stepping along hitDirection while stats[2] is above 0. Once the unit
     * has stopped it uses one of the stats[27] respawns, sets flag 0x400 and moves to finishing
     * state 5.
     */
    @Override
    public final void onHit()
    {
        if(stats[2] > 0)
        {
            stats[2]--;
            moveStep(hitDirection);
        }
        if(isStopped())
        {
            stats[27]--;
            setFlags(0x400);
            setState((short)5);
        }
    }

    /**
     * After the base patrol the unit still turns its body and heading, so it faces along its path.
     */
    @Override
    public final void patrol()
    {
        super.patrol();
        rotateTowardGoal();
        updateFacing();
    }

    /**
     * Survivable knockback moves one step per tick and goes idle once stats[2] drops below 0. For
     * example, stats[2] = 3 gives four steps.
     */
    @Override
    public final void onDie()
    {
        moveStep(hitDirection);
        stats[2]--;
        if(stats[2] < 0)
        {
            setState((short)0);
            
        }
    }

    /**
     * Without status flag 16 and with respawns left, the unit resets to its start point with full
     * health and comes back only when nothing overlaps it. Otherwise it stays in state 5 and
     * retries next tick. With no respawns left it clears flag 8.
     */
    @Override
    public final void onFinish()
    {
        byte blocked = 1;
        if(!hasStatusFlag(16))
        {
            if(stats[27] > 0)
            {
                stats[CSTAT_HEALTH] = stats[CSTAT_MAX_HEALTH];
                setPosition(startX, super.startY);
                computeFrameBounds(1);
                Actor player = CGame.player;
                // Respawn only when no other active actor overlaps the start position.
                if(player == null || player == this || !player.hasStatusFlag(16) || !Actor.hasFlag(player, 32) || !MathUtil.intersects(bounds, player.bounds))
                {
                    // The loop counts down from the last slot and stops before index 0, so slot 0
                    // is not examined. Reaching the end without a hit sets blocked to 0.
                    int i = CGame.actors.length;
                    do
                    {
                        if(--i <= 0)
                        {
                            blocked = 0;
                            break;
                        }
                        Actor other = CGame.actors[i];
                        if(other != null && other != this && other.hasStatusFlag(16) && Actor.hasFlag(other, 32) && MathUtil.intersects(bounds, other.bounds))
                        {
                            break;
                        }
                    } while(true);
                }
                // On success the unit goes idle, sets flag 16 and clears the 1024 flag that onHit
                // set as 0x400.
                if(blocked == 0)
                {
                    attributes[ATTR_STATE] = 0;
                    setFlags(16);
                    clearFlags(1024);
                    return;
                }
            } else
            {
                clearFlags(8);
                return;
            }
        } else
        if(stats[4] == 0 && isStopped())
        {
            clearFlags(16);
            return;
        }
    }
}
