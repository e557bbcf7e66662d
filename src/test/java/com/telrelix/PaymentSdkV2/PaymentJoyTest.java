/*
 * Runs EntryActivity under Robolectric and charges through its checkout button, point 2, and
 * directly through PaymentJoy. Outcomes are read from three places: EntryActivity's log lines,
 * toasts and the activities it starts. Each test builds a fresh activity and destroys it
 * afterwards.
 */
package com.telrelix.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.EntryActivity;
import com.android.vending.billing.MarketBillingService;
import com.telrelix.PaymentSdkV2.Payments.Checkout.Consts;
import com.telrelix.PaymentSdkV2.Payments.Checkout.ResponseHandler;
import com.tk.dmfmdk.free.fengaj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The demo charging its points through PaymentJoy; point 2 is Checkout against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJoyTest {
	private ActivityController<EntryActivity> controller;
	private EntryActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(EntryActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** The results that reached EntryActivity.PaymentResult, from its log line. */
	private List<String> results() {
		// Collects every message logged under the tag "EntryActivity", in the order they were
		// logged.
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EntryActivity"))
			out.add(item.msg);
		return out;
	}

	private void clickCheckoutButton() {
		// The button is looked up by this resource id as the layout gives it, and clicking it
		// charges point 2.
		activity.findViewById(R.string.app_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkoutPointIsUnpaidByDefault() {
		clickCheckoutButton();
		// Without a purchase, the click opens the buy page and logs the cancel result at once,
		// with no toast.
		assertEquals(MarketBillingService.ACTION_BUY_PAGE, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("[result + " + PaymentResultCode.PAYMENT_USR_CANCEL + "]", results().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void verifiedPurchaseIsPaidOnceThenAlreadyBought() throws Exception {
		clickCheckoutButton();
		String productId = shadowOf(activity).getNextStartedActivity().getStringExtra("productId");
		// a purchase that passed CheckoutSecurity's check, handed on while the charge waits
		ResponseHandler.purchaseResponse(activity, Consts.PurchaseState.PURCHASED, productId, "order-1", 0, null);
		// the purchase state arrives on the checkout looper thread: CheckoutMain's toast, then the demo's
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++)
			Thread.sleep(50);
		assertEquals("计费成功，获得物品, id order-1", ShadowToast.getTextOfLatestToast());

		clickCheckoutButton();
		// The first charge logs 4 then 1, and the second click logs 16 together with the
		// already-bought toast.
		assertEquals("[result + 4, result + 1, result + 16]", results().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已经购买过了"));
	}

	@Test
	public void purchaseSoldByTheMarketStandInFailsThePurchaseCheck() throws Exception {
		// Makes the market return a purchase of its own. The security check drops it, so nothing
		// reaches EntryActivity, and the one second of sleep lets the other thread finish first.
		MarketBillingService.setSell(activity, true);
		clickCheckoutButton();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results().isEmpty());
		assertTrue(ShadowLog.getLogsForTag("CheckoutSecurity").get(0).msg.startsWith("purchase dropped"));
	}

	@Test
	public void pointMissingFromConfigReachesNoChannel() {
		// Point 99 has no entry in the configuration, so a count of -1 is logged, nothing starts
		// and no result is logged.
		PaymentJoy.getInstance(activity).startCharge(new PaymentParam(99));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("计费点 99 可用支付类型数量 -1", ShadowLog.getLogsForTag("PaymentLogic").get(0).msg);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(results().isEmpty());
	}
}
