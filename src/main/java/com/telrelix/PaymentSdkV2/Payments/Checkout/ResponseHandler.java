package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Provides mechanisms to inform observers of In-app Billing responses.
 */
public abstract class ResponseHandler {
    private static final String TAG = "ResponseHandler";
    private static PurchaseObserver sPurchaseObserver;

    /**
     * Registers an observer that tracks the state of purchases.
     * The UI elements should register an observer when they are bound to an activity
     * and unregister the observer when they are unbound.
     *
     * @param observer the PurchaseObserver
     */
    public static void register(PurchaseObserver observer) {
        synchronized (ResponseHandler.class) {
            sPurchaseObserver = observer;
        }
    }


    /**
     * Unregisters an observer so that it no longer tracks the state of purchases.
     *
     * @param observer the PurchaseObserver
     */
    public static void unregister(PurchaseObserver observer) {
        synchronized (ResponseHandler.class) {
            sPurchaseObserver = null;
        }
    }

    /**
     * Notifies the PurchaseObserver whether in-app billing is supported.
     * @param billingSupported true if in-app billing is supported.
     */
    public static void checkBillingSupportedResponse(boolean billingSupported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(billingSupported);
        }
    }

    /**
     * Notifies the PurchaseObserver of the result of a purchase on a background thread.
     * @param context the context
     * @param purchaseState purchase state
     * @param productId the identifier for the in-app product for which the purchase
     *     request was initiated
     * @param userId the identifier passed on to the observer
     * @param purchaseTime the purchase time
     * @param developerPayload an opaque string
     */
	public static void purchaseResponse(final Context context,
			final Consts.PurchaseState purchaseState, final String productId,
			final String userId, final long purchaseTime,
			final String developerPayload) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("ResponseHandler", "ResponseHandler");
				synchronized (ResponseHandler.class) {
					if (sPurchaseObserver != null) {
						sPurchaseObserver.postPurchaseStateChange(purchaseState,
								productId, userId, 0, purchaseTime,
								developerPayload);
					}
				}
			}
		}).start();
	}

	/**
     * Notifies the PurchaseObserver of the response code. This message is a
     * response to a request, such a REQUEST_PURCHASE request.
     * @param context the context
     * @param request the RequestPurchase request
     * @param responseCode the response code
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    /**
     * Notifies the PurchaseObserver of the response code. This message is a
     * response to a request, such as a RESTORE_TRANSACTIONS request.
     * @param context the context
     * @param request the RestoreTransactions request
     * @param responseCode the response code
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
    	Log.e("RestoreTransactions", "responseCodeReceived");
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

	/**
	 * Starts the Buy Page activity through the registered observer.
	 *
	 * @param pendingIntent
	 *            the pending intent of the buy page
	 * @param intent
	 *            the intent passed on to the observer
	 */
	public static void buyPageIntentResponse(final PendingIntent pendingIntent,
			final Intent intent) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

}
