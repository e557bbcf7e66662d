/*
 * Holds a layered, animated sprite read from a stream and draws frames by composing cells taken
 * from several sprite sheets. Each layer has a base sheet id and alternate ids. drawWithState
 * picks one id per layer from a state array, has that sheet borrow geometry and a palette from the
 * base sheet, and stores the choice in currentIds for drawCells to use. Animation progress lives
 * in caller-owned arrays holding the frame index and the tick, advanced by advanceFrame.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import lt.melvinor.GRAS;

public final class TileLayer {
	/**
	 * Returned by getBox and shared by every instance, so each call of the same type overwrites
	 * the previous result; callers must copy values they keep.
	 */
	private static short[] scratchA = new short[4];

	private static short[] scratchB = new short[4];
	public short animCount;

	public byte[] frameCounts;
	private int[] cellRefs;
	public short[] baseIds;
	private short[][] seqIds;
	private short layerCount;
	private byte[] paletteIndex;

	private int[] cells;
	public short[] frameBase;

	private short[][] altIds;
	private short refCount;
	private byte[] cellCounts;

	public short[] frameData;
	private short groupCount;
	private byte[] animDelays;
	private short cellCount;
	private byte[] grasData;
	private short pairCount;

	private short[] currentIds;
	private short palette1Count;

	private short[] defaultState;
	private short palette2Count;
	private short[] cellStarts;
	private short grasCount;
	private short[] palette1;
	private short[] palette2;

	/**
	 * Sections are read in a fixed order. cellStarts and frameBase each hold one extra trailing
	 * entry, and both box tables hold four shorts per box.
	 */
	public static TileLayer read(DataInputStream stream) throws IOException {
		int i = 0;
		TileLayer layer = new TileLayer();
		layer.layerCount = stream.readShort();
		layer.baseIds = new short[layer.layerCount];
		layer.currentIds = new short[layer.layerCount];
		layer.seqIds = new short[layer.layerCount][];
		layer.altIds = new short[layer.layerCount][];
		for (int n = 0; n < layer.layerCount; n++) {
			layer.baseIds[n] = stream.readShort();
			layer.currentIds[n] = layer.baseIds[n];
		}
		for (int n = 0; n < layer.layerCount; n++) {
			short len = stream.readShort();
			layer.seqIds[n] = new short[len];
			for (int m = 0; m < len; m++) {
				layer.seqIds[n][m] = stream.readShort();
			}
		}
		for (int n = 0; n < layer.layerCount; n++) {
			byte len = stream.readByte();
			layer.altIds[n] = new short[len];
			for (int m = 0; m < len; m++) {
				layer.altIds[n][m] = stream.readShort();
			}
		}
		layer.refCount = stream.readShort();
		layer.cellRefs = new int[layer.refCount];
		for (int n = 0; n < layer.refCount; n++) {
			layer.cellRefs[n] = stream.readInt();
		}
		layer.groupCount = stream.readShort();
		layer.paletteIndex = new byte[layer.groupCount << 1];
		stream.readFully(layer.paletteIndex);
		layer.cellCounts = new byte[layer.groupCount];
		stream.readFully(layer.cellCounts);
		layer.cellStarts = new short[layer.groupCount + 1];
		for (int n = 0; n < layer.cellStarts.length; n++) {
			layer.cellStarts[n] = stream.readShort();
		}
		layer.cellCount = stream.readShort();
		layer.cells = new int[layer.cellCount];
		for (int n = 0; n < layer.cellCount; n++) {
			layer.cells[n] = stream.readInt();
		}
		layer.animCount = stream.readShort();
		layer.animDelays = new byte[layer.animCount];
		stream.readFully(layer.animDelays);
		layer.frameCounts = new byte[layer.animCount];
		stream.readFully(layer.frameCounts);
		layer.frameBase = new short[layer.animCount + 1];
		for (int n = 0; n < layer.frameBase.length; n++) {
			layer.frameBase[n] = stream.readShort();
		}
		layer.pairCount = stream.readShort();
		layer.frameData = new short[layer.pairCount << 1];
		for (int n = 0; n < layer.frameData.length; n++) {
			layer.frameData[n] = stream.readShort();
		}
		layer.palette1Count = stream.readShort();
		layer.palette2Count = stream.readShort();
		layer.palette1 = new short[layer.palette1Count << 2];
		layer.palette2 = new short[layer.palette2Count << 2];
		for (int n = 0; n < layer.palette1.length; n++) {
			layer.palette1[n] = stream.readShort();
		}
		for (; i < layer.palette2.length; i++) {
			layer.palette2[i] = stream.readShort();
		}
		layer.grasCount = stream.readShort();
		layer.grasData = new byte[layer.grasCount * 5];
		GRAS.read(stream, layer.grasData);
		// Creates the all-zero default state: every layer on its base sheet with palette 0.
		layer.copyState();
		return layer;
	}

	public final int frameValue(int anim, int frame) {
		// Each frame is two shorts at frameBase[anim] + 2*frame. This returns bits 8 to 11 of the
		// second one, e.g. 2560 gives 10.
		return (frameData[frameBase[anim] + ((frame << 1) + 1)] & 3840) >> 8;
	}

	public final void release() {
		cellRefs = null;
		paletteIndex = null;
		cellCounts = null;
		cells = null;
		animDelays = null;
		frameCounts = null;
		frameData = null;
		palette1 = null;
		palette2 = null;
		grasData = null;
	}

	public final void draw(Graphics graphics, int anim, int frame, int x, int y, boolean flip) {
		drawWithState(graphics, anim, frame, x, y, flip, defaultState);
	}

	public final void drawWithState(Graphics graphics, int anim, int frame, int x, int y, boolean flip, short[] state) {
		if (state == null) {
			state = defaultState;
		}
		for (int n = 0; n < layerCount; n++) {
			// The high byte picks the sheet: 0 means the base id and n means altIds[n-1 of this
			// layer]. The low byte is the palette handed to copyFrom.
			int sel = state[n] >> 8 & 255;
			int palette = state[n] & 255;
			short id;
			if (sel == 0) {
				id = baseIds[n];
			} else {
				short[] alts = altIds[n];
				sel--;
				id = alts[sel];
			}
			currentIds[n] = id;
			CGame.spriteSheets[this.currentIds[n]].copyFrom(CGame.spriteSheets[baseIds[n]], palette);
		}
		drawCells(graphics, anim, frame, x, y, flip);
	}

	public final void drawAnimated(Graphics graphics, int anim, short[] state, int x, int y, boolean flip) {
		// Layers always use defaultState here; the state argument only carries the frame index and
		// tick.
		drawWithState(graphics, anim, state[0], x, y, flip, defaultState);
		advanceFrame((short) anim, state);
	}

	public final void advanceFrame(short anim, short[] state) {
		state[1]++;
		// A frame lasts the number of calls stored in bits 10 to 14 of its first short. With
		// duration 3 the tick goes 1, 2, 3, then resets and the frame advances, wrapping to 0
		// after frameCounts[anim] frames. Duration 0 advances on every call.
		if (state[1] >= (frameData[frameBase[anim] + (state[0] << 1)] >> 10 & 31)) {
			state[1] = 0;
			state[0]++;
			if (state[0] >= frameCounts[anim]) {
				state[0] = 0;
			}
		}
	}

	public final void markUsed(long[] bits) {
		for (int i = 0; i < baseIds.length; i++) {
			// Sets one bit per sheet id in 64-bit words; for example, id 130 sets bit 2 of
			// bits[2]. The array must reach the highest id.
			bits[baseIds[i] / 64] |= 1L << baseIds[i] % 64;
			for (int j = 0; j < altIds[i].length; j++) {
				bits[altIds[i][j] / 64] |= 1L << altIds[i][j] % 64;
			}
		}
	}

	public final short[] copyState() {
		if (defaultState == null) {
			defaultState = new short[layerCount];
		}
		// A fresh copy lets callers change their own state without touching the default.
		short[] copy = new short[layerCount];
		System.arraycopy(defaultState, 0, copy, 0, layerCount);
		return copy;
	}

	public final short[] getBox(byte type, int anim, int frame) {
		// The low 10 bits pick the cell group. Its two paletteIndex bytes index palette1 and
		// palette2 in steps of four shorts.
		int idx = frameData[frameBase[anim] + (frame << 1)] & 1023;
		short[] result;
		switch (type) {
			case 1: {
				int off = (paletteIndex[idx << 1] & 255) << 2;
				System.arraycopy(palette1, off, TileLayer.scratchB, 0, 4);
				result = TileLayer.scratchB;
				break;
			}
			case 2: {
				int off = (paletteIndex[(idx << 1) + 1] & 255) << 2;
				System.arraycopy(palette2, off, scratchA, 0, 4);
				result = scratchA;
				break;
			}
			default:
				result = null;
		}
		return result;
	}

	public final void drawCells(Graphics graphics, int anim, int frame, int x, int y, boolean flip) {
		// For example, a first short of 3077 selects group 5 (3077 & 1023) with duration 3 (3077
		// >> 10).
		int cell = frameData[frameBase[anim] + (frame << 1)] & 1023;
		for (int c = 0; c < cellCounts[cell]; c++) {
			int cellIdx = cellStarts[cell] + c;
			// Each cell packs the transform in bits 28 to 30, the cell ref in bits 18 to 27, the x
			// offset in bits 9 to 17 and the y offset in bits 0 to 8.
			int refIdx = cells[cellIdx] >> 18 & 1023;
			int dx = cells[cellIdx] >> 9 & 511;
			int dy = cells[cellIdx] & 511;
			int xform = cells[cellIdx] >> 28 & 7;
			// offsets are stored as signed 9-bit values
			if ((dx & 256) != 0) {
				// Sign extension, e.g. 496 becomes -16.
				dx |= -512;
			}
			int signedDy = (dy & 256) != 0 ? dy | -512 : dy;
			// A cell ref packs the base sheet id in its high 16 bits and the frame number in its
			// low 16 bits.
			int baseId = 65535 & cellRefs[refIdx] >> 16;
			int frameNo = 65535 & cellRefs[refIdx];
			int slot;
			// Finds the layer owning that base id so the sheet currently selected for it is drawn;
			// the id must be one of baseIds.
			for (slot = 0; slot < layerCount && baseIds[slot] != baseId; slot++) {
			}
			SpriteSheet sheet = CGame.spriteSheets[currentIds[slot]];
			if (sheet != null) {
				if (flip) {
					// Mirroring swaps each transform code for its flipped counterpart; codes 6 and
					// 7 stay unchanged.
					if (xform == 0) {
						xform = 4;
					} else if (xform == 4) {
						xform = 0;
					} else if (xform == 2) {
						xform = 5;
					} else if (xform == 5) {
						xform = 2;
					} else if (xform == 1) {
						xform = 6;
					} else if (xform == 3) {
						xform = 7;
					}
					// The offset is mirrored around x. A cell at dx 10 with width 24 moves to -34,
					// covering -34..-10 instead of 10..34. For codes 6 and 7 the drawn width is
					// the frame's height.
					if (xform != 6 && xform != 7) {
						dx = -dx - sheet.getWidth(frameNo);
					} else {
						dx = -dx - sheet.getHeight(frameNo);
					}
				}
				sheet.draw(graphics, frameNo, dx + x, y + signedDy, 20, xform);
			}
		}
	}
}
