/*
 * Drives one enemy as a state machine that updateState steps once per tick. init copies behaviour
 * settings from the actor's attributes into stats: speeds, walk limits, two sensing sectors, and
 * two weapon sets with cooldowns and odds. updateState counts down the hit flash and both attack
 * cooldowns, then runs the handler for the current state: idling, wandering, facing, chasing,
 * approaching, attacking with projectiles, hurt, dead, scripted walking, escaping or following.
 * setState can refuse the attack state and swaps the chase speed in and out around state 11.
 * onStateChanged picks the frame from state, variant and facing, and takeHit leaves the damage for
 * the hurt state to apply.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy unit entity - Monster that attacks player
 */
public final class EnemyActor extends Actor {

    // Frame lookup: [state][(variant << 3) + direction]
    private static final byte[][] frameTable =
    {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {2, 2, 2, 2, 2, 2, 2, 2, 12, 12, 12, 12, 12, 12, 12, 12},
        {3, 3, 3, 3, 3, 3, 3, 3, 13, 13, 13, 13, 13, 13, 13, 13},
        {4, 4, 4, 4, 4, 4, 4, 4},
        {5, 5, 5, 5, 5, 5, 5, 5},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {56, 56, 56, 56, 56, 56, 56, 56},
        {57, 57, 57, 57, 57, 57, 57, 57},
        {58, 58, 58, 58, 58, 58, 58, 58},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
    };

