/* Stand-in for the J2ME host's javax.microedition.lcdui.Font: an Android Paint of the matching size and style. */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height, baseline;
	private static Font defaultFont;

	private Font(int face, int style, int size) {
		// MIDP sizes: 8 small, 0 medium, 16 large; faces: 32 monospace, 64 proportional, 0 system
		paint.setTextSize(size == 8 ? 12 : size == 16 ? 16 : 14);
		// Underline (style bit 4) is dropped here, and an unknown face, style or size falls back
		// quietly, where MIDP throws IllegalArgumentException.
		paint.setTypeface(Typeface.create(face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT, style & 3));
		paint.setFakeBoldText((style & 1) != 0);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int ascent = fm == null || fm.ascent == 0 ? (int) paint.getTextSize() : -fm.ascent;
		int descent = fm == null || fm.descent == 0 ? (int) paint.getTextSize() / 4 : fm.descent;
		height = ascent + descent;
		baseline = ascent;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) defaultFont = new Font(0, 0, 0);
		return defaultFont;
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return baseline;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}
}
