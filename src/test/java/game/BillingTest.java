/*
 * Starts the real host activity under J2meTestRunner, takes its CGame and steps it by hand to the
 * tank select screen. The tests then check diamonds: an upgrade spends them and the spend survives
 * a reload of saved data. When diamonds run short, the Get diamonds dialog charges through
 * Fortumo, and the Fortumo stub's credit amount decides whether diamonds are added.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fortumo.android.Fortumo;
import com.letang.framework.core.GameActivity;
import com.telrelix.PaymentSdkV2.Payments.Fortumo.FortumoPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Diamonds: spent in tank select and kept after a restart; bought through the payment SDK from the Get diamonds dialog. */
@RunWith(J2meTestRunner.class)
public class BillingTest {
    private GameActivity host;
    private CGame game;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game is stopped and given 120 ms; from here frames advance only through frame().
        CGame.stop();
        Thread.sleep(120);
        game = (CGame) host.midlet.display.getCurrent();
        CGame.gameState = 0;
        frame();
        // A press past the title, then the menu's Start Game pressed twice, as in
        // CGameScreensTest.play.
        game.hostPointer(200, 120);
        game.hostPointer(200, 95);
        game.hostPointer(200, 95);
        frame();
        // Level 0 is row 23 of table 0 and is tapped twice to reach tank select (screenState 1).
        tap(0, 23);
        tap(0, 23);
        assertEquals(1, TankLevelScreen.screenState);
    }

    @After
    public void tearDown() {
        // The Fortumo stub keeps the credit amount in a static field, so it is cleared here and
        // later payments fail again.
        Fortumo.setCreditAmount(null);
    }

    private void frame() {
        CGame.step();
        game.repaint();
        game.serviceRepaints();
    }

    private void tap(int table, int row) {
        // Bounds are read as x, y, width, height, and the press lands at the centre: for example
        // {10, 20, 40, 30} gives (30, 35).
        short[] b = AnimationData.getBounds(table, row);
        game.hostPointer(b[0] + b[2] / 2, b[1] + b[3] / 2);
        frame();
    }

    /** Firepower upgrade: its button, then Yes. */
    private void upgrade() {
        tap(1, 12);
        tap(10, 3);
    }

    /** The dialog's paid charge, tapped twice; then the payment screen that the channel opened. */
    private void charge() {
        tap(13, 6);
        tap(13, 6);
        // Idling lets the channel's activity start be recorded. Robolectric does not launch
        // started activities itself, so the payment activity is built from that intent and set up
        // here.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FortumoPaymentActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FortumoPaymentActivity.class, started).setup();
    }

    @Test
    public void anUpgradeSpendsDiamondsThatStaySpentAfterARestart() {
        // Starting from 3, the upgrade spends one diamond and leaves 2.
        TankLevelScreen.diamonds = 3;
        upgrade();
        assertEquals(2, TankLevelScreen.diamonds);
        tap(1, 2); // closes the upgrade notice
        // Diamonds are overwritten and gameState is set back to 0 so the next frame reloads saved
        // data; reading 2 again shows the spend was stored.
        TankLevelScreen.diamonds = 99;
        CGame.gameState = 0;
        frame();
        assertEquals(2, TankLevelScreen.diamonds);
    }

    @Test
    public void tooFewDiamondsLeadToAChargeThatAddsDiamondsOnlyWhenPaid() {
        // With no diamonds the upgrade spends nothing; with no credit amount set the charge fails
        // and adds nothing.
        TankLevelScreen.diamonds = 0;
        upgrade();
        assertEquals(0, TankLevelScreen.diamonds);
        charge();
        assertEquals(0, TankLevelScreen.diamonds);

        // A credit amount of "100" makes the next payment succeed, so the second charge adds
        // exactly 100, which also survives the reload below.
        Fortumo.setCreditAmount("100");
        tap(1, 16);
        charge();
        assertEquals(100, TankLevelScreen.diamonds);
        TankLevelScreen.diamonds = 0;
        CGame.gameState = 0;
        frame();
        assertEquals(100, TankLevelScreen.diamonds);
    }
}
