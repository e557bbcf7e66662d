/* Stand-in for the J2ME host's javax.microedition.media.PlayerListener. */
package javax.microedition.media;

public interface PlayerListener {
	String STARTED = "started";
	String STOPPED = "stopped";
	String CLOSED = "closed";

	void playerUpdate(Player player, String event, Object eventData);
}
