/* Stand-in for the J2ME host's javax.microedition.lcdui.Canvas: a 400x240 screen that paints into a Bitmap the host activity shows. */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

public abstract class Canvas extends Displayable {
	private Bitmap frame;
	private boolean pending;
	/** Not MIDP: the host activity's hook, run on repaint() so it shows the next frame. */
	public Runnable host;

	protected Canvas() {
	}

	public int getWidth() {
		return 400;
	}

	public int getHeight() {
		return 240;
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	public final void repaint() {
		pending = true;
		Runnable h = host;
		if (h != null) h.run();
	}

	/** Paints now if a repaint is pending. */
	public final void serviceRepaints() {
		synchronized (this) {
			if (!pending) return;
			pending = false;
			if (frame == null) frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			paint(new Graphics(new android.graphics.Canvas(frame), getWidth(), getHeight()));
		}
	}

	/** Not MIDP: the last painted frame, for the host to show. */
	public final synchronized Bitmap getFrame() {
		return frame;
	}

	/** Not MIDP: the host hands on key events (J2ME key codes). */
	public final void hostKey(boolean down, int keyCode) {
		if (down) keyPressed(keyCode);
		else keyReleased(keyCode);
	}

	/** Not MIDP: the host hands on pointer presses in 400x240 coordinates. */
	public final void hostPointer(int x, int y) {
		pointerPressed(x, y);
	}
}
