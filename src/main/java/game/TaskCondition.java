/*
 * Acts as a trigger that, on each tick while active, decides an outcome in the static result
 * shared by every instance. The success group needs the player alive and every enabled check to
 * pass: elapsed ticks, living allies, living enemies and living bosses, each compared through
 * CGame.compare; it sets result to 1. Otherwise the failure group sets -1 when the player is dead
 * or any one enabled check passes. Either outcome deactivates the task for good, and a slot value
 * of -1 disables a check.
 */
package game;

/**
 * Condition task - checks a group of success conditions and a group of
 * failure conditions and stores the outcome in {@link #result}.
 */
public final class TaskCondition extends Actor {

    // 1 when the success conditions are met, -1 when the failure conditions are met
    public static byte result;
    
    /**
     * Once false, updateState returns false without touching result, though another active
     * instance still resets it to 0 each tick.
     */
    private boolean active = true;

    @Override
    public final void init() {
        // For each check, the slot tested against -1 is passed to CGame.compare second and the
        // slot after it third: 13/14 time, 15/16 allies, 17/18 enemies and 19/20 bosses for
        // success, and 22/23, 24/25, 26/27 and 28/29 for failure.
        stats = new short[30];
        stats[7] = attributes[ATTR_FACING];
        stats[8] = attributes[35];
        stats[9] = attributes[16];
        stats[10] = attributes[17];
        stats[11] = attributes[18];
        stats[12] = 0;
        stats[13] = attributes[19];
        // Scales attributes[20] by 60000 / CGame.frameMillis before it is compared with
        // CGame.tickCount; for example, 2 with a frameMillis of 50 gives 2400.
        stats[14] = (short) (attributes[20] * 60000 / CGame.frameMillis);
        stats[15] = attributes[21];
        stats[16] = attributes[22];
        stats[17] = attributes[23];
        stats[18] = attributes[24];
        stats[19] = attributes[25];
        stats[20] = attributes[26];
        stats[21] = 0;
        stats[22] = attributes[27];
        stats[23] = (short) (attributes[28] * 60000 / CGame.frameMillis);
        stats[24] = attributes[29];
        stats[25] = attributes[30];
        stats[26] = attributes[31];
        stats[27] = attributes[32];
        stats[28] = attributes[33];
        stats[29] = attributes[34];
        clearFlags(16);
    }

    /**
     * Evaluate the success and failure conditions while the task is active
     */
    @Override
    public final boolean updateState() {
        if (!active) return false;
        
        // Cleared on every active tick, so a nonzero value lasts only until the next tick of an
        // active task.
        result = 0;
        
        // Check first condition group
        boolean firstCheck = !CGame.player.hasStatusFlag(1024) & true; // Player not dead
            
        // At least one success condition is set
        if ((stats[13] != -1 || stats[15] != -1 || stats[17] != -1 || stats[19] != -1)) {
                
                // Elapsed time
                if (firstCheck && stats[13] != -1) {
                    // Each check runs only while firstCheck is still true, so the first failing
                    // check skips the rest.
                    firstCheck = firstCheck & CGame.compare(CGame.tickCount, stats[13], stats[14]);
                }
                
                // Ally count 
                if (firstCheck && stats[15] != -1) {
                    int allyCount = 0;
                    // Living means a non-null actor without flag 1024, the mark EnemyActor sets on
                    // death.
                    for (int i = 0; i < CGame.allyTotal; i++) {
                        Actor ally = CGame.actors[CGame.allyIndices[i]];
                        if (ally != null && !ally.hasStatusFlag(1024)) {
                            allyCount++;
                        }
                    }
                    firstCheck = firstCheck & CGame.compare(allyCount, stats[15], stats[16]);
                }
                
                // Enemy count
                if (firstCheck && stats[17] != -1) {
                    int enemyCount = 0;
                    for (int i = 0; i < CGame.enemyTotal; i++) {
                        Actor enemy = CGame.actors[CGame.enemyIndices[i]];
                        if (enemy != null && !enemy.hasStatusFlag(1024)) {
                            enemyCount++;
                        }
                    }
                    firstCheck = firstCheck & CGame.compare(enemyCount, stats[17], stats[18]);
                }
                
                // Boss count
                if (firstCheck && stats[19] != -1) {
                    int bossCount = 0;
                    for (int i = 0; i < CGame.bossTotal; i++) {
                        // An exception from one boss slot is caught and that slot is left
                        // uncounted.
                        try {
                            Actor boss = CGame.actors[CGame.bossIndices[i]];
                            if (boss != null && !boss.hasStatusFlag(1024)) {
                                bossCount++;
                            }
                        } catch (Exception e) {
                            // Ignore errors
                        }
                    }
                    firstCheck = firstCheck & CGame.compare(bossCount, stats[19], stats[20]);
                }
                
                // Success needs at least one enabled check; with slots 13, 15, 17 and 19 all at
                // -1, only the failure group can end the task.
                if (firstCheck) {
                    result = 1;    // All conditions met
                    active = false; // Deactivate this condition
                }
        }

        // Check the failure conditions if the success conditions were not met
        if (result != 1) {
            // A dead player makes the failure true at once and skips the remaining checks.
            boolean secondCheck = CGame.player.hasStatusFlag(1024) | false; // Player dead

                // Elapsed time
                if (!secondCheck && stats[22] != -1) {
                    // Any single enabled check that passes is enough; checking stops once
                    // secondCheck is true.
                    secondCheck = secondCheck | CGame.compare(CGame.tickCount, stats[22], stats[23]);
                }
                
                // Ally count 
                if (!secondCheck && stats[24] != -1) {
                    int allyCount = 0;
                    for (int i = 0; i < CGame.allyTotal; i++) {
                        Actor ally = CGame.actors[CGame.allyIndices[i]];
                        if (ally != null && !ally.hasStatusFlag(1024)) {
                            allyCount++;
                        }
                    }
                    secondCheck = secondCheck | CGame.compare(allyCount, stats[24], stats[25]);
                }
                
                // Enemy count
                if (!secondCheck && stats[26] != -1) {
                    int enemyCount = 0;
                    for (int i = 0; i < CGame.enemyTotal; i++) {
                        Actor enemy = CGame.actors[CGame.enemyIndices[i]];
                        if (enemy != null && !enemy.hasStatusFlag(1024)) {
                            enemyCount++;
                        }
                    }
                    secondCheck = secondCheck | CGame.compare(enemyCount, stats[26], stats[27]);
                }
                
                // Boss count
                if (!secondCheck && stats[28] != -1) {
                    int bossCount = 0;
                    for (int i = 0; i < CGame.bossTotal; i++) {
                        Actor boss = CGame.actors[CGame.bossIndices[i]];
                        if (boss != null && !boss.hasStatusFlag(1024)) {
                            bossCount++;
                        }
                    }
                    secondCheck = CGame.compare(bossCount, stats[28], stats[29]) | secondCheck;
                }

                if (secondCheck) {
                    result = -1;   // Failure conditions met
                    active = false; // Deactivate this condition
                }
        }

        // Returns true on every active tick, decided or not.
        return true;
    }

    /**
     * Nothing to do for this task
     */
    @Override
    public final void onStateChanged() {
    }
}
