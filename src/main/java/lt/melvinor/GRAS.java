/*
 * Static helpers that draw an image rotated about a centre point, open a named resource as a
 * stream, and fill a byte array from a data stream, returning null or partial data instead of
 * throwing I/O errors.
 */
package lt.melvinor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.letang.framework.core.l_2;
import com.letang.framework.plugin.a.a.n_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GRAS {

	public static void Rotation(Graphics graphics, Image image, int x, int y,
			int rotation) {
		Matrix matrix = new Matrix();
		// The angle is negated because Android's postRotate turns clockwise, so positive rotation
		// turns counterclockwise.
		matrix.postRotate(-rotation);
		// The image must be an n_2, or the cast throws ClassCastException.
		Bitmap bitmap = ((n_2) image).a();
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
				.getWidth(), bitmap.getHeight(), matrix, true);
		// Subtracting half the rotated size centres the result on (x, y); a 100x50 bitmap turned
		// 90 degrees becomes 50x100.
		graphics.drawImage(rotatedBitmap, x - rotatedBitmap.getWidth() / 2, y
				- rotatedBitmap.getHeight() / 2);

	}

	public static InputStream getResourceAsStream(String res) {
		InputStream is = null;
		try {
			is = l_2.a.c(res);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Null when the lookup threw IOException.
		return is;
	}
	
	public static void read(DataInputStream is, byte[] bs) {
	      try {
	    	// On end of stream or error the exception is dropped, leaving bs partly filled.
	    	is.readFully(bs);
	      } catch (IOException e) {}
	}

}
