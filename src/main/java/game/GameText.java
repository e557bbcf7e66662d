/*
 * Holds only constant strings; callers index both arrays directly, so an index past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package game;

/** Names of the five tanks (CombatUnit.statTable rows) and the briefings of the 15 levels. */
public final class GameText {
	/**
	 * Order matters: entry k names the tank in row k of CombatUnit.statTable, so reordering
	 * renames units.
	 */
	public static final String[] tankNames = { "Scout", "Panther", "Tiger", "Katyusha", "Mammoth" };

	/**
	 * The first entry is the training briefing that explains the keys; the array holds fifteen
	 * strings, indices 0 to 14.
	 */
	public static final String[] levelDescriptions = {
			"Training ground. Drive with the pad or 2 4 6 8, fire with 5. Destroy the targets.",
			"The border post is under attack. Hold it until help comes.",
			"Clear the road through the forest for our supply trucks.",
			"Take the bridge before the enemy blows it up.",
			"Enemy armour gathers in the valley. Break it before it moves.",
			"Free the prisoners held in the old factory.",
			"Capture the enemy checkpoint and hold the crossroads.",
			"The airfield must fall. Destroy the anti-aircraft guns first.",
			"Night raid: strike the fuel depot and get out.",
			"Waves of tanks come down the hills. Survive them all.",
			"Escort the convoy through the burning town.",
			"Storm the coastal fortress and silence its turrets.",
			"The enemy general flees. Cut off his escape.",
			"Break through the last defence line before the capital.",
			"The final battle. Take the capital and end the war." };
}
