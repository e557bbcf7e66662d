/*
 * Checks Level's grid, where init gives sizes in pixels and cells are set and read per layer at
 * pixel positions. It also checks which cells and off-map points block, and how getEntitiesAt
 * finds actors near a point.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
	static Actor actorAt(int id, int x, int y, int flags) {
		Actor a = new Turret();
		a.attributes = new short[17];
		a.attributes[1] = (short) id;
		a.attributes[2] = (short) flags;
		a.attributes[8] = (short) x;
		a.attributes[9] = (short) y;
		return a;
	}

	@Test
	public void cellsBlockingAndActors() {
		// 10 by 5 cells of 16 px give 160 by 80 px.
		Level.init(10, 5, 16);
		assertEquals(160, Level.mapWidth);
		assertEquals(80, Level.mapHeight);
		Level.setCell((byte) 1, 40, 20, (byte) 1);
		assertEquals(1, Level.getCell((byte) 1, 32, 31)); // same 16 px cell
		assertEquals(0, Level.getCell((byte) 1, 48, 20));
		// The cell set at (40, 20) spans x 32..47, so 47 blocks and 48 does not.
		assertTrue(Level.isBlocked(47, 16));
		assertFalse(Level.isBlocked(48, 16));
		// Any point off the map blocks, even y 80, which equals mapHeight.
		assertTrue(Level.isBlocked(-1, 10));
		assertTrue(Level.isBlocked(10, 80));
		Level.setCell((byte) 2, 70, 70, (byte) 3);
		assertTrue(Level.isBlocked(70, 70));

		CGame.actors = new Actor[] { actorAt(0, 5, 5, 0), null, actorAt(2, 100, 50, 0), actorAt(3, 110, 60, 0) };
		// Ids 2 and 3 lie near (96, 48) but id 0 does not, and the null slot is skipped; a point
		// with no actors gives null, not an empty array.
		assertArrayEquals(new short[] { 2, 3 }, Level.getEntitiesAt(96, 48));
		assertNull(Level.getEntitiesAt(150, 5));
	}
}
