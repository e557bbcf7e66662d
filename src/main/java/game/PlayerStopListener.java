/*
 * Sets Sound.currentTrack to -1 whenever a media Player reports the STOPPED event.
 */
package game;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerStopListener implements PlayerListener {

    @Override
    public final void playerUpdate(final Player player, final String state, final Object data) {
        if (state.equals(PlayerListener.STOPPED)) {
            Sound.currentTrack = -1;
        }
    }
}
