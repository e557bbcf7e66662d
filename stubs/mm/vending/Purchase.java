package mm.vending;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the China Mobile MM billing library, which cannot be had. init reports INIT_OK; an
 * order is not billed (BILL_FAIL) unless a test has called setBillingAnswer.
 */
public class Purchase {
	private static OnPurchaseListener.StatusCode billingAnswer = OnPurchaseListener.StatusCode.BILL_FAIL;

	public Purchase(Context context, String appId, String appKey, boolean debug) {
	}

	/** For tests: the answer that later orders get. */
	public static void setBillingAnswer(OnPurchaseListener.StatusCode answer) {
		billingAnswer = answer;
	}

	public void init(OnPurchaseListener listener) {
		listener.onInitFinish(OnPurchaseListener.StatusCode.INIT_OK);
	}

	public void checkAndOrder(String payCode, int count, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		listener.onBillingFinish(billingAnswer, result);
	}
}
