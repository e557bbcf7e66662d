/*
 * Runs the player's unit each update and draws it. updateState reads the keys into inputDirection:
 * 0–7 for a direction, 8 for no input, 9 to arm and 10 to cycle targets. It then rebuilds two
 * target lists, picks an aim point and hands control to a handler chosen by
 * attributes[ATTR_STATE]. The handlers turn the hull (attributes[ATTR_FACING], 8 steps) and the
 * turret (animState[15], 16 steps when stats[21] is 0) toward their goals, then fire through
 * ProjectileSpawner. takeHit sends the unit into recoil state 3 or death state 4, and paintActor
 * draws the layers from the same fields. setAttributes, which runs init, must come before any
 * update or paint.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A character controlled by the user.
 */
public final class CombatUnit extends Actor
{

    /**
     * Rows of per-tank stats. init copies the row chosen by CGame.selectedTank, so this must be
     * filled before the first init.
     */
    public static short[][] statTable;
    /**
     * Static, so it is shared by every instance. updateIdleTimer counts it up to 300, and init
     * resets it to 0.
     */
    public static int idleTimer = 0;
    /**
     * Indexed as [stats[21]][state][facing] by onStateChanged: two variants, nine states and eight
     * facings. The rows for states 2 and 8 are empty, so those states must never reach
     * onStateChanged or the facing index throws.
     */
    private static short[][][] frameTable = {
        {new short[]
            {0, 0, 0, 0, 0, 0, 0, 0},
            {13, 14, 15, 16, 17, 18, 19, 20},
            new short[0],
            {0, 0, 0, 0, 0, 0, 0, 0},
            {21, 22, 23, 24, 21, 22, 23, 24},
            {21, 22, 23, 24, 21, 22, 23, 24},
            {13, 14, 15, 16, 17, 18, 19, 20},
            {5, 6, 7, 8, 9, 10, 11, 12},
            new short[0]},
        {new short[]
            {0, 0, 0, 0, 0, 0, 0, 0},
            {12, 13, 14, 15, 16, 17, 18, 19},
            new short[0],
            {0, 0, 0, 0, 0, 0, 0, 0},
            {20, 21, 22, 23, 20, 21, 22, 23},
            {20, 21, 22, 23, 20, 21, 22, 23},
            {12, 13, 14, 15, 16, 17, 18, 19},
            {4, 5, 6, 7, 8, 9, 10, 11},
            new short[0]}
    };
    /**
     * Only updateIdleTimer sets this, and nothing in this class clears it again.
     */
    public static boolean timedOut = false;    //  Is the player in timed out mode?
    /**
     * Rewritten on every updateState. Later key checks override earlier ones, so 10 beats 9 and 9
     * beats any direction.
     */
    private short inputDirection;

    /**
     * Turns the turret step into an angle, passing 16 steps for variant 0, whose turret turns on
     * its own, and 8 for other variants, where the turret follows the hull facing.
     */
    private short getTurretDirection() {
        return stats[21] == 0 ? directionToAngle(animState[15], 16) : directionToAngle(animState[15], 8);
    }

    //  Idle timer
    private static void updateIdleTimer(boolean reset) {
        // Counts how many of the player's stats[9], stats[10] and stats[11] are set, i.e. not -1.
        // With none set, the timer is held at 0 and timeout can never start.
        int n = 0;

        if (CGame.player != null) {
            if (CGame.player.stats[9] != -1) {
                n++;
            }
            if (CGame.player.stats[10] != -1) {
                n++;
            }
            if (CGame.player.stats[11] != -1) {
                n++;
            }
        }
        // The reset path acts only while not yet timed out. It times out once the count reaches
        // 300, or at once if a special is banked. Example: idleTimer 12 with specialCount 2 sets
        // timedOut, shows the HUD notice and leaves specialCount at 1.
        if (n == 0) {
            idleTimer = 0;
        } else if (reset) {
            if (!timedOut) {
                if (idleTimer >= 300 || CGame.specialCount > 0) {
                    timedOut = true;
                    Hud.showTimeout();
                    idleTimer = 0;
                }
                if (CGame.specialCount > 0) {
                    idleTimer = 0;
                    CGame.specialCount--;
                }
            }
        } else if (idleTimer < 300) {
            idleTimer++;
        }
    }

    //  Animation
    private short[] animState;

