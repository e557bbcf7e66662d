package game;

/** Notices on the HUD that TankLevelScreen.paintHud draws. */
public final class Hud {
	/** The special ('*') has started: its HUD notice (frame 18 of the HUD table) shows. */
	public static void showTimeout() {
		CGame.showHudIcon18 = true;
	}
}
