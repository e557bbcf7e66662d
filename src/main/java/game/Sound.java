package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import lt.melvinor.GRAS;

/**
 * Sound effects by id ("/snd/id.wav"): 2 a death, 3 a click, 4 a heal. currentTrack is the id playing, -1 once its
 * player stops.
 */
public final class Sound {
	public static int currentTrack = -1;
	private static Player player;

	public static void play(int id, int loops) {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
			player = Manager.createPlayer(GRAS.getResourceAsStream("/snd/" + id + ".wav"), "audio/x-wav");
			player.addPlayerListener(new PlayerStopListener());
			player.setLoopCount(loops);
			player.start();
			currentTrack = id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