    /**
     * With pick false, keeps the current target if it is still in range and otherwise falls back
     * to the first one. With pick true, steps to the next entry.
     */
    private void selectTarget(boolean pick) {
        if (pick) {
            int count;
            // Counts the entries before the first -1 terminator.
            for (count = 0; count < targetsInRange.length && targetsInRange[count] != -1; count++) {
            }
            if (count >= targetsInRange.length) {
                count = 0;
            }
            if (count > 0) {
                // targetIndex runs from 0 to count inclusive. With three targets it goes 0, 1, 2,
                // 3, 0, and at 3 it picks up the -1 in slot 3, which leaves no target for that
                // update.
                if (++targetIndex > count) {
                    targetIndex = 0;
                }
                targetId = targetsInRange[targetIndex];
            }
        } else if (targetsInRange[0] != -1) {
            boolean found = false;
            for (int i = 0; i < targetsInRange.length && targetsInRange[i] != -1; i++) {
                if (targetsInRange[i] == targetId) {
                    targetIndex = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                targetId = targetsInRange[0];
                targetIndex = 0;
            }
        } else {
            // With nothing in range, both fields go to -1, which makes updateState aim straight
            // ahead instead.
            targetId = -1;
            targetIndex = -1;
        }
    }

    private boolean isChargeReady() {
        // Needs a primary shot type (stats[7] of 0 or more), and chargeTimer must have counted up
        // to stats[8] in fireProjectile.
        return stats[7] >= 0 && chargeTimer >= stats[8];
    }

    /**
     * Moves the hull facing one of its eight steps toward the goal in attributes[16], by the
     * shorter way round. Example: facing 6 with goal 1 gives 6, 7, 0, 1 rather than five steps
     * down. It returns true only if the hull was already aligned when called, so the call that
     * makes the last step still returns false.
     */
    private boolean rotateTowardFacing() {
        boolean aligned = false;

        if (attributes[ATTR_FACING] != attributes[16]) {
            // A gap of exactly 4 counts as the upward way round.
            if ((attributes[16] > attributes[ATTR_FACING] && attributes[16] - attributes[ATTR_FACING] <= 4) ||
                    (attributes[16] < attributes[ATTR_FACING] && attributes[ATTR_FACING] - attributes[16] > 4)) {
                // Steps are paced by stats[20]. With 3, the timer goes 0, 1, 2, 3, and a step
                // lands on the fourth call and then on every third call, because the reset to 0 is
                // followed by the increment below.
                if (stepTimer >= stats[20]) {
                    attributes[ATTR_FACING]++;
                    stepTimer = 0;
                }
                if (attributes[ATTR_FACING] > 7) {
                    attributes[ATTR_FACING] = 0;
                }
            } else {
                if (stepTimer >= stats[20]) {
                    attributes[ATTR_FACING]--;
                    stepTimer = 0;
                }
                if (attributes[ATTR_FACING] < 0) {
                    attributes[ATTR_FACING] = 7;
                }
            }
            stepTimer++;
        } else {
            stepTimer = 0;
            aligned = true;
        }
        return aligned;
    }

    /**
     * Paces turret steps against stats[19].
     */
    private int turnTimer = 0;
    /**
     * Paces hull steps against stats[20], and is reset once the hull is aligned.
     */
    private int stepTimer = 0;
    /**
     * Cooldown for the secondary weapon, compared with stats[11].
     */
    private int attackTimer = 0;
    /**
     * Charge for the primary weapon, compared with stats[8]. It is reset by arm and by each shot.
     */
    private int chargeTimer = 0;
    /**
     * Position of targetId in targetsInRange, or -1.
     */
    private int targetIndex = -1;
    /**
     * Index into CGame.actors of the primary target, or -1 for none.
     */
    private int targetId = -1;
    /**
     * First entry of rangedTargets, or -1. It indexes CGame.actors directly.
     */
    private int rangedTargetId = -1;

    /**
     * For variant 0, turns the 16-step turret toward a goal stored in animState[16]. The goal is
     * twice the hull facing when there is no target, and otherwise the quantized direction to the
     * aim point. Other variants lock the turret to the hull and always report it aligned.
     */
    private boolean turnTowardTarget() {
        boolean aligned = false;

        if (stats[21] == 0) {
            if (targetId == -1) {
                // Doubling maps the 8 hull steps onto 16 turret steps. Facing 3, for example,
                // becomes goal 6.
                animState[16] = (short) (attributes[16] * 2);
            } else {
                // aimPointX and aimPointY are set in updateState before any handler runs, so this
                // uses the current update's target position.
                animState[16] = quantizeDirection(aimPointX - attributes[ATTR_X], aimPointY - attributes[ATTR_Y], 16);
            }
            if (animState[15] != animState[16]) {
                // The same shortest-way rule as the hull, with half of the 16 steps, 8, as the tie
                // point.
                if ((animState[16] > animState[15] && animState[16] - animState[15] <= 8) || (animState[16] < animState[15] && animState[15] - animState[16] > 8)) {
                    if (turnTimer >= stats[19]) {
                        animState[15]++;
                        turnTimer = 0;
                    }
                    if (animState[15] > 15) {
                        animState[15] = 0;
                    }
                } else {
                    if (turnTimer >= stats[19]) {
                        animState[15]--;
                        turnTimer = 0;
                    }
                    if (animState[15] < 0) {
                        animState[15] = 15;
                    }
                }
                turnTimer++;
            } else {
                turnTimer = 0;
                aligned = true;
            }
        } else {
            animState[16] = attributes[ATTR_FACING];
            animState[15] = animState[16];
            aligned = true;
        }

        return aligned;
    }

    /**
     * The world point that the turret aims at and shots fly toward. It is the target's position,
     * or a point stats[15] ahead along the turret when there is no target.
     */
    public int aimPointX = 0;
    public int aimPointY = 0;

    /**
     * armed is cleared at the start of every updateState. A shot therefore fires only in the same
     * update that arms it, since fireProjectile runs after the handler.
     */
    private void arm() {
        armed = true;
        chargeTimer = 0;
    }

    /**
     * When armed, shows a muzzle effect and spawns the primary shot from the frame box point. When
     * not armed, counts the charge up, stopping at stats[8].
     */
    private void fireProjectile() {
        if (stats[7] >= 0) {
            if (armed) {
                chargeTimer = 0;
                if (stats[21] == 0) {
                    // The box frame is 2 for variant 0 and 1 for variant 1. Its first two values
                    // give the spawn point for both the effect and the shot, and any other variant
                    // reuses the previous hitBox.
                    hitBox = getFrameBox(attributes[ATTR_ANIM], (short) 2, animState[15], attributes[ATTR_X], attributes[ATTR_Y]);
                    addEffect(attributes[ATTR_ANIM], (short) 3, hitBox[0], hitBox[1], 0, 0, true, (byte) 1, 100);
                } else if (stats[21] == 1) {
                    hitBox = getFrameBox(attributes[ATTR_ANIM], (short) 1, animState[15], attributes[ATTR_X], attributes[ATTR_Y]);
                    addEffect(attributes[ATTR_ANIM], (short) 2, hitBox[0], hitBox[1], 0, 0, true, (byte) 1, 100);
                }
                // While the turret is still turning toward a locked target, the shot is aimed
                // stats[15] ahead along the barrel's current direction rather than at the target,
                // so it leaves where the barrel points.
                if (targetIndex == -1) {
                    ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], aimPointX, aimPointY, 25, stats[9], this);
                } else {
                    if (animState[15] == animState[16]) {
                        ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], aimPointX, aimPointY, 25, stats[9], this);
                    } else {
                        short direction = getTurretDirection();
                        int aimX = attributes[ATTR_X] + MathUtil.offsetX(stats[15], direction);
                        int aimY = attributes[ATTR_Y] + MathUtil.offsetY(stats[15], direction);
                        ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[7], aimX, aimY, 25, stats[9], this);
                    }
                }
            } else if (chargeTimer < stats[8]) {
                chargeTimer++;
            }
        }
    }

    /**
     * Lists of up to ten actor indexes, ended by -1. updateState rebuilds both each update, and
     * any actors found beyond ten are dropped.
     */
    private int[] targetsInRange = new int[10];
    private int[] rangedTargets = new int[10];
    /**
     * Is this player firing its secondary weapon?
     */
    private boolean attacking = false;
    /**
     * Is this player armed and ready to attack?
     */
    private boolean armed = false;

    /**
     * Fires at the first ranged target once the cooldown is met. With stats[11] at 20, the timer
     * counts 0 to 20 over the updates after a shot, so shots come every 21 updates while a target
     * stays in range.
     */
    private void fireSecondary() {
        if (stats[10] >= 0) {
            if (stats[10] >= 0) {
                if (rangedTargetId != -1) {
                    if (attackTimer >= stats[11]) {
                        attacking = true;
                        attackTimer = 0;
                    }
                }
            }
            // attacking was cleared earlier in this updateState, so it is true here only when the
            // block above has just set it.
            if (attacking) {
                attackTimer = 0;
                if (stats[21] == 0) {
                    hitBox = getFrameBox(attributes[ATTR_ANIM], (short) 4, attributes[ATTR_FACING], attributes[ATTR_X], attributes[ATTR_Y]);
                } else if (stats[21] == 1) {
                    hitBox = getFrameBox(attributes[ATTR_ANIM], (short) 3, attributes[ATTR_FACING], attributes[ATTR_X], attributes[ATTR_Y]);
                }
                // The shot flies to the target's current position. stats[12] is passed on to the
                // spawner.
                ProjectileSpawner.spawn(hitBox[0], hitBox[1], stats[10], CGame.actors[rangedTargetId].attributes[ATTR_X], CGame.actors[rangedTargetId].attributes[ATTR_Y], 25, stats[12], this);
            } else if (attackTimer < stats[11]) {
                attackTimer++;
            }
        }
    }
    /**
     * Effect frame for each hull facing, one row for each value of stats[25]. onIdle uses it when
     * the unit starts to move, so stats[25] must be 0 or 1.
     */
    private int[][] frameIndexTable = {{32, 33, 34, 35, 32, 33, 34, 35}, {36, 37, 38, 39, 36, 37, 38, 39}};

    /**
     * Finds the other actors that share this unit's spot and hits those that are active, not
     * engaged and carry flag 2.
     */
    private void knockBackNeighbors() {
        short[] entities = Level.getEntitiesAt(attributes[ATTR_X], attributes[ATTR_Y]);
        // getEntitiesAt can return null when nothing is there, and the loop is skipped.
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                Actor entity = CGame.findActor(entities[i]);
                // Skips this unit itself and any id that findActor cannot resolve.
                if (entity != this && entity != null) {
                    // Neighbours sharing this spot are hit through takeHit with type 2 and
                    // amount 1000, from a point offset by bounds.
                    if (!entity.isEngaged() && entity.isActive() && hasFlag(entity, 2)) {
                        entity.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[1], 2, 1000);
                    } else if (!entity.isEngaged() && entity.isActive() && hasFlag(entity, 2)) {
                        entity.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[3], 2, 1000);
                    } else if (!entity.isEngaged() && entity.isActive() && hasFlag(entity, 2)) {
                        entity.takeHit(attributes[ATTR_X] + bounds[0], attributes[ATTR_Y] + bounds[3], 2, 1000);
                    } else if (!entity.isEngaged() && entity.isActive() && hasFlag(entity, 2)) {
                        entity.takeHit(attributes[ATTR_X] + bounds[2], attributes[ATTR_Y] + bounds[1], 2, 1000);
                    } else if (!entity.isEngaged() && entity.isActive() && hasFlag(entity, 2)) {
                        entity.takeHit(attributes[ATTR_X], attributes[ATTR_Y], 2, 1000);
                    }
                }
            }
        }
    }

    /**
     * Sets up a fresh unit from the selected tank's row and resets the combat state. setAttributes
     * calls it after copying attributes.
     */
    @Override
    public final void init() {
        idleTimer = 0;
        stats = new short[statTable[CGame.selectedTank].length];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = statTable[CGame.selectedTank][i];
        }
        // Multiplies max health by 1 + 5 × (2 − difficulty): base 100 gives 100 at difficulty 2,
        // 600 at 1 and 1100 at 0. The result is cast to short, so at difficulty 0 the base must
        // stay at 2978 or less to fit.
        stats[CSTAT_MAX_HEALTH] = (short) (stats[CSTAT_MAX_HEALTH] + ((2 - CGame.difficulty) * (stats[CSTAT_MAX_HEALTH] * 5)));
        stats[CSTAT_HEALTH] = stats[CSTAT_MAX_HEALTH];
        computeFrameBounds(1);
        // animState is null until init runs. setAttributes must therefore come before any update
        // or paint. The copy is taken after computeFrameBounds, from the attributes as they stand then.
        animState = new short[attributes.length];
        for (int i = 0; i < animState.length; i++) {
            animState[i] = attributes[i];
        }
        CGame.onPlayerInit();
        // Clears the firing and target fields so that a re-init starts unarmed with no target.
        attacking = false;
        armed = false;
        targetIndex = -1;
        targetId = -1;
        rangedTargetId = -1;
        addEffect(CGame.spriteIds[71], (short) 77, attributes[ATTR_X], attributes[ATTR_Y], -3, -20, false, (byte) -1, 100);
    }

    /**
     * Draws the base sprite, then the body layers chosen by variant and state, then the slots and
     * effects on top. While armed, most layers are shifted by one or two pixels according to the
     * turret direction.
     */
    @Override
    public final void paintActor(Graphics g, int x, int y) {
        int offsetY = 0;
        int offsetX = 0;
        if (stats[21] == 0) {
            // Variant 0 picks the shift from the 16 turret steps. Step 0 gives y −2, step 4 gives
            // x −2, step 8 gives y +2 and step 12 gives x +2, and the steps between them shift
            // diagonally by one pixel.
            switch (animState[15]) {
                case 0: {
                    offsetY = -2;
                    offsetX = 0;
                    break;
                }
                case 1:
                case 2:
                case 3: {
                    offsetY = -1;
                    offsetX = -1;
                    break;
                }
                case 4: {
                    offsetY = 0;
                    offsetX = -2;
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    offsetY = 1;
                    offsetX = -1;
                    break;
                }
                case 8: {
                    offsetY = 2;
                    offsetX = 0;
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    offsetY = 1;
                    offsetX = 1;
                    break;
                }
                case 12: {
                    offsetY = 0;
                    offsetX = 2;
                    break;
                }
                case 13:
                case 14:
                case 15: {
                    offsetX = 1;
                    offsetY = -1;
                    break;
                }
            }
        } else {
            // Other variants take the turret step from the hull facing, 0 to 7, so any other value
            // falls to the default of no shift.
            switch (animState[15]) {
                case 0: {
                    offsetY = -2;
                    offsetX = 0;
                    break;
                }
                case 1:
                case 2:
                case 3: {
                    offsetY = 1;
                    offsetX = -1;
                    break;
                }
                case 4: {
                    offsetY = 2;
                    offsetX = 0;
                    break;
                }
                case 5:
                case 6:
                case 7: {
                    offsetY = -1;
                    offsetX = 1;
                    break;
                }
                default: {
                    offsetY = 0;
                    offsetX = 0;
                    break;
                }
            }
        }
        // Drawn first, so it sits under the hull and turret layers.
        if (CGame.sprites[spriteId] != null) {
            CGame.sprites[spriteId].drawAnimated(g, 0, baseFrameData, armed ? x + offsetX : x, armed ? y + offsetY : y, false);
        }
        if (stats[21] == 0) {
            // Variant 0 draws two layers from the same sprite: the hull by facing, then the turret
            // by animState[15]. For the turret, cell 2 is used when armed and cell 0 otherwise.
            switch (attributes[ATTR_STATE]) {
                case 0: {
                    short tile = attributes[ATTR_ANIM];
                    TileLayer lowerLayer = CGame.sprites[tile];
                    if (attacking) {
                        lowerLayer.drawCells(g, 4, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else {
                        lowerLayer.drawCells(g, 1, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    }
                    TileLayer upperLayer = CGame.sprites[tile];
                    if (armed) {
                        upperLayer.drawCells(g, 2, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else {
                        upperLayer.drawCells(g, 0, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    }
                    break;
                }
                // In states 1 and 6, the hull plays its current animation frame unless the
                // secondary weapon is firing.
                case 1:
                case 6: {
                    short tile = attributes[ATTR_ANIM];
                    TileLayer lowerLayer = CGame.sprites[tile];
                    if (attacking) {
                        lowerLayer.drawCells(g, 4, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else {
                        lowerLayer.drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    }
                    TileLayer upperLayer = CGame.sprites[tile];
                    if (armed) {
                        upperLayer.drawCells(g, 2, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else {
                        upperLayer.drawCells(g, 0, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    }
                    break;
                }
                // State 3 is the recoil, drawn as plain hull and turret cells with no armed cell
                // and no firing cell.
                case 3: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, 1, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    CGame.sprites[tile].drawCells(g, 0, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    break;
                }
                // States 4 and 5 draw only the animation frame and take no shift, since firing is
                // not handled in those states.
                case 4: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    break;
                }
                case 5: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    break;
                }
                case 7: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    if (armed) {
                        CGame.sprites[tile].drawCells(g, 2, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else {
                        CGame.sprites[tile].drawCells(g, 0, animState[15], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    }
                    break;
                }
            } // End switch
        } else {
            // Other variants draw one layer by hull facing. armed is tested before attacking, so
            // cell 1 wins when both are set in the same update.
            switch (attributes[ATTR_STATE]) {
                case 0: {
                    short tile = attributes[ATTR_ANIM];
                    TileLayer lowerLayer = CGame.sprites[tile];
                    if (armed) {
                        lowerLayer.drawCells(g, 1, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else if (attacking) {
                        lowerLayer.drawCells(g, 3, attributes[ATTR_FACING], x, y, false);
                    } else {
                        lowerLayer.drawCells(g, 0, attributes[ATTR_FACING], x, y, false);
                    }
                    break;
                }
                case 1:
                case 6: {
                    short tile = attributes[ATTR_ANIM];
                    TileLayer lowerLayer = CGame.sprites[tile];
                    if (armed) {
                        lowerLayer.drawCells(g, 1, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else if (attacking) {
                        lowerLayer.drawCells(g, 3, attributes[ATTR_FACING], x, y, false);
                    } else {
                        lowerLayer.drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    }
                    break;
                }
                case 3: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, 0, attributes[ATTR_FACING], x, y, false);
                    break;
                }
                case 4: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    break;
                }
                case 5: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    break;
                }
                case 7: {
                    short tile = attributes[ATTR_ANIM];
                    CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    if (armed) {
                        CGame.sprites[tile].drawCells(g, 1, attributes[ATTR_FACING], armed ? x + offsetX : x, armed ? y + offsetY : y, false);
                    } else if (attacking) {
                        CGame.sprites[tile].drawCells(g, 3, attributes[ATTR_FACING], x, y, false);
                    } else {
                        CGame.sprites[tile].drawCells(g, attributes[ATTR_ANIM_FRAME], frameOffset[0], x, y, false);
                    }
                    break;
                }
            } // End switch
        }
        paintSlots(g, x, y, 100);
        paintEffects(g);
    }
    private int spriteId = 76;
    private short[] baseFrameData = new short[2];

    /**
     * values must hold at least 17 entries. Index 16 is the hull goal facing, and 15 and 16 are
     * also valid for the animState copy that init makes.
     */
    @Override
    public final void setAttributes(short[] values) {
        attributes = new short[17];
        for (int i = 0; i < 17; i++) {
            attributes[i] = values[i];
        }
        init();
    }

    /**
     * Runs once per update. Steps: read keys, rebuild targets, set the aim point, then run the
     * state handler. It returns false, doing nothing more, while isEngaged is true.
     */
    @Override
    public final boolean updateState() {
        boolean handled;
        stateTimer++;
        updateIdleTimer(false);
        // 8 means no direction.
        inputDirection = 8;
        // The combined checks come before the single keys, so holding two direction keys gives the
        // step between them: 260 with 65 gives 5, between their single results 6 and 4. Each
        // diagonal also has its own single key.
        if ((Keys.isDown(260) && Keys.isDown(65)) || Keys.isDown(32)) {
            inputDirection = 5;
        } else if ((Keys.isDown(1032) && Keys.isDown(65)) || Keys.isDown(128)) {
            inputDirection = 3;
        } else if ((Keys.isDown(260) && Keys.isDown(4098)) || Keys.isDown(2048)) {
            inputDirection = 7;
        } else if ((Keys.isDown(1032) && Keys.isDown(4098)) || Keys.isDown(8192)) {
            inputDirection = 1;
        } else if (Keys.isDown(65)) {
            inputDirection = 4;
        } else if (Keys.isDown(4098)) {
            inputDirection = 0;
        } else if (Keys.isDown(260)) {
            inputDirection = 6;
        } else if (Keys.isDown(1032)) {
            inputDirection = 2;
        }
        // These checks come after the direction checks, so arming, then target cycling, takes the
        // place of movement for this update.
        if (Keys.isDown(262656)) {
            inputDirection = 9;
        }
        if (Keys.isDown(16)) {
            inputDirection = 10;
        }
        // Asks for timeout mode. It is entered only under the conditions in updateIdleTimer.
        if (Keys.isDown(16384)) {
            updateIdleTimer(true);
        }
        // Rebuilds the primary target list from the alerted, active actors inside the turret's
        // sector, passing stats[13] and stats[15] to inSector.
        for (int i = 0; i < targetsInRange.length; i++) {
            targetsInRange[i] = -1;
        }
        // Cleared so that selectTarget(false) finds the index again from targetId in the fresh
        // list.
        targetIndex = -1;
        short direction = getTurretDirection();
        for (int i = 0; i < CGame.activeCount; i++) {
            if (CGame.actors[CGame.activeIds[i]] != null) {
                if (CGame.actors[CGame.activeIds[i]].isAlerted() && CGame.actors[CGame.activeIds[i]].isActive()) {
                    if (MathUtil.inSector(direction, attributes[ATTR_X], attributes[ATTR_Y], stats[13], stats[15], CGame.actors[CGame.activeIds[i]].attributes[ATTR_X], CGame.actors[CGame.activeIds[i]].attributes[ATTR_Y])) {
                        short actorNum = CGame.activeIds[i];
                        for (int j = 0; j < targetsInRange.length; j++) {
                            if (targetsInRange[j] == -1) {
                                targetsInRange[j] = actorNum;
                                break;
                            }
                        }
                    }
                }
            }
        }
        selectTarget(false);
        // The secondary list uses the hull facing and stats[16] and stats[18], and takes active
        // actors with flag 8 and status 128 or 256.
        for (int i = 0; i < rangedTargets.length; i++) {
            rangedTargets[i] = -1;
        }
        direction = directionToAngle(attributes[ATTR_FACING], 8);
        for (int i = 0; i < CGame.activeCount; i++) {
            if (CGame.actors[CGame.activeIds[i]] != null) {
                if ((CGame.actors[CGame.activeIds[i]].hasStatusFlag(128) || CGame.actors[CGame.activeIds[i]].hasStatusFlag(256)) && hasFlag(CGame.actors[CGame.activeIds[i]], 8) && CGame.actors[CGame.activeIds[i]].isActive()) {
                    if (MathUtil.inSector(direction, attributes[ATTR_X], attributes[ATTR_Y], stats[16], stats[18], CGame.actors[CGame.activeIds[i]].attributes[ATTR_X], CGame.actors[CGame.activeIds[i]].attributes[ATTR_Y])) {
                        short actorNum = CGame.activeIds[i];
                        for (int j = 0; j < rangedTargets.length; j++) {
                            if (rangedTargets[j] == -1) {
                                rangedTargets[j] = actorNum;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // This keeps the first match in activeIds order.
        rangedTargetId = rangedTargets[0] == -1 ? -1 : rangedTargets[0];
        // The aim point and crosshair are settled before any handler runs, so turnTowardTarget and
        // fireProjectile see this update's values.
        if (targetId == -1) {
            direction = getTurretDirection();
            aimPointX = attributes[ATTR_X] + MathUtil.offsetX(stats[15], direction);
            aimPointY = attributes[ATTR_Y] + MathUtil.offsetY(stats[15], direction);
            CGame.setCrosshair((short) 66);
        } else {
            aimPointX = CGame.actors[targetId].attributes[ATTR_X];
            aimPointY = CGame.actors[targetId].attributes[ATTR_Y];
            CGame.setCrosshair((short) 67);
        }
        // Both flags last only until the next update. paintActor reads them in between, which is
        // why the shift and firing cells show for a single update.
        attacking = false;
        armed = false;
        if (!isEngaged()) {
            switch (attributes[ATTR_STATE]) {
                case 0: {
                    onIdle();
                    fireProjectile();
                    fireSecondary();
                    knockBackNeighbors();
                    break;
                }
                case 1: {
                    onMove();
                    fireProjectile();
                    fireSecondary();
                    knockBackNeighbors();
                    break;
                }
                case 3: {
                    // armed was just cleared, so this call only moves the charge on during the
                    // recoil.
                    fireProjectile();
                    onDie();
                    return true;
                }
                case 4: {
                    onHit();
                    return true;
                }
                case 5: {
                    onFinish();
                    return true;
                }
                case 6: {
                    patrol();
                    knockBackNeighbors();
                    return true;
                }

                // State 7 speeds up: while the hull stays aligned with the held direction,
                // stats[2] rises every other update until it reaches stats[24], and the unit then
                // moves to state 1. Example: stats[22] 2 and stats[24] 6 take about eight updates.
                case 7: {
                    switch (inputDirection) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            attributes[16] = inputDirection;
                            if (rotateTowardFacing()) {
                                moveStep(inputDirection);
                                if (stats[2] < stats[24]) {
                                    if (stateTimer % 2 == 0) {
                                        stats[2]++;
                                    }
                                } else {
                                    setState((short) 1);
                                }
                            } else {
                                // Turning away from the current facing breaks off the speed-up and
                                // returns the unit to idle, where it turns in place.
                                setState((short) 0);
                            }
                            turnTowardTarget();
                            break;
                        }
                        // With no input, stats[2] counts down while the unit coasts along its
                        // facing, returning to idle at 0.
                        case 8: {
                            rotateTowardFacing();
                            turnTowardTarget();
                            if (stats[2] <= 0) {
                                setState((short) 0);
                            } else {
                                stats[2]--;
                            }
                            moveStep(attributes[ATTR_FACING]);
                            break;
                        }
                        case 9: {
                            if (isChargeReady()) {
                                arm();
                            }
                            rotateTowardFacing();
                            break;
                        }
                        case 10: {
                            selectTarget(true);
                        }
                    }
                    // As in states 0 and 1, firing and the neighbour hits run after the input is
                    // handled.
                    fireProjectile();
                    fireSecondary();
                    knockBackNeighbors();
                    break;
                }
            }
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }
    /**
     * The 8-way direction away from the last heavy hit's source. onDie and onHit move along it.
     */
    private int retreatDirection = 0;

    //  Respond to hit by enemy
    @Override
    public final boolean takeHit(int sourceX, int sourceY, int type, int damage) {
        // Only type 1 hits above 20 cause recoil. The length comes in bands: 21–50 gives 1, 51–80
        // gives 3, 81–110 gives 5 and above 110 gives 7, stored in stats[2] for the recoil states
        // to count down.
        if (type == 1 && damage > 20) {
            if (damage >= 20 && damage <= 50) {
                recoilLength = 1;
            } else if (damage > 50 && damage <= 80) {
                recoilLength = 3;
            } else if (damage > 80 && damage <= 110) {
                recoilLength = 5;
            } else {
                recoilLength = 7;
            }
            stats[2] = recoilLength;
            // The vector runs from the source to this unit, so the direction points away from the
            // hit.
            retreatDirection = quantizeDirection(attributes[ATTR_X] - sourceX, attributes[ATTR_Y] - sourceY, 8);
        }
        // Every type 1 hit shakes the screen and vibrates, if that is enabled, whatever its
        // damage.
        if (type == 1) {
            CGame.shakeScreen(4, 300);
            if (CGame.vibrationEnabled) {
                Display.getDisplay(CMIDlet.instance).vibrate(1000);
            }
        }
        // The compound subtraction narrows back to short without a cast.
        stats[CSTAT_HEALTH] -= damage;
        // A lethal hit shows the death effect, reports the kill and enters state 4, where onHit
        // slides the unit back. The method does not check for earlier deaths, so later hits run
        // this branch again.
        if (stats[CSTAT_HEALTH] <= 0) {
            addEffect(CGame.spriteIds[71], (short) (stats[25] == 0 ? 57 : 58), attributes[ATTR_X], attributes[ATTR_Y], 0, 0, true, (byte) 1, 100);
            initEffects();
            CGame.onActorKilled(this);
            // deathSoundPlayed acts as a once-only guard, so the death sound plays a single time even if
            // lethal hits keep coming.
            if (!deathSoundPlayed) {
                Sound.play(2, 1);
                deathSoundPlayed = true;
            }
            setState((short) 4);
            if (type == 1) {
                if (damage > 20) {
                    moveStep(retreatDirection);
                }
            }
        } else {
            // A heavy non-lethal hit steps back once here, and state 3 then continues the slide.
            // Example: damage 60 sets stats[2] to 3, onDie moves four more times, 3 to −1, then
            // returns to idle.
            if (type == 1) {
                if (damage > 20) {
                    moveStep(retreatDirection);
                    setState((short) 3);
                }
            }
        }
        return true;
    }
    /**
     * Holds the last recoil band chosen. It is only read right after takeHit sets it.
     */
    private short recoilLength = 3;

    //  Select a set of animation frames for the current state
    @Override
    public final void onStateChanged() {
        // Loads the frame row for this variant, state and hull facing. The state must be from 0 to
        // 8 and not 2 or 8, whose rows are empty.
        super.setFrame(frameTable[stats[21]][attributes[ATTR_STATE]][attributes[ATTR_FACING]]);
    }

    //  Player is idle
    @Override
    public final void onIdle() {
        // With a direction held, the hull first turns in place. Only when it is already aligned
        // does the unit show a start effect, enter state 7 and set stats[2] to the starting value
        // in stats[22].
        switch (inputDirection) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                attributes[16] = inputDirection;
                if (rotateTowardFacing()) {
                    CGame.spawnEffect(CGame.spriteIds[71], (byte) frameIndexTable[stats[25]][attributes[ATTR_FACING]], attributes[ATTR_X], attributes[ATTR_Y], 0, 0, true, (byte) 1, 0);
                    setState((short) 7);
                    stats[2] = stats[22];
                }
                turnTowardTarget();
                break;
            }
            // With no input, the hull keeps turning toward the last goal and the unit stays put.
            case 8: {
                rotateTowardFacing();
                turnTowardTarget();
                break;
            }
            // Arming here lets fireProjectile, which updateState calls next, fire in the same
            // update.
            case 9: {
                if (isChargeReady()) {
                    arm();
                }
                rotateTowardFacing();
                break;
            }
            case 10: {
                selectTarget(true);
                break;
            }
        }
    }

    //  Player is moving
    @Override
    public final void onMove() {
        // With a direction held and the hull aligned, stats[2] is kept at full value (stats[24]).
        // While the hull turns, the frames are reloaded for the new facing and stats[2] drops to
        // 2, but the unit still steps toward the input.
        switch (inputDirection) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                attributes[16] = inputDirection;
                if (rotateTowardFacing()) {
                    stats[2] = stats[24];
                    moveStep(inputDirection);
                } else {
                    onStateChanged();
                    stats[2] = 2;
                    moveStep(inputDirection);
                }
                turnTowardTarget();
                break;
            }
            // Coasting: each update steps along the facing, including the update that reaches 0
            // and switches to idle.
            case 8: {
                rotateTowardFacing();
                turnTowardTarget();
                if (stats[2] <= 0) {
                    setState((short) 0);
                } else {
                    stats[2]--;
                }
                moveStep(attributes[ATTR_FACING]);
                break;
            }
            case 9: {
                if (isChargeReady()) {
                    arm();
                }
                rotateTowardFacing();
                break;
            }
            case 10: {
                selectTarget(true);
                break;
            }
        }
    }

    //  Slide back after a lethal hit, then switch to state 5 once stopped
    @Override
    public final void onHit() {
        // The slide lasts stats[2] updates, as set by takeHit. isStopped is checked on every
        // update, even during the slide.
        if (stats[2] > 0) {
            stats[2]--;
            moveStep(retreatDirection);
        }
        if (isStopped()) {
            setFlags(1024);
            setState((short) 5);
        }
    }

    /**
     * Runs the inherited patrol, then keeps the hull and turret turning toward their goals so they
     * stay consistent with the movement.
     */
    @Override
    public final void patrol() {
        super.patrol();
        rotateTowardFacing();
        turnTowardTarget();
    }

    //  Recoil after a non-lethal hit
    @Override
    public final void onDie() {
        // Moves before counting, so a stats[2] of n gives n + 1 steps before the unit returns to
        // idle in state 0.
        moveStep(retreatDirection);
        stats[2]--;
        if (stats[2] < 0) {
            setState((short) 0);
        }
    }

    //  Finished moving after being hit
    @Override
    public final void onFinish() {
        // Leaves the state unchanged. It only clears flags 8 and 16 once stats[4] is 0 and the
        // unit has stopped.
        if (stats[4] == 0) {
            if (isStopped()) {
                clearFlags(8);
                clearFlags(16);
            }
        }
    }
}
