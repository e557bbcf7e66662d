/*
 * Plays the game without the host activity under J2meTestRunner. Each test resets the static level
 * progress, creates CMIDlet and CGame, and steps frames itself through frame(). Taps land on
 * AnimationData bounds to walk the title, menu, level select and tank select into play (gameState
 * 4). The tests then act on actors, keys and static state directly and check the result.
 */
package game;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import lt.melvinor.GRAS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(J2meTestRunner.class)
public class CGameScreensTest {
    private CGame game;

    @Before
    public void setUp() {
        // Both tables are static and outlive a test, so every level is marked not cleared and
        // every best-score slot set to -1.
        java.util.Arrays.fill(TankLevelScreen.levelCleared, (byte) 0);
        for (byte[] row : TankLevelScreen.bestScores) java.util.Arrays.fill(row, (byte) -1);
        new CMIDlet();
        game = new CGame();
        CGame.gameState = 0;
        frame();
    }

    private void frame() {
        CGame.step();
        game.repaint();
        game.serviceRepaints();
    }

    private void tap(int table, int row) {
        short[] b = AnimationData.getBounds(table, row);
        game.hostPointer(b[0] + b[2] / 2, b[1] + b[3] / 2);
        frame();
    }

    /** Title, menu Start Game, level select: the level twice, tank select: Start. */
    private void play(int level) {
        game.hostPointer(200, 120);
        game.hostPointer(200, 95);
        game.hostPointer(200, 95);
        frame();
        assertEquals(0, TankLevelScreen.screenState);
        // Level rows start at 23 in table 0, so level n is row 23 + n.
        tap(0, 23 + level);
        tap(0, 23 + level);
        assertEquals(1, TankLevelScreen.screenState);
        // Row 10 of table 1 is tank select's Start; gameState 4 is play.
        tap(1, 10);
        assertEquals(4, CGame.gameState);
    }

    private void killEnemies() {
        // At most 400 frames, stopping as soon as TaskCondition.result leaves 0; each frame every
        // active enemy takes a 1000 hit at its own position.
        for (int n = 0; n < 400 && TaskCondition.result == 0; n++) {
            for (int i = 0; i < CGame.enemyTotal; i++) {
                Actor enemy = CGame.actors[CGame.enemyIndices[i]];
                if (enemy.isActive()) enemy.takeHit(enemy.attributes[8], enemy.attributes[9], 1, 1000);
            }
            frame();
        }
    }

    @Test
    public void aLevelAndATankAreChosenAndTheTankDrives() {
        play(0);
        // attributes[8] is x; key '6' held for 20 frames must move the tank right.
        int x = CGame.player.attributes[8];
        game.hostKey(true, '6');
        for (int i = 0; i < 20; i++) frame();
        game.hostKey(false, '6');
        assertTrue(CGame.player.attributes[8] > x);
    }

    @Test
    public void aTurretShowsWhileTheTankIsWithinItsBox() {
        play(0);
        Actor turret = null;
        // The last Turret in actors is the one used.
        for (Actor actor : CGame.actors) if (actor instanceof Turret) turret = actor;
        frame();
        // Flag 16 stays off until the player stands one pixel inside the left edge of the turret's
        // hit box at its y, and goes off again one pixel left of that edge.
        assertFalse(turret.hasStatusFlag(16));
        CGame.player.attributes[8] = (short) (turret.getHitBox()[0] + 1);
        CGame.player.attributes[9] = turret.attributes[9];
        frame();
        assertTrue(turret.hasStatusFlag(16));
        CGame.player.attributes[8] = (short) (turret.getHitBox()[0] - 1);
        frame();
        assertFalse(turret.hasStatusFlag(16));
    }

    @Test
    public void aSoldierWithOnlyItsFirstAttackAttacks() {
        play(0);
        Actor soldier = null;
        for (Actor actor : CGame.actors) if (actor instanceof EnemyActor) soldier = actor;
        soldier.stats[19] = -1; // no second attack
        soldier.stats[18] = 1000; // the first one is always taken
        frame();
        // attributes[3] holds the state, so 2 means the attack was entered.
        soldier.setState((short) 2);
        assertEquals(2, soldier.attributes[3]);
    }

    @Test
    public void aSoldierHitByAShotShowsItsKnockedBackFrame() {
        play(0);
        Actor soldier = null;
        for (Actor actor : CGame.actors) if (actor instanceof EnemyActor) soldier = actor;
        MathUtil.random.setSeed(1); // the first draw, 985 of 1000, stays clear of the 30% chance to run away
        // Shot from 20 px to the soldier's left with damage 1; state 3 is the hurt state.
        soldier.takeHit(soldier.attributes[8] - 20, soldier.attributes[9], 1, 1);
        assertEquals(3, soldier.attributes[3]);
        assertEquals(13, soldier.attributes[7]); // frame of the hurt state's second variant
    }

    @Test
    public void anAnimationIsReadWholeFromAStreamThatGivesOneByteAtATime() throws Exception {
        TileLayer whole = TileLayer.read(new DataInputStream(GRAS.getResourceAsStream("/bin/anim2.bin")));
        // Bulk reads here return at most one byte, and the layer read through it must give the
        // same frameCounts as a whole read.
        DataInputStream in = new DataInputStream(new FilterInputStream(GRAS.getResourceAsStream("/bin/anim2.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        TileLayer layer = TileLayer.read(in);
        assertArrayEquals(whole.frameCounts, layer.frameCounts);
        // One SpriteSheet follows for each baseIds entry; together they must use up the file
        // exactly, so the next read gives -1.
        for (int i = 0; i < layer.baseIds.length; i++) SpriteSheet.read(in);
        assertEquals(-1, in.read());
    }

    @Test
    public void aHitOnTheTankVibrates() {
        play(0);
        CGame.player.takeHit(0, 0, 1, 5);
        // The hit asks Display to vibrate for 1000 ms; Robolectric's device has none, and the
        // first Display log entry says so.
        assertEquals("vibrate 1000 ms: no vibrator", ShadowLog.getLogsForTag("Display").get(0).msg);
    }

    @Test
    public void aWonLevelRatesSendsATankAndIsReadBackAfterARestart() {
        TankLevelScreen.bestScores[0][1] = 50;
        play(2);
        killEnemies();
        // Result 1 is a win: the screen state becomes 3, level 2 is marked cleared,
        // statTable[1][23] becomes 1 and a best score above 0 is stored for level 2.
        assertEquals(1, TaskCondition.result);
        assertEquals(3, TankLevelScreen.screenState);
        assertEquals(1, TankLevelScreen.levelCleared[2]);
        assertEquals(1, CombatUnit.statTable[1][23]);
        assertTrue(TankLevelScreen.bestScores[0][2] > 0);

        // Clearing the mark and going back to gameState 0 reloads saved data, which brings both
        // the cleared mark and the stat back.
        TankLevelScreen.levelCleared[2] = 0;
        CGame.gameState = 0;
        frame();
        assertEquals(1, TankLevelScreen.levelCleared[2]);
        assertEquals(1, CombatUnit.statTable[1][23]);
    }

    @Test
    public void aLostLevelReturnsToLevelSelect() {
        play(0);
        // A 10000 hit ends the level; up to 100 frames wait for play to end, with result -1 and a
        // return to level select that leaves level 0 uncleared.
        CGame.player.takeHit(0, 0, 1, 10000);
        for (int n = 0; n < 100 && CGame.gameState == 4; n++) frame();
        assertEquals(-1, TaskCondition.result);
        assertEquals(0, TankLevelScreen.screenState);
        assertEquals(0, TankLevelScreen.levelCleared[0]);
    }
}
