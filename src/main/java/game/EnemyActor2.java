/*
 * Enemy actor whose behaviour comes from a stats array that init builds from the generic
 * attributes. The stats[7] bits turn on ranged fire, minion spawning, a proximity pickup, a charge
 * move and minion bursts on death. updateState runs each tick and dispatches on
 * attributes[ATTR_STATE]: state 0 is idle, 1 moves, 2 fires, 4 plays the death sequence and 5
 * finishes. takeHit lowers health and switches to state 4 at zero. onHit then plays the
 * attackPatterns steps, using spawnedSteps to remember the steps already fired, and moves on to
 * state 5. cooldowns holds tick counters for firing (index 0), spawning (1) and moving (2).
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EnemyActor2 extends Actor
{

    public EnemyActor2()
    {
        // Ten slots; this class uses indices 0, 1 and 2.
        cooldowns = new int[10];
        spawnedSteps = new Vector();
    }

    private void spawnMinions(final short area[], int count, final int mode)
    {
        // Up to two template ids, from stats[16] and stats[17], are kept as strings in the Vector
        // and parsed back when chosen. -1 means that slot has no template.
        final Vector templates = new Vector();
        if(stats[16] != -1)
            templates.addElement(String.valueOf(stats[16]));
        if(stats[17] != -1)
            templates.addElement(String.valueOf(stats[17]));
        // With no template, or a count of 0 or less, nothing spawns.
        if(templates.size() > 0)
            while(--count >= 0) 
            {
                final int templateId = Integer.parseInt((String) templates.elementAt(MathUtil.random(templates.size())));
                // area is {left, top, right, bottom}; the point is a random offset from the
                // top-left corner within the area's width and height.
                short spawnX = (short) (area[0] + MathUtil.random(area[2] - area[0]));
                short spawnY = (short) (area[1] + MathUtil.random(area[3] - area[1]));
                // mode 1 places the minion on a random edge of the area
                if(mode == 1)
                    switch(MathUtil.random(4))
                    {
                    case 0: // '\0'
                        spawnY = area[3];
                        break;

                    case 1: // '\001'
                        spawnX = area[2];
                        break;

                    case 2: // '\002'
                        spawnY = area[1];
                        break;

                    case 3: // '\003'
                        spawnX = area[0];
                        break;

                    default:
                        break;
                    }
                // A blocked point is skipped, not retried, so one call can spawn fewer minions
                // than count.
                if(!Level.isBlocked(spawnX, spawnY))
                {
                    // The minion is a clone of a template actor looked up by the chosen id.
                    final Actor minion = CGame.cloneActor(CGame.actors[templateId]);
                    if(minion != null)
                    {
                        minion.setPosition(spawnX, spawnY);
                        // Flags 16 and 8 are set and 32, 64, 128 and 256 are cleared before this
                        // actor's allegiance flag is copied in.
                        minion.setFlags(16);
                        minion.setFlags(8);
                        minion.clearFlags(32);
                        minion.clearFlags(64);
                        minion.clearFlags(128);
                        minion.clearFlags(256);
                        // Engaged takes precedence: an actor that is both engaged and alerted
                        // gives its minions flag 32 only.
                        if(isEngaged())
                            minion.setFlags(32);
                        else
                        if(isAlerted())
                            minion.setFlags(128);
                        // EnemyActor minions start in state 1 for mode 0 and state 13 for mode 1.
                        // Any other actor type starts in state 0.
                        if(minion instanceof EnemyActor)
                        {
                            if(mode == 0)
                                minion.setState((short) 1);
                            else
                            if(mode == 1)
                                minion.setState((short) 13);
                        } else
                        {
                            minion.setState((short) 0);
                        }
                        CGame.addActor(minion);
                    }
                }
            }
    }

    private boolean tryAttack(final Actor target, final short box[])
    {
        boolean hit = false;
        // The target must exist, be active and overlap box with its render box. Actors whose
        // isActive is false, such as Turret, are never hit.
        if(target != null && target.isActive() && MathUtil.intersects(box, target.getRenderBox()))
        {
            // The source point is this actor's position, used with kind 1 and stats[13] as the
            // damage.
            target.takeHit(attributes[ATTR_X], attributes[ATTR_Y], 1, stats[13]);
            hit = true;
        }
        return hit;
    }

    // returns whether any target checked was hit
    private boolean scanForTargets()
    {
        boolean anyHit = false;
        final short box[] = getCollisionBox();
        // Alerted actors hit heroes and engaged actors, and engaged actors hit alerted actors.
        // Actors with neither flag hit every active actor except themselves and those with flag 1,
        // plus every hero.
        if(isAlerted())
        {
            for(int i = 0; i < CGame.heroes.length; i++)
            {
                // The non-short-circuit |= still calls tryAttack for every target after a hit, so
                // one scan can damage several actors.
                anyHit |= tryAttack(CGame.heroes[i], box);
            }

            for(int j = CGame.engagedCount; --j >= 0;)
            {
                final Actor target = CGame.actors[CGame.engagedIds[j]];
                anyHit |= tryAttack(target, box);
            }

        } else
        if(isEngaged())
        {
            for(int k = CGame.alertedCount; --k >= 0;)
            {
                final Actor target = CGame.actors[CGame.alertedIds[k]];
                anyHit |= tryAttack(target, box);
            }

        } else
        {
            for(int n = CGame.activeCount; --n >= 0;)
            {
                final Actor target = CGame.actors[CGame.activeIds[n]];
                if(target != null && target != this && !Actor.hasFlag(target, 1))
                    anyHit |= tryAttack(target, box);
            }

            for(int h = CGame.heroes.length; --h >= 0;)
                if(CGame.heroes[h] != null)
                {
                    anyHit |= tryAttack(CGame.heroes[h], box);
                }

        }
        return anyHit;
    }

    @Override
    public final void init()
    {
        // 26 slots, filled from attributes by the fixed index mapping below.
        stats = new short[26];
        stats[CSTAT_HEALTH] = attributes[17];
        stats[CSTAT_MAX_HEALTH] = attributes[17];
        stats[2] = attributes[18];
        stats[3] = attributes[19];
        stats[4] = attributes[20];
        stats[CSTAT_ATTACK_TYPE] = attributes[22];
        // stats[7] bits: 1 turns on firing in onIdle, 2 is required by isActive, 4 turns on
        // spawning in onIdle, 8 makes onHit spawn minions, 0x10 turns on the proximity pickup,
        // 0x20 the charge move, and 0x40 ends the actor after a pickup.
        if(attributes[29] != -1)
            stats[7] |= 1;
        if(attributes[23] == 0)
            stats[7] |= 2;
        if(attributes[33] != -1 || attributes[34] != -1)
            stats[7] |= 4;
        if(attributes[24] == 0)
            stats[7] |= 8;
        if(attributes[38] != 0)
            stats[7] |= 0x10;
        // A nonzero stats[2] also sets the charge bit. onMove uses stats[2] as a map margin, and
        // takeHit zeroes it on death.
        if(attributes[18] != 0)
            stats[7] |= 0x20;
        if(attributes[39] == 1)
            stats[7] |= 0x40;
        stats[8] = attributes[25];
        stats[9] = attributes[26];
        stats[10] = attributes[27];
        stats[11] = attributes[28];
        stats[12] = attributes[29];
        stats[13] = attributes[30];
        stats[14] = attributes[31];
        stats[15] = attributes[32];
        stats[16] = attributes[33];
        stats[17] = attributes[34];
        stats[18] = attributes[35];
        stats[19] = attributes[36];
        stats[20] = attributes[37];
        stats[21] = attributes[38];
        stats[22] = attributes[39];
        stats[23] = attributes[40];
        stats[24] = attributes[21];
        stats[25] = attributes[41];
        // State 0 is set before the start position is saved, so a mover that leaves the map
        // returns here in the idle state.
        setState((short) 0);
        saveStartPosition();
        computeFrameBounds(2);
    }

    /**
     * Faction icons appear only for stats[24] values 0 to 2. Effects are skipped for values 3 to
     * 5, the same values for which takeHit skips initEffects.
     */
    @Override
    public final void paintActor(final Graphics g, final int x, final int y)
    {
        super.paintActor(g, x, y);
        paintSlots(g, x, y, 100);
        if(isActive())
        {
            if(stats[24] == 0 || stats[24] == 1 || stats[24] == 2)
            {
                if(isAlerted() || hasStatusFlag(256))
                    CGame.drawIcon(g, 89, x, y);
                else
                if(isEngaged() || hasStatusFlag(64))
                    CGame.drawIcon(g, 88, x, y);
            }
            paintMarker(g, x, y);
        }
        // The health bar is drawn whether or not the actor is active.
        paintHealthBar(g, x, y);
        if(stats[24] != 3 && stats[24] != 4 && stats[24] != 5)
            paintEffects(g);
    }

    @Override
    public final void setState(final short state)
    {
        super.setState(state);
        // Entering state 4 reports the kill to CGame once per call. takeHit sets state 4 when
        // health runs out.
        if(state == 4)
        {
            CGame.onActorKilled(this);
            computeFrameBounds(1);
        }
    }

    @Override
    public final boolean updateState()
    {
        // Cooldown that takeHit sets to 30. It is lowered by one each tick.
        if(super.hitFlashTimer > 0)
            super.hitFlashTimer--;
        // The flash timer counts down before this check, so it runs even on ticks where register
        // ends the update early.
        if(register())
            return false;
        switch(attributes[ATTR_STATE])
        {
        case 0: // '\0'
            onIdle();
            break;

        case 1: // '\001'
            onMove();
            break;

        case 4: // '\004'
            onHit();
            break;

        case 3: // '\003'
            onDie();
            break;

        case 2: // '\002'
            onSpawn();
            break;

        case 5: // '\005'
            onFinish();
            break;
        }
        return true;
    }

    @Override
    public final boolean takeHit(final int sourceX, final int sourceY, final int kind, final int damage)
    {
        boolean applied = false;
        if(isActive())
        {
            // The flash cooldown is set only when status flag 64 or 256 is present.
            if(hasStatusFlag(64) || hasStatusFlag(256))
                super.hitFlashTimer = 30;
            addHealth(-damage);
            if(stats[CSTAT_HEALTH] > 0)
            {
                // While the actor survives, MathUtil.chance decides whether a hit effect appears
                // at a random point in the collision box.
                if(MathUtil.chance(500, 1000))
                {
                    final short box[] = getCollisionBox();
                    final int effectX = box[0] + MathUtil.random(box[2] - box[0]);
                    final int effectY = box[1] + MathUtil.random(box[3] - box[1]);
                    // The effect uses world coordinates unless the charge bit 0x20 is set. With
                    // that bit it is drawn at the draw origin with a zero offset. It repeats 30
                    // times in phase 100.
                    addEffect(effectSprite, (short) hitEffectFrames[0], effectX, effectY, 0, 0, (stats[7] & 0x20) != 32, (byte) 30, 100);
                }
            } else
            {
                if((stats[7] & 0x20) == 32)
                    stats[2] = 0;
                // stats[3] indexes dropTable; a negative value gives no reward. Example: stats[3]
                // = 3 calls addReward(3, 300).
                if(stats[3] >= 0)
                    CGame.addReward(dropTable[stats[3]][0], dropTable[stats[3]][1]);
                if(stats[24] != 3 && stats[24] != 4 && stats[24] != 5)
                    initEffects();
                // The sound plays only while deathSoundPlayed is false, and then deathSoundPlayed is set.
                if(!deathSoundPlayed)
                {
                    Sound.play(2, 1);
                    deathSoundPlayed = true;
                }
                setState((short) 4);
                // The render box is made relative to the actor position. Example: box {110, 90,
                // 130, 120} at (120, 110) becomes {-10, -20, 10, 10}.
                final short box[] = getRenderBox();
                box[0] -= attributes[ATTR_X];
                box[1] -= attributes[ATTR_Y];
                box[2] -= attributes[ATTR_X];
                box[3] -= attributes[ATTR_Y];
                computeBounds(box);
            }
            // Any hit on an active actor, including a killing one, returns true. Inactive actors
            // ignore hits and return false.
            applied = true;
        }
        return applied;
    }

    @Override
    public final void onStateChanged()
    {
        // Row by state, column by facing. States 4 and 5 show frame 1 and the rest show frame 0,
        // so the state must lie in 0..6 and the facing in 0..7.
        setFrame((short) frameTable[attributes[ATTR_STATE]][attributes[ATTR_FACING]]);
    }

    @Override
    public final boolean isActive()
    {
        // Needs both the base check and bit 2, which init sets when attributes[23] is zero.
        return super.isActive() && (stats[7] & 2) == 2;
    }

    @Override
    public final void onIdle()
    {
        if((stats[7] & 1) == 1)
        {
            // The counter falls on every idle tick, even with no projectile set, and may go below
            // zero. onSpawn resets it to stats[14].
            cooldowns[0]--;
            if(stats[12] != -1 && cooldowns[0] <= 0)
            {
                final Actor target = findNearest();
                boolean inRange = false;
                final short box[] = getCollisionBox();
                if(target != null)
                {
                    final short facing = Actor.directionToAngle(attributes[ATTR_FACING], 8);
                    // Addition binds tighter than the shift, so this is the midpoint. Example:
                    // left 10 and right 30 give 20.
                    final int centerX = box[0] + box[2] >> 1;
                    final int centerY = box[1] + box[3] >> 1;
                    inRange = MathUtil.inSector(facing, centerX, centerY, stats[10], stats[11], target.attributes[ATTR_X], target.attributes[ATTR_Y]);
                }
                if(inRange)
                    setState((short) 2);
            }
        }
        if((stats[7] & 4) == 4)
        {
            cooldowns[1]--;
            if(stats[20] > 0 && cooldowns[1] <= 0)
            {
                final short area[] = getHitBox();
                final Actor player = CGame.player;
                // The trigger is the player standing inside the hit box, but minions appear inside
                // the collision box.
                final boolean playerInside = player != null ? MathUtil.inRect(player.attributes[ATTR_X], player.attributes[ATTR_Y], area[0], area[1], area[2], area[3]) : false;
                if(playerInside)
                {
                    // count is min(stats[19], stats[20]). stats[20] is the remaining budget and
                    // shrinks by the full count even when blocked points spawn fewer. Example:
                    // stats[19] = 3 and stats[20] = 2 give 2 tries and a budget of 0, which ends
                    // spawning.
                    short count = stats[19];
                    if(stats[20] < count)
                        count = stats[20];
                    hitBox = getCollisionBox();
                    spawnMinions(hitBox, count, 0);
                    stats[20] -= count;
                    cooldowns[1] = stats[18];
                }
            }
        }
        // The pickup fires when the Manhattan distance to a player not in state 4 is under two
        // tiles. Example: with 16-pixel tiles, dx 10 plus dy 20 = 30 triggers it. Without bit 0x40
        // it repeats on every idle tick while the player stays close.
        if((stats[7] & 0x10) == 16 && CGame.player.attributes[ATTR_STATE] != 4 && Math.abs(attributes[ATTR_X] - CGame.player.attributes[ATTR_X]) + Math.abs(attributes[ATTR_Y] - CGame.player.attributes[ATTR_Y]) < Level.tileSize << 1)
        {
            // Kind 1 heals the player by stats[23] and plays a sound; kind 2 adds stats[23] as a
            // bonus. Other kinds do nothing.
            switch(stats[21])
            {
            case 1: // '\001'
                CGame.player.addHealth(stats[23]);
                Sound.play(4, 1);
                break;

            case 2: // '\002'
                CGame.addBonus(stats[23]);
                break;
            }
            if((stats[7] & 0x40) == 64)
            {
                setFlags(1024);
                setState((short) 5);
            }
        }
        // A mover with status flag 16 counts down cooldowns[2] and then starts moving. Otherwise
        // flag 16 is set once its render box leaves the view bounds.
        if((stats[7] & 0x20) == 32)
            if(hasStatusFlag(16))
            {
            	cooldowns[2]--;
                if(cooldowns[2] <= 0)
                    setState((short) 1);
            } else
            if(!MathUtil.intersects(getRenderBox(), CGame.viewBounds))
                setFlags(16);
    }

    @Override
    public final void onMove()
    {
        // missed is true when scanForTargets hit no target.
        moveStep(attributes[ATTR_FACING]);
        final boolean missed = !scanForTargets();
        // The allowed area is the map shrunk by stats[2] + 1 on each side. Example: stats[2] = 4
        // on a 320-wide map gives x limits 5 and 315. Leaving it sends the actor back to its start
        // position and idle.
        if(!MathUtil.inRect(attributes[ATTR_X], attributes[ATTR_Y], stats[2] + 1, stats[2] + 1, Level.mapWidth - stats[2] - 1, Level.mapHeight - stats[2] - 1))
        {
            clearFlags(16);
            setPosition(startX, startY);
            setState((short) 0);
        } else
        if(!missed)
        {
            // After a hit the mover waits 30 idle ticks before it charges again.
            cooldowns[2] = 30;
            setState((short) 0);
        }
    }

    @Override
    public final void onHit()
    {
        // Only on the first tick of the death state: one final scan, then up to four minions at
        // random edges of the render box. This burst does not reduce the stats[20] budget.
        if(++super.stateTimer == 1 && (stats[7] & 8) == 8)
        {
            scanForTargets();
            final short remaining = stats[20];
            final short count = remaining <= 4 ? remaining : 4;
            spawnMinions(getRenderBox(), count, 1);
        }
        if(stats[3] != -1)
        {
            // each step is a triple: effect frame, start tick, repeats
            final byte pattern[] = attackPatterns[stats[3]];
            // Steps sit at indices 0, 3, 6 and so on. Each fires once when stateTimer reaches its
            // start tick. Example: pattern 1 fires frame 58 once and frame 13 with 30 repeats on
            // the first tick, then reaches 2 >= 6 / 3 and moves to state 5.
            for(int step = 0; step < pattern.length; step += 3)
                if(super.stateTimer >= pattern[step + 1] && !spawnedSteps.contains(String.valueOf(step)))
                {
                    final short box[] = getRenderBox();
                    final int effectX = box[0] + MathUtil.random(box[2] - box[0]);
                    final int effectY = box[1] + MathUtil.random(box[3] - box[1]);
                    addEffect(effectSprite, (short) pattern[step], effectX, effectY, 0, 0, true, pattern[step + 2], 100);
                    spawnedSteps.addElement(String.valueOf(step));
                }

            if(spawnedSteps.size() >= pattern.length / 3)
            {
                // Cleared so the next playback of a pattern starts with no steps marked as done.
                spawnedSteps.removeAllElements();
                setState((short) 5);
            }
        } else
        {
            // With no pattern index the death state ends immediately.
            setState((short) 5);
        }
    }

    @Override
    public final void onFinish()
    {
        // Clears flags 16 and 8 only when stats[4] is zero and isStopped returns true.
        if(stats[4] == 0 && isStopped())
        {
            clearFlags(16);
            clearFlags(8);
        }
    }

    @Override
    public final void onSpawn()
    {
        // Shots are fired on the first tick of state 2 only.
        if(++super.stateTimer == 1)
        {
            final short box[] = getCollisionBox();
            // The shot count comes from MathUtil.random with bound stats[15] + 1.
            int shots = MathUtil.random(stats[15] + 1);
            final Actor target = findNearest();
            short targetX = 0;
            short targetY = 0;
            if(target != null)
            {
                targetX = target.attributes[ATTR_X];
                targetY = target.attributes[ATTR_Y];
                // fire from the side of the box facing the target
                while(--shots >= 0) 
                {
                    int fromX;
                    int fromY;
                    // Each shot leaves from the side of the collision box that faces the target. A
                    // diagonal target gets the nearest corner, and a target beside the box gets a
                    // random point on that edge. A target horizontally within the box gets the
                    // bottom edge if it is below, otherwise the top edge, even when it is inside.
                    if(targetX > box[2])
                        if(targetY > box[3])
                        {
                            fromX = box[2];
                            fromY = box[3];
                        } else
                        if(targetY < box[1])
                        {
                            fromX = box[2];
                            fromY = box[1];
                        } else
                        {
                            fromX = box[2];
                            fromY = box[1] + MathUtil.random(box[3] - box[1]);
                        }
                    else
                    if(targetX < box[0])
                        if(targetY > box[3])
                        {
                            fromX = box[0];
                            fromY = box[3];
                        } else
                        if(targetY < box[1])
                        {
                            fromX = box[0];
                            fromY = box[1];
                        } else
                        {
                            fromX = box[0];
                            fromY = box[1] + MathUtil.random(box[3] - box[1]);
                        }
                    else
                    if(targetY > box[3])
                    {
                        fromX = box[0] + MathUtil.random(box[2] - box[0]);
                        fromY = box[3];
                    } else
                    {
                        fromX = box[0] + MathUtil.random(box[2] - box[0]);
                        fromY = box[1];
                    }
                    // The projectile kind follows allegiance: 21 for alerted, 25 for engaged, 29
                    // otherwise. stats[12] and stats[13] are passed along.
                    ProjectileSpawner.spawn(fromX, fromY, stats[12], targetX, targetY, isAlerted() ? 21 : isEngaged() ? 25 : 29, stats[13], this);
                }

            }
            // The fire cooldown resets even when no target was found and nothing was fired.
            cooldowns[0] = stats[14];
            setState((short) 0);
        }
    }

    /**
     * Indexed by state, then facing; read in onStateChanged.
     */
    private static final byte frameTable[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            1, 1, 1, 1, 1, 1, 1, 1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1
        }, {
            0, 0, 0, 0, 0, 0, 0, 0
        }
    };
    public static short effectSprite = CGame.spriteIds[71];
    private static byte hitEffectFrames[] = {
        13, 11, 12
    };
    /**
     * {id, amount} pairs for addReward, indexed by stats[3].
     */
    private static short dropTable[][] = {
        {
            1, 200
        }, {
            2, 200
        }, {
            2, 200
        }, {
            3, 300
        }, {
            5, 500
        }, {
            8, 800
        }
    };
    /**
     * Step triples indexed by stats[3] and read in onHit. Rows 2 to 5 end with a frame-60 step at
     * tick 0.
     */
    public static final byte attackPatterns[][] = {
        {
            57, 0, 1
        }, {
            58, 0, 1, 13, 0, 30
        }, {
            8, 0, 1, 8, 2, 1, 58, 0, 1, 58, 
            5, 1, 11, 2, 60, 60, 0, 1
        }, {
            8, 0, 1, 8, 2, 1, 8, 4, 1, 8, 
            6, 1, 58, 0, 1, 58, 5, 1, 58, 10, 
            1, 11, 2, 80, 11, 2, 100, 60, 0, 1
        }, {
            8, 0, 1, 8, 2, 1, 8, 4, 1, 8, 
            6, 1, 8, 10, 1, 8, 3, 1, 8, 12, 
            1, 59, 5, 1, 11, 2, 100, 11, 2, 80, 
            13, 2, 120, 60, 0, 1
        }, {
            8, 0, 1, 8, 2, 1, 8, 5, 1, 59, 
            0, 1, 59, 3, 1, 59, 6, 1, 11, 2, 
            50, 11, 1, 80, 13, 1, 100, 12, 2, 50, 
            13, 5, 120, 60, 0, 1
        }
    };
    private int cooldowns[];
    /**
     * Holds the indices of fired steps as strings, so contains and size can track the progress of
     * the current pattern.
     */
    private Vector spawnedSteps;

}
