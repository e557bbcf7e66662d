package game;

/** Player settings. */
public final class Settings {
	/** Health bars over marked actors. */
	public static boolean showHealthBars = true;
}
