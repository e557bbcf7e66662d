/*
 * Lets the player set a respawn point. On each update, a checkpoint that is in animation frame 0
 * and is not already current becomes CGame.activeCheckpoint. This happens once its active field is
 * set or the player stands in its hit box, and it records the respawn index and clears pending
 * input.
 */
package game;

public final class Checkpoint extends Actor {
	public boolean active = false;

	@Override
	public final void init() {
	}

	@Override
	public final boolean updateState() {
		boolean result;
		// In frame 1, a successful register() makes the update report false; every other path
		// reports true.
		if (attributes[ATTR_ANIM_FRAME] == 1 && register()) {
			result = false;
		} else {
			if (attributes[ATTR_ANIM_FRAME] == 0 && CGame.activeCheckpoint != this) {
				Actor player = CGame.player;
				short[] box = getHitBox();
				if (active || MathUtil.inRect(player.attributes[ATTR_X], player.attributes[ATTR_Y], box[0], box[1], box[2], box[3])) {
					// The checkpoint being replaced loses its script index, and this one gets flag
					// 1024.
					if (CGame.activeCheckpoint != null && CGame.activeCheckpoint != this) {
						CGame.activeCheckpoint.scriptIndex = -1;
						setFlags(1024);
					}
					CGame.respawnIndex = CGame.findActorIndex(attributes[ATTR_ID]);
					CGame.activeCheckpoint = this;
					CGame.respawnStep = -1;
					for (int i = 0; i <= 0; i++) {
						if (CGame.heroes[0].hasStatusFlag(8)) {
							CGame.heroes[0].setState((short) 0);
						}
					}
					Keys.reset();
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public final void onStateChanged() {
	}
}
