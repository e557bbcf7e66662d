/* Stand-in for the J2ME host's javax.microedition.media.Manager: makes the silent Players. */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public class Manager {
	public static Player createPlayer(InputStream stream, String type) throws IOException {
		if (stream == null) throw new IllegalArgumentException("no stream");
		stream.close();
		return new Player();
	}
}
