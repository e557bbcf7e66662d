/*
 * Drifts across the map and releases waves of actors and projectiles. updateState checks the
 * trigger mode in stats[7] and switches to state 1 when it fires, then runs onMove in state 1 or
 * onHit in state 4. onMove moves by the velocity set in init and drops one wave once enough
 * movement has built up. When the spawner leaves the active area or map, it is either removed, if
 * stats[12] has reached 0, or reset to state 0 near its start.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WaveSpawner extends Actor {
	private int counter;
	private boolean done;
	private int spawnTimer;

	@Override
	public final Actor findNearest() {
		return CGame.player;
	}

	@Override
	public final void init() {
		// stats are copied from attributes 17 to 30. Modes 1 and 3 force the remaining-wave count
		// stats[12] to 1.
		stats = new short[21];
		stats[CSTAT_MAX_HEALTH] = stats[CSTAT_HEALTH] = attributes[17];
		stats[2] = attributes[18];
		stats[3] = -1;
		stats[4] = -1;
		stats[7] = attributes[19];
		stats[8] = attributes[20];
		stats[9] = attributes[21];
		stats[10] = attributes[22];
		stats[11] = attributes[23];
		stats[12] = attributes[24];
		stats[13] = attributes[25];
		stats[14] = attributes[26];
		stats[15] = attributes[27];
		stats[16] = attributes[28];
		stats[17] = attributes[29];
		stats[18] = attributes[30];
		if (stats[7] == 1 || stats[7] == 3) {
			stats[12] = 1;
		}
		// Per-update velocity comes from speed stats[2] and the facing attribute.
		stats[19] = (short) MathUtil.velocityX(stats[2], attributes[ATTR_FACING]);
		stats[20] = (short) MathUtil.velocityY(stats[2], attributes[ATTR_FACING]);
		setState((short) 0);
		attributes[ATTR_TIMER] = 100;
	}

	@Override
	public final void paintActor(Graphics graphics, int x, int y) {
		// In state 0 the spawner is drawn only while a respawn runs and both the respawn index and
		// the script index are set.
		if (attributes[ATTR_STATE] != 0 || CGame.respawnStep >= 0 && CGame.respawnIndex >= 0 && scriptIndex >= 0) {
			super.paintActor(graphics, x, y);
		}
	}

	@Override
	public final void setState(short state) {
		super.setState(state);
		if (state == 1) {
			setFlags(16);
		} else if (state == 4) {
			CGame.removeActor(this);
		}
	}

	@Override
	public final boolean updateState() {
		switch (stats[7]) {
			case 0:
				counter++;
				// Mode 0 makes each wave wait longer by stats[10]. A negative sum is clamped to 1,
				// e.g. interval 30 with step -40 becomes 1.
				if (!done && counter >= stats[9]) {
					counter = 0;
					stats[9] += stats[10];
					if (stats[9] < 0) {
						stats[9] = 1;
					}
					setState((short) 1);
				}
				break;
			case 1:
				if (!done) {
					short[] box = getHitBox();
					// Mode 1 fires while the player stands inside the hit box.
					if (MathUtil.inRect(CGame.player.attributes[ATTR_X], CGame.player.attributes[ATTR_Y], box[0], box[1], box[2], box[3])) {
						setState((short) 1);
					}
				}
				break;
			case 2:
				// Because of the post-increment, an interval of 5 fires on every sixth call.
				if (!done && counter++ >= stats[9]) {
					counter = 0;
					setState((short) 1);
				}
				break;
			case 3: {
				Actor actor = CGame.findActor(stats[11]);
				// Mode 3 fires once the actor with id stats[11] carries status flag 1024.
				if (actor != null && !done && actor.hasStatusFlag(1024)) {
					setState((short) 1);
				}
				break;
			}
			default:
				break;
		}
		switch (attributes[ATTR_STATE]) {
			case 1:
				onMove();
				break;
			case 4:
				onHit();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public final boolean takeHit(int sourceX, int sourceY, int kind, int amount) {
		return false;
	}

	@Override
	public final void onStateChanged() {
	}

	@Override
	public final void onIdle() {
	}

	@Override
	public final void onMove() {
		setPosition((short) (attributes[ATTR_X] + stats[19]), (short) (attributes[ATTR_Y] + stats[20]));
		if (!done) {
			// Movement adds the speed to spawnTimer, so a wave drops after about stats[14] /
			// stats[2] updates. done then blocks further waves until the spawner resets.
			spawnTimer += stats[2];
			if (spawnTimer >= stats[14]) {
				if (stats[15] != -1 || stats[16] != -1) {
					short[] box = getCollisionBox();
					Vector vector = new Vector();
					// One or two template indices are stored as strings, and one is picked at
					// random for each spawned actor.
					if (stats[15] != -1) {
						vector.addElement(String.valueOf(stats[15]));
					}
					if (stats[16] != -1) {
						vector.addElement(String.valueOf(stats[16]));
					}
					// Spawns stats[13] actors; a count of zero or less spawns none.
					int i = stats[13];
					while (true) {
						i--;
						if (i < 0) {
							break;
						}
						int templateIndex = Integer.parseInt((String) vector.elementAt(MathUtil.random(vector.size())));
						Actor actor = CGame.createActor(CGame.actorTemplates[templateIndex]);
						if (actor != null) {
							actor.setFlags(16);
							actor.setFlags(8);
							actor.setState((short) 7);
							int x = MathUtil.random(box[2] - box[0]) + box[0];
							int y = box[1] + MathUtil.random(box[3] - box[1]);
							int over = attributes[ATTR_Y] + Level.floorOffset - y;
							// Spawn points at or above floorOffset below the spawner are pushed
							// just under that line. For example, spawner y 100 with offset 20
							// moves y 110 to 121.
							if (over >= 0) {
								y += over + 1;
							}
							actor.setPosition((short) x, (short) y);
							if (actor instanceof EnemyActor) {
								((EnemyActor) actor).setWalkLimit(stats[8]);
							}
							actor.clearFlags(32);
							actor.clearFlags(64);
							actor.clearFlags(128);
							actor.clearFlags(256);
							// The new actor takes on the spawner's engaged or alerted state.
							if (isEngaged()) {
								actor.setFlags(32);
							} else if (isAlerted()) {
								actor.setFlags(128);
							}
							CGame.addActor(actor);
						}
					}
				}
				if (stats[17] != -1) {
					short[] box = getCollisionBox();
					int i = stats[13];
					while (true) {
						i--;
						if (i < 0) {
							break;
						}
						int x = box[0] + MathUtil.random(box[2] - box[0]);
						int y = box[1] + MathUtil.random(box[3] - box[1]);
						// Each projectile aims stats[8] straight below its spawn point; its mode
						// is 21 when alerted, 25 when engaged, otherwise 29.
						ProjectileSpawner.spawn(x, y, stats[17], x, y + stats[8], isAlerted() ? 21 : isEngaged() ? 25 : 29, stats[18], this);
					}
				}
				spawnTimer = 0;
				// One wave is spent; at 0 the spawner is removed the next time it leaves the area.
				stats[12]--;
				done = true;
			}
		}
		if (!MathUtil.inRect(attributes[ATTR_X], attributes[ATTR_Y], CGame.activeArea[0], CGame.activeArea[1], CGame.activeArea[2], CGame.activeArea[3]) || attributes[ATTR_X] < 0 || attributes[ATTR_X] > Level.mapWidth || attributes[ATTR_Y] < 0 || attributes[ATTR_Y] > Level.mapHeight) {
			if (stats[12] == 0) {
				setState((short) 4);
			} else {
				// If the start point lies in the 400 by 240 view from the camera origin, the
				// spawner returns there. Otherwise it is placed at camera minus start, with
				// negative parts replaced by 1.
				if (MathUtil.inRect(startX, startY, CGame.cameraX, CGame.cameraY, CGame.cameraX + 400, CGame.cameraY + 240)) {
					setPosition(startX, startY);
				} else {
					short dx = (short) (CGame.cameraX - startX);
					short dy = (short) (CGame.cameraY - startY);
					setPosition(dx < 0 ? (short) 1 : dx, dy < 0 ? (short) 1 : dy);
				}
				clearFlags(16);
				done = false;
				setState((short) 0);
			}
		}
	}

	@Override
	public final void onHit() {
		// Runs on updates in state 4, after setState(4) has already removed the spawner from the
		// game.
		markDead();
		clearFlags(16);
		clearFlags(8);
	}

}
