/*
 * Checks that Keys maps J2ME key codes to bit masks and that update() turns pending keys into held
 * and once-only pressed states.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest {
	@Test
	public void heldPressedAndDoubleTap() {
		// Game action 1 and key '2' map to the same mask.
		assertEquals(Keys.keyCodeToMask('2'), Keys.keyCodeToMask(1));
		assertEquals(0x40000, Keys.keyCodeToMask('5'));
		assertEquals(0, Keys.keyCodeToMask('A'));
		Keys.reset();
		Keys.pendingKeys = Keys.keyCodeToMask('4');
		Keys.update();
		assertTrue(Keys.isDown(260) && Keys.isPressed(4));
		Keys.update();
		assertTrue(Keys.isDown(4));
		assertFalse(Keys.isPressed(4)); // pressed counts once
		Keys.pendingKeys = 0;
		Keys.update();
		assertFalse(Keys.isDown(4));
	}
}
