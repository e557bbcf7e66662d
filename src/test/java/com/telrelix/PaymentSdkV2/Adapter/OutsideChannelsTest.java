/*
 * Charges payment points 3 to 8 through PaymentJoy, each of which the configuration sends to a
 * different outside channel. Each test checks the unpaid answer first, then switches that
 * channel's library to pay and charges again. Results land in Game.results as the result code
 * followed by the parameter array's text, e.g. "1[, 100]". setUp builds the activity and calls
 * PaymentJoy.onCreate, and tearDown's destroy reaches PaymentJoy.onDestroy through Game. Every
 * test that changes a library's static answer resets it in a finally block, so later tests start
 * unpaid.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fortumo.android.Fortumo;
import com.paypal.PayPal;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;
import com.telrelix.PaymentSdkV2.Payments.Fortumo.FortumoPaymentActivity;
import com.telrelix.PaymentSdkV2.Payments.Paypal.PaypalPaymentActivity;
import com.telrelix.offers.JMOffersClient;

import mm.vending.OnPurchaseListener;
import mm.vending.Purchase;
import net.youmi.android.appoffers.YoumiOffersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each outside channel, charged through PaymentJoy from its point of joy_payment.chg: unpaid, then paid. */
@RunWith(RobolectricTestRunner.class)
public class OutsideChannelsTest {
	/** A game activity as the demo is: the PaymentCb, destroying PaymentJoy with itself. */
	public static class Game extends Activity implements PaymentCb {
		/**
		 * A blocking queue, because channels may answer on their own threads and result() waits
		 * with a timeout.
		 */
		final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

		public void PaymentResult(int result, String[] param) {
			// With result 1 and params {"", "100"}, Arrays.toString gives "[, 100]", so the entry
			// is "1[, 100]".
			results.add(result + Arrays.toString(param));
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			PaymentJoy.onDestroy();
		}
	}

	private ActivityController<Game> controller;
	private Game game;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		// Has to run before charge() asks PaymentJoy for its instance.
		PaymentJoy.onCreate(game);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private void charge(int point) {
		PaymentJoy.getInstance(game).startCharge(new PaymentParam(point));
		// Runs whatever startCharge posted to the main looper, including any activity start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next result, from whichever thread the channel answers on; null if none comes. */
	private String result() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null after 2 s of silence, which is how assertNull checks that a channel gave no
		// answer.
		return game.results.poll(2, TimeUnit.SECONDS);
	}

	/** Charges a point whose channel is an activity started for result, and runs that activity. */
	private String chargeThroughActivity(int point, Class<? extends Activity> type) throws InterruptedException {
		charge(point);
		// The channel must have started an activity for result, and its class must be the expected
		// one.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Only create() is run on the channel activity, and that is enough for it to charge and
		// report.
		Robolectric.buildActivity(type, intent).create();
		return result();
	}

	@Test
	public void fortumo() throws Exception {
		assertEquals("2[]", chargeThroughActivity(3, FortumoPaymentActivity.class));
		Fortumo.setCreditAmount("100");
		try {
			// The credit amount set above comes back as the second parameter.
			assertEquals("1[, 100]", chargeThroughActivity(3, FortumoPaymentActivity.class));
		} finally {
			Fortumo.setCreditAmount(null);
		}
	}

	@Test
	public void paypal() throws Exception {
		assertEquals("2[]", chargeThroughActivity(4, PaypalPaymentActivity.class));
		PayPal.setPaying(true);
		try {
			assertEquals("1[, 0.99, , 4]", chargeThroughActivity(4, PaypalPaymentActivity.class));
		} finally {
			PayPal.setPaying(false);
		}
	}

	@Test
	public void mm() throws Exception {
		charge(8);
		assertEquals("2[BILL_FAIL, 0, 0, 0]", result());
		Purchase.setBillingAnswer(OnPurchaseListener.StatusCode.BILL_SUCCEED);
		try {
			charge(8);
			assertEquals("1[BILL_SUCCEED, 0, 0, mm_paycode_8]", result());
		} finally {
			Purchase.setBillingAnswer(OnPurchaseListener.StatusCode.BILL_FAIL);
		}
	}

	@Test
	public void tapjoy() throws Exception {
		// 30 points are in the balance before the charge, so the paid result reports them.
		TapjoyConnect.getTapjoyConnectInstance().earnPoints(30);
		charge(6);
		// the adapter's poll thread asks for the balance after 30 s and spends it all
		assertEquals("1[6, 30, points]", game.results.poll(40, TimeUnit.SECONDS));
		// Once the balance is spent, no second result follows.
		assertNull(result());
		final LinkedBlockingQueue<Integer> balance = new LinkedBlockingQueue<Integer>();
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				balance.add(pointTotal);
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		// Reading the balance afterwards gives 0, confirming the whole balance was spent.
		assertEquals(Integer.valueOf(0), balance.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void aMissingPointFailsInEachAdapterThatChecksIt() throws Exception {
		// Called only so that PaymentJoy exists before PaymentManager is asked for adapters.
		PaymentJoy.getInstance(game);
		for (String type : new String[] { "1", "3", "5", "6" }) {
			// Each listed adapter type is paid with a null point and must answer "2[]".
			PaymentManager.getInstance().getGivenPay(type).Pay(null, "2", "2", null);
			assertEquals("2[]", result());
		}
	}

	@Test
	public void youmi() throws Exception {
		charge(5);
		// With no points earned, this channel gives no result at all, rather than an unpaid one.
		assertNull(result());
		YoumiOffersManager.earnPoints(10);
		YoumiOffersManager.earnPoints(5);
		charge(5);
		// The points earned above add to 15; the result reports the price 5 and that balance.
		assertEquals("1[钻石, 5, 15]", result());
	}

	@Test
	public void letang() throws Exception {
		charge(7);
		// Unlike the previous channel, this one answers an unpaid charge with "2[]".
		assertEquals("2[]", result());
		JMOffersClient.getInstance(game).earnPoints(40);
		charge(7);
		assertEquals("1[积分, 40]", result());
	}
}
