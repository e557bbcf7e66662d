/*
 * Hosts the game: startApp makes one CGame, shows it and runs it on its own thread, while pauseApp
 * and destroyApp halt it through CGame.stop.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the CGame canvas and runs it at 50 ms ticks.
 */
public final class CMIDlet extends MIDlet {

    public static CMIDlet instance;
    private CGame game;
    private Thread loop;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (game == null) {
            game = new CGame();
        }
        Display.getDisplay(this).setCurrent(game);
        if (loop == null) {
            loop = new Thread(game);
            loop.start();
        }
    }

    protected void pauseApp() {
        CGame.stop();
        // Clearing loop lets the next startApp start a fresh thread on the same CGame.
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        CGame.stop();
        loop = null;
    }
}
