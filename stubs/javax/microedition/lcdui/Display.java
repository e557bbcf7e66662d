/* Stand-in for the J2ME host's javax.microedition.lcdui.Display: holds the shown Displayable; the vibrator is a device that is not there. */
package javax.microedition.lcdui;

import android.util.Log;

import javax.microedition.midlet.MIDlet;

public class Display {
	private Displayable current;
	/** Not MIDP: the host activity's hook, run when setCurrent changes the screen. */
	public Runnable host;

	public static Display getDisplay(MIDlet midlet) {
		return midlet.display;
	}

	public void setCurrent(Displayable d) {
		current = d;
		if (host != null) host.run();
	}

	public Displayable getCurrent() {
		return current;
	}

	/** No vibrator: logged, and false, as MIDP answers when it cannot vibrate. */
	public boolean vibrate(int millis) {
		Log.d("Display", "vibrate " + millis + " ms: no vibrator");
		return false;
	}
}
