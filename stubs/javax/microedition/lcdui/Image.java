/* Stand-in for the J2ME host's javax.microedition.lcdui.Image: an Android Bitmap (the images it makes are the host's n_2). */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.letang.framework.plugin.a.a.n_2;

public class Image {
	protected Bitmap bitmap;

	protected Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) throw new IllegalArgumentException("not an image");
		return new n_2(b);
	}

	/** A mutable image, white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new n_2(b);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] px = rgb;
		if (!processAlpha) {
			px = new int[width * height];
			for (int i = 0; i < px.length; i++) px[i] = rgb[i] | 0xFF000000;
		}
		return new n_2(Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888));
	}

	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
	}
}
