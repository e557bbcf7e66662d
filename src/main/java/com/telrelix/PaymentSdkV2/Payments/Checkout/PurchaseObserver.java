/*
 * Base class for a listener of billing answers. Subclasses implement the four callbacks. The two
 * package-private helpers start the market's buy page from the observer's activity and move
 * purchase state changes onto the observer's handler.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Hears the billing answers that ResponseHandler hands on. Purchase state changes run on the
 * observer's handler; the buy page is started from its activity.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
			String userid, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The intent is sent with no flag masks. A SendIntentException is only logged, so no
			// callback hears of the failure.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "error starting buy page", e);
		}
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String productId,
			final String userid, final int quantity, final long purchaseTime, final String developerPayload) {
		// Posted rather than called directly, so onPurchaseStateChange runs on the handler's
		// looper thread after the message being handled; every argument is captured as a final.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, productId, userid, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
