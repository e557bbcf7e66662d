/* Stand-in for the J2ME host's javax.microedition.lcdui.Graphics: draws for real on an android.graphics.Canvas. */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final int width, height;
	private final int base;
	private Font font = Font.getDefaultFont();

	public Graphics(Canvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		base = canvas.save();
		paint.setColor(0xFF000000);
	}

	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public Font getFont() {
		return font;
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(base);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
	}

	/** MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise. */
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, false, paint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		Paint p = font.paint;
		p.setColor(paint.getColor());
		// Anchors are not checked: HCENTER|RIGHT simply takes HCENTER, and VCENTER is drawn as
		// TOP, where MIDP throws IllegalArgumentException for both.
		if ((anchor & HCENTER) != 0) x -= font.stringWidth(s) / 2;
		else if ((anchor & RIGHT) != 0) x -= font.stringWidth(s);
		if ((anchor & BOTTOM) != 0) y -= font.getHeight() - font.getBaselinePosition();
		else if ((anchor & BASELINE) == 0) y += font.getBaselinePosition();
		canvas.drawText(s, x, y, p);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap b = img.bitmap;
		canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), null);
	}

	/** Not MIDP: the host's own call that draws an Android bitmap with its top left at x, y. */
	public void drawImage(Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	/** transform: the MIDP Sprite.TRANS_* numbers (0 none, 1 mirror rot180, 2 mirror, 3 rot180, 4 mirror rot270, 5 rot90, 6 rot270, 7 mirror rot90). */
	public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		boolean turned = transform >= 4;
		int dw = turned ? h : w, dh = turned ? w : h;
		float[][] m = { { 1, 0, 0, 0, 1, 0 }, { 1, 0, 0, 0, -1, h }, { -1, 0, w, 0, 1, 0 }, { -1, 0, w, 0, -1, h },
				{ 0, 1, 0, 1, 0, 0 }, { 0, -1, h, 1, 0, 0 }, { 0, 1, 0, -1, 0, w }, { 0, -1, h, -1, 0, w } };
		// A transform above 7 wraps through the mask, and the region is not checked against the
		// source image, where MIDP throws IllegalArgumentException for both.
		float[] t = m[transform & 7];
		x = anchorX(x, dw, anchor);
		y = anchorY(y, dh, anchor);
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { t[0], t[1], t[2], t[3], t[4], t[5], 0, 0, 1 });
		matrix.preTranslate(-sx, -sy);
		matrix.postTranslate(x, y);
		canvas.save();
		canvas.clipRect(x, y, x + dw, y + dh);
		canvas.drawBitmap(src.bitmap, matrix, null);
		canvas.restore();
	}

	private static int anchorX(int x, int w, int anchor) {
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
