/*
 * Loads a bitmap font from a bundled resource into static fields, in this order: cell size, glyph
 * count, per-glyph widths, then packed glyph bitmaps. A read failure is printed and may leave the
 * fields partly filled.
 */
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
			short glyphCount = stream.readShort();
			widths = new short[glyphCount];
			for (int index = 0; index < glyphCount; index++) {
				widths[index] = stream.readShort();
			}
			// Each glyph takes cellSize rows of whole bytes. For example, cellSize 12 gives
			// (11>>3)+1 = 2 bytes per row and 24 bytes per glyph.
			bitmap = new byte[cellSize * ((cellSize - 1 >> 3) + 1) * glyphCount];
			for (; row < glyphCount; row++) {
				stream.readFully(bitmap, row * (bitmap.length / glyphCount), bitmap.length / glyphCount);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
