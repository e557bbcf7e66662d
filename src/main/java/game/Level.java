package game;

/**
 * The map of the current level: a grid of cells of tileSize pixels in three layers (0 look, 1 blocked, 2 occupied),
 * addressed by pixel coordinates.
 */
public final class Level {
	public static int mapWidth;
	public static int mapHeight;
	public static int tileSize = 16;
	/** How far below a wave spawner its units appear at the least. */
	public static int floorOffset;
	private static int cols;
	private static int rows;
	private static byte[][] layers = new byte[3][0];

	public static void init(int cols, int rows, int tileSize) {
		Level.cols = cols;
		Level.rows = rows;
		Level.tileSize = tileSize;
		mapWidth = cols * tileSize;
		mapHeight = rows * tileSize;
		layers = new byte[3][cols * rows];
	}

	/** Index of the cell holding x, y, or -1 outside the map. */
	static int cell(int x, int y) {
		return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight ? -1 : y / tileSize * cols + x / tileSize;
	}

	public static byte getCell(byte layer, int x, int y) {
		int i = cell(x, y);
		return i < 0 ? 0 : layers[layer][i];
	}

	public static void setCell(byte layer, int x, int y, byte value) {
		int i = cell(x, y);
		if (i >= 0) {
			layers[layer][i] = value;
		}
	}

	/** Outside the map, a blocked cell or an occupied one. */
	public static boolean isBlocked(int x, int y) {
		int i = cell(x, y);
		return i < 0 || layers[1][i] != 0 || layers[2][i] != 0;
	}

	/** Ids of the actors standing in the cell of x, y, or null if none. */
	public static short[] getEntitiesAt(int x, int y) {
		int i = cell(x, y);
		short[] ids = new short[CGame.actors.length];
		int n = 0;
		for (int k = 0; i >= 0 && k < CGame.actors.length; k++) {
			Actor a = CGame.actors[k];
			if (a != null && cell(a.attributes[Actor.ATTR_X], a.attributes[Actor.ATTR_Y]) == i) {
				ids[n++] = a.attributes[Actor.ATTR_ID];
			}
		}
		if (n == 0) {
			return null;
		}
		short[] result = new short[n];
		System.arraycopy(ids, 0, result, 0, n);
		return result;
	}
}
