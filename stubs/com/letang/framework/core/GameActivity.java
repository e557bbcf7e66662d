/* Stand-in for the J2ME host's activity: creates the MIDlet named by the "MIDlet" meta-data, starts it, shows its Canvas
 * (400x240) scaled to the window and hands on touches (in 400x240 coordinates) and keys (as J2ME key codes). */
package com.letang.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameActivity extends Activity {
	/** The running host activity, for the game's calls that need one (the payment SDK). */
	public static GameActivity current;
	public MIDlet midlet;
	private View screen;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		try {
			String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString("MIDlet");
			midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		screen = new Screen(this);
		screen.setFocusable(true);
		setContentView(screen);
		midlet.host = this::finish;
		midlet.display.host = () -> {
			Canvas c = canvas();
			if (c != null) {
				c.host = () -> screen.post(() -> {
					c.serviceRepaints();
					screen.invalidate();
				});
				c.repaint();
			}
		};
		midlet.hostStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		midlet.hostPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			midlet.hostStart();
		}
	}

	@Override
	protected void onDestroy() {
		midlet.hostDestroy();
		super.onDestroy();
	}

	private Canvas canvas() {
		Displayable d = midlet.display.getCurrent();
		return d instanceof Canvas ? (Canvas) d : null;
	}

	/** Android key codes to the J2ME codes Keys.keyCodeToMask knows: pad and digits to '0'..'9', '*', '#'; menu and right soft key to soft keys 6, 7. */
	static int toJ2me(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) return '0' + keyCode - KeyEvent.KEYCODE_0;
		if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) return '0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: return '2';
		case KeyEvent.KEYCODE_DPAD_DOWN: return '8';
		case KeyEvent.KEYCODE_DPAD_LEFT: return '4';
		case KeyEvent.KEYCODE_DPAD_RIGHT: return '6';
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SPACE: return '5';
		case KeyEvent.KEYCODE_STAR: return '*';
		case KeyEvent.KEYCODE_POUND: return '#';
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SOFT_LEFT: return 6;
		case KeyEvent.KEYCODE_SOFT_RIGHT: return 7;
		default: return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return key(true, keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return key(false, keyCode) || super.onKeyUp(keyCode, event);
	}

	private boolean key(boolean down, int keyCode) {
		Canvas c = canvas();
		int code = toJ2me(keyCode);
		if (c == null || code == 0) return false;
		c.hostKey(down, code);
		return true;
	}

	private class Screen extends View {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		Screen(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(android.graphics.Canvas g) {
			Canvas c = canvas();
			Bitmap frame = c == null ? null : c.getFrame();
			if (frame != null) g.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			Canvas c = canvas();
			if (c == null || getWidth() == 0 || getHeight() == 0) return false;
			int x = (int) (e.getX() * c.getWidth() / getWidth()), y = (int) (e.getY() * c.getHeight() / getHeight());
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) c.hostPointer(x, y);
			return true;
		}
	}
}
