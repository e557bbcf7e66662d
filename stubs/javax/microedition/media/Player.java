/* Stand-in for the J2ME host's javax.microedition.media.Player: audio is a device that is not there, so nothing sounds,
 * but the states and the listeners' STARTED, STOPPED and CLOSED events follow MIDP. */
package javax.microedition.media;

import java.util.Vector;

public class Player {
	public static final int CLOSED = 0, REALIZED = 200, PREFETCHED = 300, STARTED = 400;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private int state = REALIZED;

	Player() {
	}

	public void addPlayerListener(PlayerListener l) {
		listeners.addElement(l);
	}

	/** Nothing sounds, so the count changes nothing. */
	public void setLoopCount(int count) {
	}

	public void start() {
		if (state == CLOSED || state == STARTED) return;
		state = STARTED;
		send(PlayerListener.STARTED);
	}

	public void stop() {
		if (state != STARTED) return;
		state = PREFETCHED;
		send(PlayerListener.STOPPED);
	}

	public void close() {
		if (state == CLOSED) return;
		state = CLOSED;
		send(PlayerListener.CLOSED);
	}

	private void send(String event) {
		for (PlayerListener l : new Vector<PlayerListener>(listeners)) l.playerUpdate(this, event, null);
	}
}