    // Alternate frame lookup
    private static final byte[][] altFrameTable =
    {
        {0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {2, 2, 2, 2, 2, 2, 2, 2, 12, 12, 12, 12, 12, 12, 12, 12},
        {3, 3, 3, 3, 3, 3, 3, 3, 13, 13, 13, 13, 13, 13, 13, 13},
        {4, 4, 4, 4, 4, 4, 4, 4},
        {5, 5, 5, 5, 5, 5, 5, 5},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {56, 56, 56, 56, 56, 56, 56, 56},
        {57, 57, 57, 57, 57, 57, 57, 57},
        {58, 58, 58, 58, 58, 58, 58, 58},
        {0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1},

    };

    // State of this enemy
    private int attackVariant;            // Attack variant chosen when attacking
    private Actor target;              // Actor being followed
    private short savedSpeed;            // Move speed saved while chasing
    private int hurtVariant;        // Hurt variant: 0 = plain, 1 = knocked back
    /**
     * Set to 10 after a blocked move and 25 after surviving a hit; onIdle waits while it is above
     * 0 and state 10 while it is 0 or more, so 25 gives 26 ticks of facing before a decision.
     */
    private int cooldown;             // Delay before scanning again
    /**
     * Copied lazily from the sprite's state with element 0 set to 256, then reused on each paint
     * while not alerted.
     */
    private short[] drawState;           // Draw state used when not alerted
    /**
     * Decremented every tick in updateState and set to stats[17] when the first variant fires;
     * that variant can be chosen only while this is negative.
     */
    private int attackTimer;       // Cooldown of the first attack variant
    private int secondAttackTimer;         // Cooldown of the second attack variant
    private short knockbackDirection;       // Knockback direction
    /**
     * Grows by stats[9] per successful step in advanceWalk and is reset to 0 when state 9 returns
     * to idle.
     */
    private int walkDistance;        // Distance walked in the current cycle
    /**
     * Negative damage stored by takeHit; added to health at once when escaping, otherwise when the
     * hurt state ends in onDie.
     */
    private int healthChange;      // Health change applied when a hit resolves

    // Find target (player) when this enemy is flagged to hunt it
    private Actor findTarget() {
        // Only an enemy carrying status flag 0x20 or 0x40 targets the player; otherwise there is
        // no target.
        if (hasStatusFlag(0x20) || hasStatusFlag(0x40)) {
            return CGame.player; // Attack player
        }
        return null;
    }

    // Take a walk step and increment cycle timer
    private boolean advanceWalk() {
        // Steps in direction 0 whatever the current facing; stats[9] is added to walkDistance only
        // when the step succeeds.
        boolean moved = moveStep(0);
        if (moved) {
            walkDistance += stats[9];
        }
        return moved;
    }

    // Check if the nearest actor is within attack reach
    private boolean canHit() {
        short[] hitbox = getCollisionBox();
        Actor nearest = findNearest();
        if (nearest != null) {
            // The sector angle comes from the current facing via directionToAngle, the sector size
            // from stats[13] and stats[14], and it is tested against the nearest actor's position.
            short step = directionToAngle(attributes[ATTR_FACING], 8);
            // Because + binds tighter than >>, this halves the sum: 10 and 30 give 20.
            int centerX = hitbox[0] + hitbox[2] >> 1;
            int centerY = hitbox[1] + hitbox[3] >> 1;
            return MathUtil.inSector(step, centerX, centerY,
                    stats[13], stats[14], nearest.attributes[ATTR_X], nearest.attributes[ATTR_Y]);
        } else {
            return false;
        }
    }

    // Check if the nearest actor is in aggro range
    private boolean inRange() {
        boolean result = false;
        short[] hitbox = getCollisionBox();
        Actor nearest = findNearest();
        if (nearest != null) {
            int centerX = hitbox[0] + hitbox[2] >> 1;
            int centerY = hitbox[1] + hitbox[3] >> 1;
            result = MathUtil.inSector(0, centerX, centerY,
                    stats[11], stats[12], nearest.attributes[ATTR_X], nearest.attributes[ATTR_Y]);
        }
        return result;
    }

    @Override
    public final void init() {
        // Fills the slots the rest of the class reads: 15 to 18 are the first weapon's id, spawn
        // argument, cooldown and odds, and 19 to 22 are the same for the second weapon.
        stats = new short[24];
        stats[CSTAT_HEALTH] = stats[CSTAT_MAX_HEALTH] = attributes[17]; // health = maxHealth
        stats[2] = attributes[18]; // Move speed
        stats[4] = attributes[23];
        stats[CSTAT_ATTACK_TYPE] = attributes[24];
        stats[7] = attributes[25]; // Frame table variant
        stats[8] = attributes[19]; // Chase speed
        stats[9] = attributes[20]; // Walk distance
        stats[10] = attributes[21]; // Walk cycle limit
        stats[11] = attributes[26];
        stats[12] = attributes[27];
        stats[13] = attributes[28];
        stats[14] = attributes[29];
        // A stats[7] of 0 takes the first weapon set from attributes 30 to 33, and any other value
        // takes it from 38 to 41.
        stats[15] = stats[7] == 0 ? attributes[30] : attributes[38];
        stats[16] = stats[7] == 0 ? attributes[31] : attributes[39];
        stats[17] = stats[7] == 0 ? attributes[32] : attributes[40];
        stats[18] = stats[7] == 0 ? attributes[33] : attributes[41];
        stats[19] = attributes[34];
        stats[20] = attributes[35];
        stats[21] = attributes[36];
        stats[22] = attributes[37];
        stats[23] = attributes[42];
        // A nonzero attributes[22] starts the enemy in the scripted walk (state 7) instead of
        // idle.
        setState(attributes[22] == 0 ? (short) 0 : (short) 7);
        setWaitTimer();
    }

    @Override
    public final void paintActor(Graphics g, int x, int y) {
        try {
            short idAnimation = attributes[ATTR_ANIM];
            if (idAnimation < 0) return;

            TileLayer anim = CGame.sprites[idAnimation];
            if (anim == null) {
                System.out.println(">>paint(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=" + attributes[ATTR_ID] + "\n\tclassID=" + attributes[ATTR_CLASS]);
                return;
            }

            if (attributes[ATTR_ANIM_FRAME] < 0) return;

            if (isAlerted()) {
                anim.drawWithState(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false, null);
            } else {
                if (drawState == null && attributes[ATTR_ANIM] != -1) {
                    drawState = CGame.sprites[attributes[ATTR_ANIM]].copyState();
                    drawState[0] = 256;
                }
                if (drawState == null) return;
                anim.drawWithState(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false, drawState);
            }

            paintHealthBar(g, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The marker is drawn outside the try, so it still appears after a paint exception.
        if (isActive()) {
            paintMarker(g, x, y);
        }
    }

    @Override
    public final void setState(short newState) {
        if (newState == 2) {
            // The second weapon wins when it exists (stats[19] not -1), its cooldown has run out,
            // and its MathUtil.chance check on stats[22] passes; otherwise the first is tried the
            // same way with stats[15], attackTimer and stats[18].
            if (stats[19] != -1 && secondAttackTimer < 0 && MathUtil.chance(stats[22], 1000)) {
                attackVariant = 1;
            } else {
                // If neither weapon qualifies, the request is dropped and the enemy keeps its
                // current state, so a caller such as state 10 simply retries next tick.
                if (stats[15] == -1 || attackTimer >= 0 || !MathUtil.chance(stats[18], 1000)) return;
                attackVariant = 0;
            }
        }

        super.setState(newState);

        // Comparing the state before and after the change saves the normal speed only on entry to
        // 11, so setting 11 again while in 11 cannot overwrite savedSpeed with the chase speed.
        if (prevState != 11 && attributes[ATTR_STATE] == 11) {
            savedSpeed = stats[2];
            stats[2] = stats[8];
        } else if (prevState == 11 && attributes[ATTR_STATE] != 11) {
            stats[2] = savedSpeed;
        }
    }

    @Override
    public final boolean updateState() {
        boolean result = false;

        // The timers run down before register() is consulted, so they advance even on ticks where
        // register() ends the update early.
        if (super.hitFlashTimer > 0) super.hitFlashTimer--;
        attackTimer--;
        secondAttackTimer--;

        if (register()) return result;

        switch (attributes[ATTR_STATE]) {
            case 0: // Idle
                onIdle();
                break;

            case 1: // Move
                onMove();
                break;

            case 2: // Attack
                onSpawn();
                break;

            case 3: // Hurt
                onDie();
                break;

            case 5: // Dead
                onFinish();
                break;

            case 6: // Patrol
                patrol();
                break;

            case 7: // Walk
                if (!advanceWalk()) {
                    setState((short) 9);
                } else {
                    if (isStopped()) {
                        setState((short) 8);
                    }
                }
                break;

            case 8: // Walk until the cycle limit
                // With stats[9] at 4 and stats[10] at 20, the sixth step brings walkDistance to 24
                // and ends the walk.
                if (!advanceWalk() || walkDistance > stats[10]) {
                    setState((short) 9);
                }
                break;

            case 9: // Wait
                if (isStopped()) {
                    walkDistance = 0;
                    setState((short) 0);
                }
                break;

            case 10: // Face the nearest actor and decide
                Actor nearest = findNearest();
                if (nearest != null && attributes[ATTR_FACING] != directionToActor(nearest)) {
                    setDirection(directionToActor(nearest));
                }

                // Once cooldown reaches -1 it stays there, so later entries to this state decide
                // immediately until onMove or onDie sets it again.
                if (cooldown >= 0) {
                    cooldown--;
                } else if (canHit()) {
                    setState((short) 2);
                } else {
                    setState((short) 11);
                }
                break;

            case 11: // Chase
                if (moveStep(attributes[ATTR_FACING]) && !isStopped()) {
                    if (inRange()) {
                        nearest = findNearest();
                        if (nearest != null && canHit()) {
                            setDirection(directionToActor(nearest));
                            setState((short) 2);
                        } else if (nearest != null && attributes[ATTR_FACING] != directionToActor(nearest)) {
                            setDirection(directionToActor(nearest));
                        }
                    } else {
                        setState((short) 0);
                    }
                } else {
                    setState((short) 10);
                }
                break;

            case 12: // Approach
                stateTimer++;
                // On the tick when stateTimer reads 1, and whenever the animation stops, the enemy
                // turns toward the nearest actor.
                if (stateTimer == 1 || isStopped()) {
                    nearest = findNearest();
                    if (nearest != null) {
                        setDirection(directionToActor(nearest));
                    }
                }

                // When blocked it tries the next of the eight directions, so facing 7 wraps to 0.
                if (!moveStep(attributes[ATTR_FACING])) {
                    setDirection((short) ((attributes[ATTR_FACING] + 1) % 8));
                }

                if (inRange()) {
                    if (canHit()) {
                        setState((short) 10);
                    }
                } else {
                    setState((short) 0);
                }
                break;

            case 13: // Escape
                stateTimer++;
                boolean moved = moveStep(attributes[ATTR_FACING]);
                // Escape ends once stateTimer passes 30; until then a failed step or a stopped
                // animation picks a random direction.
                if (stateTimer > 30) {
                    setState((short) 0);
                } else if (!moved || isStopped()) {
                    setDirection((short) MathUtil.random(8));
                }
                break;

            case 14: // Follow target
                stateTimer++;
                if (inRange()) {
                    setState((short) 12);
                } else {
                    // This is Manhattan distance: dx 30 and dy 15 give 45, which is over 40, so
                    // the enemy keeps following; at 40 or less it goes idle.
                    if (target != null && Math.abs(attributes[ATTR_X] - target.attributes[ATTR_X]) + Math.abs(attributes[ATTR_Y] - target.attributes[ATTR_Y]) > 40) {
                        if (stateTimer == 1 || isStopped()) {
                            if (target != null) {
                                setDirection(directionToActor(target));
                            }
                        }

                        if (!moveStep(attributes[ATTR_FACING])) {
                            setDirection((short) ((attributes[ATTR_FACING] + 1) % 8));
                        }
                    } else {
                        setState((short) 0);
                    }
                }
                break;
        }

        return result | true;
    }

    @Override
    public final boolean takeHit(int sourceX, int sourceY, int kind, int damage) {
        // Hits are ignored, returning false, while the enemy is inactive or in the scripted walk
        // states 7 to 9.
        if (!isActive() || attributes[ATTR_STATE] == 7 || attributes[ATTR_STATE] == 8 || attributes[ATTR_STATE] == 9) {
            return false;
        }

        if (hasStatusFlag(0x40) || hasStatusFlag(0x100)) {
            super.hitFlashTimer = 30;
        }

        // Halve the damage while facing or chasing
        if (attributes[ATTR_STATE] == 10 || attributes[ATTR_STATE] == 11) {
            // Halving keeps at least 1 point: 5 becomes 2, and 1 becomes 0 and is raised back to
            // 1.
            damage >>= 1;
            if (damage < 1) damage = 1;
        }

        healthChange = -damage;

        // Out of range, a passing MathUtil.chance(300, 1000) applies the damage now and escapes;
        // otherwise hurtVariant is chosen from kind and the damage waits for onDie.
        if (!inRange() && MathUtil.chance(300, 1000)) {
            // Take the damage and run away
            addHealth(healthChange);
            setState((short) 13);
        } else {
            switch (kind) {
                case 0:
                case 2:
                    hurtVariant = 0;
                    break;

                case 1: // Knocked back away from the hit point
                    hurtVariant = 1;
                    // The knockback direction comes from the direction toward the hit point via
                    // Actor.mapFacing; kinds other than 0 to 2 leave hurtVariant as it was.
                    knockbackDirection = (short) Actor.mapFacing(directionToPoint(sourceX, sourceY));
                    break;

                default:
                    break;
            }

            // Damage is applied when the hurt state ends
            setState((short) 3);
        }

        return true;
    }

    @Override
    public final void onStateChanged() {
        byte frame = 0;

        // Variant offset for the attack and hurt states
        int variant;
        // Only the attack and hurt rows hold 16 entries, which is why a nonzero variant is used
        // only for states 2 and 3; for example, state 2, variant 1, facing 3 reads index 11, frame
        // 12.
        switch (attributes[ATTR_STATE]) {
            case 2:
                variant = attackVariant;
                break;
            case 3:
                variant = hurtVariant;
                break;
            default:
                variant = 0;
                break;
        }

        // altFrameTable holds the same values as frameTable; a stats[7] other than 0 or 1 leaves
        // frame 0.
        switch (stats[7]) {
            case 0:
                frame = frameTable[attributes[ATTR_STATE]][(variant << 3) + attributes[ATTR_FACING]];
                break;

            case 1:
                frame = altFrameTable[attributes[ATTR_STATE]][(variant << 3) + attributes[ATTR_FACING]];
                break;
        }

        super.setFrame(frame);
    }

    // Set walk cycle limit
    public final void setWalkLimit(short limit) {
        // Read by state 8, which ends the walk once walkDistance exceeds it.
        stats[10] = limit;
    }

    // Idle behavior - scan for player or wander
    @Override
    public void onIdle() {
        boolean foundTarget = false;

        if (cooldown > 0) {
            cooldown--;
        } else if (inRange()) {
            setState((short) 12);
        } else {
            // With no nearest actor in range, the player is tested in the same sector only when
            // findTarget returns it.
            short[] hitbox = getCollisionBox();
            Actor player = findTarget();
            if (player != null) {
                int centerX = hitbox[0] + hitbox[2] >> 1;
                int centerY = hitbox[1] + hitbox[3] >> 1;
                foundTarget = MathUtil.inSector(0, centerX, centerY,
                        stats[11], stats[12], player.attributes[ATTR_X], player.attributes[ATTR_Y]);
            }

            if (foundTarget) {
                target = findTarget();
                // A target found within Manhattan distance 40 leaves the enemy idle; a farther one
                // switches it to following (state 14).
                if (target != null && Math.abs(attributes[ATTR_X] - target.attributes[ATTR_X]) + Math.abs(attributes[ATTR_Y] - target.attributes[ATTR_Y]) > 40) {
                    setState((short) 14);
                }
            } else if (MathUtil.chance(100, 1000)) {
                setDirection((short) MathUtil.random(8));
                setState((short) 1);
            }
        }
    }

    // Move in current direction
    @Override
    public void onMove() {
        if (inRange()) {
            setState((short) 12);
        } else if (!moveStep(attributes[ATTR_FACING]) || isStopped()) {
            // Idle then skips scanning for ten ticks.
            cooldown = 10;
            setState((short) 0);
        }
    }

    // Override patrol - check flag before patrolling
    @Override
    public void patrol() {
        if (hasStatusFlag(0x800)) {
            super.patrol();
        }
    }

    // Hurt reaction, then apply the damage and check for death
    @Override
    public void onDie() {
        stateTimer++;
        boolean done = false;

        switch (hurtVariant) {
            case 0:
                done = true;
                break;

            case 1: // Knocked back
                // The knockback speed comes from the current frame's value, and stats[2] is
                // swapped only around this single step, so the normal speed is kept.
                short frameValue = (short) getFrameValue();
                if (frameValue != 0) {
                    // Temporarily use the frame's value as move speed
                    short originalSpeed = stats[2];
                    stats[2] = frameValue;
                    moveStep(knockbackDirection);
                    stats[2] = originalSpeed;
                }
                // Knockback ends when the animation stops; a plain hurt (variant 0) resolves on
                // its first tick.
                done = isStopped();
                break;
        }

        if (done) {
            addHealth(healthChange); // Apply damage and check death

            if (stats[CSTAT_HEALTH] > 0) { // Still alive
                hurtVariant = 0;
                cooldown = 25;
                setState((short) 10);
            } else {
                setFlags(1024); // Mark as dead
                // CGame is notified after flag 1024 is set, the mark that TaskCondition's counts
                // skip.
                CGame.onActorKilled(this);
                setState((short) 5);
            }
        }
    }

    // Clear flags once the death animation has finished
    @Override
    public void onFinish() {
        // Only enemies whose stats[4] (attributes[23]) is 0 clear flags 16 and 8, and only after
        // the death animation stops.
        if (stats[4] == 0 && isStopped()) {
            clearFlags(16);
            clearFlags(8);
        }
    }

    // Attack: launch a projectile at the nearest actor
    @Override
    public void onSpawn() {
        stateTimer++;
        Actor nearest = findNearest();

        if (nearest == null) {
            setState((short) 10);
        } else {
            // The projectile is spawned once, on the first tick of the attack; the state then
            // waits for the animation to stop.
            if (stateTimer == 1) {
                if (attackVariant == 0) {
                    attackTimer = stats[17];
                    hitBox = getCollisionBox();

                    // The projectile starts at the first two entries of the collision box and aims
                    // at the nearest actor's position.
                    short originX = hitBox[0];
                    short originY = hitBox[1];
                    short weapon = stats[15];
                    short targetX = nearest.attributes[ATTR_X];
                    short targetY = nearest.attributes[ATTR_Y];

                    short side;
                    // Side 21, 25 or 29 is passed on depending on whether the enemy is alerted,
                    // engaged or neither.
                    if (isAlerted()) {
                        side = 21;
                    } else {
                        if (isEngaged()) {
                            side = 25;
                        } else {
                            side = 29;
                        }
                    }

                    ProjectileSpawner.spawn(originX, originY, weapon, targetX, targetY, side, stats[16], this);
                } else if (attackVariant == 1) {
                    // The second variant uses weapon stats[19] and spawn argument stats[20], and
                    // restarts its own cooldown from stats[21].
                    secondAttackTimer = stats[21];
                    hitBox = getCollisionBox();

                    short originX = hitBox[0];
                    short originY = hitBox[1];
                    short weapon = stats[19];
                    short targetX = nearest.attributes[ATTR_X];
                    short targetY = nearest.attributes[ATTR_Y];

                    short side;
                    if (isAlerted()) {
                        side = 21;
                    } else {
                        if (isEngaged()) {
                            side = 25;
                        } else {
                            side = 29;
                        }
                    }

                    ProjectileSpawner.spawn(originX, originY, weapon, targetX, targetY, side, stats[20], this);
                }
            }

            if (isStopped()) {
                setState((short) 10);
            }
        }
    }
}
