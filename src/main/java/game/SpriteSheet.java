/*
 * Reads a sprite sheet from a stream and draws single frames of it through CGame.drawRegion. Frame
 * sizes and source positions are interleaved pairs, so frame f uses indices 2f and 2f+1. A sheet
 * either carries these pairs itself or borrows them from another sheet via copyFrom. Paletted
 * sheets keep the PNG bytes and a palette table, and setPalette decodes and caches one Image per
 * palette on demand.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	/**
	 * CRC lookup table, built on the first palette patch and shared by every sheet.
	 */
	private static int[] crcTable;
	private short[] frameSizes;

	private Image[] frameImages;

	private short[] framePositions;
	private short frameCount;
	private short paletteSize;
	private byte paletteCount;
	private int currentPalette;
	private boolean shared;
	private Image image;
	private byte[] paletteBytes;
	private byte[] pngData;
	private Image[] paletteImages;

	static {
		System.out.println(">>ContractionMLG format is 'draw_png'.");
	}

	public static SpriteSheet read(DataInputStream stream) {
		try {
			SpriteSheet sheet = new SpriteSheet();
			// A zero byte means frame geometry follows inline. Any other value leaves frameSizes
			// and framePositions null until copyFrom fills them.
			sheet.shared = stream.readByte() == 0;
			sheet.frameCount = stream.readShort();
			if (sheet.shared) {
				sheet.frameSizes = new short[sheet.frameCount << 1];
				for (int i = 0; i < sheet.frameCount; i++) {
					sheet.frameSizes[i << 1] = stream.readShort();
					sheet.frameSizes[(i << 1) + 1] = stream.readShort();
				}
				sheet.framePositions = new short[sheet.frameCount << 1];
				for (int i = 0; i < sheet.frameCount; i++) {
					sheet.framePositions[i << 1] = stream.readShort();
					sheet.framePositions[(i << 1) + 1] = stream.readShort();
				}
			}
			sheet.paletteCount = stream.readByte();
			sheet.paletteImages = new Image[sheet.paletteCount];
			sheet.paletteSize = stream.readShort();
			if (sheet.paletteSize > 0) {
				// Palettes are stored back to back, paletteSize bytes each, so palette p starts at
				// p * paletteSize.
				sheet.paletteBytes = new byte[sheet.paletteCount * sheet.paletteSize];
				stream.readFully(sheet.paletteBytes);
				sheet.pngData = new byte[stream.readInt()];
				stream.readFully(sheet.pngData);
				sheet.frameImages = new Image[sheet.frameCount * sheet.paletteCount];
				// Setting currentPalette to -1 makes setPalette(0) treat palette 0 as new and
				// decode it.
				sheet.currentPalette = -1;
				sheet.setPalette(0);
			} else {
				byte[] bytes = new byte[stream.readInt()];
				stream.readFully(bytes);
				sheet.image = Image.createImage(bytes, 0, bytes.length);
			}
			return sheet;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private void setPalette(int palette) {
		int i = 0;
		// Does nothing for unpaletted sheets or when the palette is already selected. An index
		// outside 0..paletteCount-1 throws.
		if (paletteSize > 0 && palette != currentPalette) {
			if (palette < 0 || palette >= paletteCount) {
				throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
			}
			if (palette != currentPalette) {
				currentPalette = palette;
				image = null;
				if (paletteImages[currentPalette] == null) {
					// The PNG bytes are patched in place, so the buffer holds whichever palette
					// was decoded last.
					patchPalette(pngData, paletteBytes, currentPalette, paletteSize);
					image = paletteImages[currentPalette] = Image.createImage(pngData, 0, pngData.length);
					// Once every palette has a cached Image, the raw palette and PNG bytes are
					// dropped, and later calls only switch between cached images.
					for (; i < paletteCount; i++) {
						if (paletteImages[i] == null) {
							return;
						}
					}
					paletteBytes = null;
					pngData = null;
					return;
				}
				image = paletteImages[currentPalette];
			}
		}
	}

	// Overwrites the PNG's PLTE chunk with the selected palette and recomputes the chunk CRC.
	private static void patchPalette(byte[] png, byte[] palette, int index, int size) {
		// The chunk walk starts after the 8-byte PNG signature. Each chunk is a 4-byte length, a
		// 4-byte type, the data and a 4-byte CRC; the CRC covers type and data.
		int pos = 8;
		while (true) {
			int len = ((png[pos] & 0xff) << 24) + ((png[pos + 1] & 0xff) << 16) + ((png[pos + 2] & 0xff) << 8) + (png[pos + 3] & 0xff);
			if (png[pos + 4] == 80 && png[pos + 5] == 76 && png[pos + 6] == 84 && png[pos + 7] == 69) {
				// The chunk's own length, not paletteSize, decides how many bytes are copied.
				System.arraycopy(palette, index * size, png, pos + 4 + 4, len);
				int start = pos + 4;
				int crcPos = len + 4 + start;
				if (crcTable == null) {
					crcTable = new int[256];
					for (int n = 0; n < 256; n++) {
						int c = n;
						for (int k = 0; k < 8; k++) {
							if ((c & 1) == 1) {
								c = c >>> 1 ^ -306674912;
							} else {
								c >>>= 1;
							}
						}
						crcTable[n] = c;
					}
				}
				int crc = -1;
				for (; start < crcPos; start++) {
					crc = crc >>> 8 ^ crcTable[(png[start] ^ crc) & 255];
				}
				int checksum = ~crc;
				png[crcPos] = (byte) ((~16777215 & checksum) >> 24);
				png[crcPos + 1] = (byte) ((16711680 & checksum) >> 16);
				png[crcPos + 2] = (byte) ((65280 & checksum) >> 8);
				png[crcPos + 3] = (byte) (checksum & 255);
				return;
			}
			// Moves past the length, type and CRC fields (12 bytes) plus the data. For example, a
			// 13-byte chunk at 8 moves pos to 33.
			len += 8;
			pos += len + 4;
		}
	}

	public final int getWidth(int frame) {
		if (frame << 1 > frameSizes.length) {
			System.out.println("");
		}
		return frameSizes[frame << 1];
	}

	public final void release() {
		frameSizes = null;
		framePositions = null;
		paletteBytes = null;
		pngData = null;
		paletteImages = null;
		frameImages = null;
		paletteBytes = null;
		pngData = null;
		image = null;
		frameImages = null;
	}

	public final void copyFrom(SpriteSheet other, int palette) {
		if (!shared) {
			frameSizes = other.frameSizes;
			framePositions = other.framePositions;
			setPalette(palette);
		}
	}

	/**
	 * With image set, the frame is cut from it at its stored source position. Otherwise a
	 * per-frame image, indexed by palette and then frame, is drawn whole.
	 */
	public final void draw(Graphics graphics, int frame, int x, int y, int anchor, int transform) {
		short width = frameSizes[frame << 1];
		short height = frameSizes[(frame << 1) + 1];
		if (image == null) {
			CGame.drawRegion(graphics, frameImages[frameCount * currentPalette + frame], 0, 0, width, height, x, y, 20, transform);
		} else {
			short sx = framePositions[frame << 1];
			short sy = framePositions[(frame << 1) + 1];
			CGame.drawRegion(graphics, image, sx, sy, width, height, x, y, 20, transform);
		}
	}

	public final int getHeight(int frame) {
		return frameSizes[(frame << 1) + 1];
	}

	/**
	 * Throws any Throwable unchecked: the cast to T lets checked stream exceptions leave read
	 * without a throws clause. The return type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
