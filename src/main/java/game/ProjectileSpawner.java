package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shots in flight. A shot flies from where it was fired to its target point and there hits the first active actor of
 * the other side standing in that cell (the player first), through the actor's own takeHit (kind 1, the shot's damage). Side 21 is
 * fired by the alerted side, 25 by the engaged side (and the player), 29 by neither.
 */
public final class ProjectileSpawner {
	private static final int SPEED = 10;
	private static final Vector shots = new Vector();
	private final int fromX, fromY, targetX, targetY, side, damage;
	private final Actor owner;
	private int x, y;

	private ProjectileSpawner(int x, int y, int tx, int ty, int side, int damage, Actor owner) {
		this.fromX = this.x = x;
		this.fromY = this.y = y;
		this.targetX = tx;
		this.targetY = ty;
		this.side = side;
		this.damage = damage;
		this.owner = owner;
	}

	/** weapon is the firing actor's shot type; every shot is drawn alike. */
	public static void spawn(int x, int y, int weapon, int tx, int ty, int side, int damage, Actor owner) {
		shots.addElement(new ProjectileSpawner(x, y, tx, ty, side, damage, owner));
	}

	public static void clear() {
		shots.removeAllElements();
	}

	/** Moves every shot one tick; a shot that reaches its target point hits there and is gone. */
	public static void update() {
		for (int i = shots.size(); --i >= 0;) {
			ProjectileSpawner shot = (ProjectileSpawner) shots.elementAt(i);
			if (shot.step()) {
				shots.removeElementAt(i);
				shot.hit();
			}
		}
	}

	private boolean step() {
		int dx = targetX - x, dy = targetY - y;
		int dist = MathUtil.sqrt(dx * dx + dy * dy);
		if (dist <= SPEED) {
			x = targetX;
			y = targetY;
			return true;
		}
		x += dx * SPEED / dist;
		y += dy * SPEED / dist;
		return false;
	}

	private boolean isFoe(Actor a) {
		boolean hero = a == CGame.player || a.isEngaged();
		return side == 25 ? a.isAlerted() : side == 21 ? hero : hero || a.isAlerted();
	}

	private void hit() {
		Actor p = CGame.player;
		if (p != null && p != owner && p.isActive() && isFoe(p) && Level.cell(p.attributes[Actor.ATTR_X], p.attributes[Actor.ATTR_Y]) == Level.cell(targetX, targetY)) {
			p.takeHit(fromX, fromY, 1, damage);
			return;
		}
		short[] ids = Level.getEntitiesAt(targetX, targetY);
		for (int i = 0; ids != null && i < ids.length; i++) {
			Actor a = CGame.findActor(ids[i]);
			if (a != null && a != owner && a.isActive() && isFoe(a)) {
				a.takeHit(fromX, fromY, 1, damage);
				return;
			}
		}
	}

	public static void paint(Graphics g) {
		g.setColor(0xFFFF40);
		for (int i = 0; i < shots.size(); i++) {
			ProjectileSpawner shot = (ProjectileSpawner) shots.elementAt(i);
			g.fillRect(shot.x - CGame.cameraX - 1, shot.y - CGame.cameraY - 1, 3, 3);
		}
	}
}
