package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGameRulesTest {

    @Test
    public void compareToShortAndRating() {
        short[][] cases = { { 0, 5, 5 }, { 1, 4, 5 }, { 2, 4, 5 }, { 3, 5, 5 }, { 4, 6, 5 }, { 5, 5, 5 } };
        for (short[] c : cases) {
            assertTrue(CGame.compare(c[1], c[0], c[2]));
            assertFalse(CGame.compare(c[0] == 1 ? 5 : c[0] == 2 || c[0] == 3 ? 6 : 4, c[0], c[2]));
        }
        assertEquals(258, CGame.toShort((byte) 1, (byte) 2));
        assertEquals(384, CGame.toShort((byte) 1, (byte) 0x80));
        assertEquals(-2, CGame.toShort((byte) 0xFF, (byte) 0xFE));
        assertEquals(0, CGame.toRating(-30));
        assertEquals(50, CGame.toRating(505));
        assertEquals(100, CGame.toRating(1000));
        assertEquals(100, CGame.toRating(4000));
    }

    @Test
    public void saveRecordIsReadBack() {
        CombatUnit.statTable = new short[][] { { 100, 100, 0, 0, 0, 0, 0, 0, 20, 40, -1, 30, 30, 64, 0, 160, 32, 0, 100, 1, 1, 0, 1, 1, 3, 0 } };
        TankLevelScreen.diamonds = 9;
        TankLevelScreen.levelCleared[3] = 1;
        TankLevelScreen.bestScores[1][0] = 77;
        CombatUnit.statTable[0][9] = 60;
        CGame.saveRecord("RMS_TANK_GAME", 1);

        TankLevelScreen.diamonds = 0;
        TankLevelScreen.levelCleared[3] = 0;
        TankLevelScreen.bestScores[1][0] = -1;
        CombatUnit.statTable[0][9] = 40;
        CGame.readRecord("RMS_TANK_GAME", 1);
        assertEquals(9, TankLevelScreen.diamonds);
        assertEquals(1, TankLevelScreen.levelCleared[3]);
        assertEquals(77, TankLevelScreen.bestScores[1][0]);
        assertEquals(60, CombatUnit.statTable[0][9]);
    }
}
