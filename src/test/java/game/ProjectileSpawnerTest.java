/*
 * Checks that ProjectileSpawner shots take several update() calls to reach their target and damage
 * a unit of the other side but not the shooter's own side.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProjectileSpawnerTest {
	static Unit unitAt(int id, int x, int y, int flags) {
		Unit u = new Unit();
		u.attributes = new short[17];
		u.attributes[1] = (short) id;
		// Flags 16 and 8 are added to the given side flag; stats[0] and stats[1] start at 100.
		u.attributes[2] = (short) (flags | 16 | 8);
		u.attributes[8] = (short) x;
		u.attributes[9] = (short) y;
		u.stats = new short[28];
		u.stats[0] = u.stats[1] = 100;
		return u;
	}

	@Test
	public void shotFliesToItsTargetAndHurtsOnlyTheOtherSide() {
		Level.init(20, 20, 16);
		Unit shooter = unitAt(0, 10, 10, 32); // engaged side
		Unit enemy = unitAt(1, 200, 100, 128); // alerted side
		CGame.actors = new Actor[] { shooter, enemy };
		CGame.player = null;
		ProjectileSpawner.clear();
		ProjectileSpawner.spawn(10, 10, 0, 200, 100, 21, 15, shooter); // the alerted side's shot spares its own
		// The same shot with type 25 is the one that must hit.
		ProjectileSpawner.spawn(10, 10, 0, 200, 100, 25, 15, shooter);
		ProjectileSpawner.update();
		assertEquals(100, enemy.stats[0]); // still flying
		// The target is about 210 px away; after 31 updates in all, one 15-point hit leaves the
		// enemy at 85 and the shooter at 100.
		for (int i = 0; i < 30; i++) {
			ProjectileSpawner.update();
		}
		assertEquals(85, enemy.stats[0]);
		assertEquals(100, shooter.stats[0]);
	}
}
