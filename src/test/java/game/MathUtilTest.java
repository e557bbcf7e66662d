package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest {
	@Test
	public void anglesAndDirectionsAgree() {
		assertEquals(0, MathUtil.angle(5, 0));
		assertEquals(64, MathUtil.angle(0, 5));
		assertEquals(128, MathUtil.angle(-5, 0));
		assertEquals(192, MathUtil.angle(0, -5));
		// each 8-way direction's angle points back to that direction, and a step along it moves that way
		for (int dir = 0; dir < 8; dir++) {
			short a = Actor.directionToAngle(dir, 8);
			assertEquals(dir, Actor.quantizeDirection(MathUtil.offsetX(100, a), MathUtil.offsetY(100, a), 8));
		}
		assertEquals(0, MathUtil.velocityX((short) 4, (short) 0));
		assertEquals(4, MathUtil.velocityY((short) 4, (short) 0));
	}

	@Test
	public void sectorsHoldArcAndRange() {
		// heading 0 (+x), arc 64 (45 degrees either side), range 100
		assertTrue(MathUtil.inSector(0, 10, 10, 64, 100, 90, 20));
		assertTrue(MathUtil.inSector(0, 10, 10, 64, 100, 60, -20)); // across angle 0 (angle ~245)
		assertFalse(MathUtil.inSector(0, 10, 10, 64, 100, 10, 90)); // 90 degrees off
		assertFalse(MathUtil.inSector(0, 10, 10, 64, 100, 120, 10)); // too far
		assertTrue(MathUtil.inSector(0, 10, 10, 256, 100, -50, 10)); // whole circle
		assertTrue(MathUtil.intersects(new short[] { 0, 0, 10, 10 }, new short[] { 5, 5, 20, 20 }));
		assertFalse(MathUtil.intersects(new short[] { 0, 0, 10, 10 }, new short[] { 10, 0, 20, 10 }));
	}
}
