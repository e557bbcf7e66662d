package game;

import java.io.DataInputStream;

public final class FontLoader {
	private static String path = "/bin/font.bin";
	private static byte cellSize;
	private static byte[] bitmap;
	private static short[] widths;

	static {
		short[] empty = new short[0];
	}

	public static void load() {
		int row = 0;
		DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(path));
		try {
			cellSize = stream.readByte();
			short readShort = stream.readShort();
			widths = new short[readShort];
			for (int index = 0; index < readShort; index++) {
				widths[index] = stream.readShort();
			}
			bitmap = new byte[cellSize * ((cellSize - 1 >> 3) + 1) * readShort];
			for (; row < readShort; row++) {
				stream.readFully(bitmap, row * (bitmap.length / readShort), bitmap.length / readShort);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
