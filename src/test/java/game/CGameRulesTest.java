/*
 * Checks CGame's pure helpers: comparison by an operator code, a signed short built from two
 * bytes, and a rating clamped to 0..100.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGameRulesTest {

    @Test
    public void compareToShortAndRating() {
        // Each row is {op, value, reference}; compare must hold for value and fail for a breaking
        // value chosen per op. For example, op 1 holds for 4 against 5 but fails for 5 against 5.
        short[][] cases = { { 0, 5, 5 }, { 1, 4, 5 }, { 2, 4, 5 }, { 3, 5, 5 }, { 4, 6, 5 }, { 5, 5, 5 } };
        for (short[] c : cases) {
            assertTrue(CGame.compare(c[1], c[0], c[2]));
            assertFalse(CGame.compare(c[0] == 1 ? 5 : c[0] == 2 || c[0] == 3 ? 6 : 4, c[0], c[2]));
        }
        // The high byte is shifted by 8 and the low byte is taken unsigned: 1*256+2=258, 0x80 adds
        // 128 (384), and 0xFF,0xFE gives -2.
        assertEquals(258, CGame.toShort((byte) 1, (byte) 2));
        assertEquals(384, CGame.toShort((byte) 1, (byte) 0x80));
        assertEquals(-2, CGame.toShort((byte) 0xFF, (byte) 0xFE));
        // Ratings fall to a tenth and are clamped: -30 gives 0, 505 gives 50, and anything from
        // 1000 up gives 100.
        assertEquals(0, CGame.toRating(-30));
        assertEquals(50, CGame.toRating(505));
        assertEquals(100, CGame.toRating(1000));
        assertEquals(100, CGame.toRating(4000));
    }
}
