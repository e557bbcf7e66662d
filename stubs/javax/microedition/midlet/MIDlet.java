/* Stand-in for the J2ME host's javax.microedition.midlet.MIDlet: the application the host activity creates, starts, pauses and ends. */
package javax.microedition.midlet;

import javax.microedition.lcdui.Display;

public abstract class MIDlet {
	/** The MIDlet's Display (Display.getDisplay). */
	public final Display display = new Display();
	/** Not MIDP: the host's hook, run by notifyDestroyed (the activity finishes). */
	public Runnable host;

	protected MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final void notifyDestroyed() {
		if (host != null) host.run();
	}

	/** Not MIDP: the host's calls into the life cycle. */
	public final void hostStart() {
		startApp();
	}

	public final void hostPause() {
		pauseApp();
	}

	public final void hostDestroy() {
		destroyApp(true);
	}
}
