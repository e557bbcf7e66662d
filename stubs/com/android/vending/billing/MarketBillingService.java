package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the market app's in-app billing service (the store side of Checkout), which cannot
 * be had here. It supports billing, and a restore sends back the items bought from it on this
 * device. A purchase request gets a buy page; after it the answer is "not bought"
 * (RESULT_USER_CANCELED) unless a test has called setSell(context, true): then the item is bought
 * (RESULT_OK and a PURCHASED state change). A state change hands over the purchase data (JSON) and
 * its signature; the stand-in holds no signing key, so the signature is empty and the app's purchase
 * check drops it. Answers come later on the main thread, as the market's do. Its records live in the
 * app's SharedPreferences file "market_billing_standin".
 */
public class MarketBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int STATE_PURCHASED = 0;
	public static final String ACTION_BUY_PAGE = "com.android.vending.billing.BUY_PAGE";
	private static final String PREFS = "market_billing_standin";
	private static final String OWNED = "owned.";

	/** The market's answers to one bound app. */
	public interface Listener {
		void onResponseCode(long requestId, int responseCode);

		void onPurchaseStateChanged(String signedData, String signature);
	}

	private final SharedPreferences mPrefs;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Listener mListener;

	public MarketBillingService(Context context, Listener listener) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mListener = listener;
	}

	/** A test's own call: true makes the buy page sell the item. */
	public static void setSell(Context context, boolean sell) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("sell", sell).commit();
	}

	public int checkBillingSupported() {
		return RESULT_OK;
	}

	public PendingIntent requestPurchase(final long requestId, final String productId, final String payload) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				if (!mPrefs.getBoolean("sell", false)) {
					mListener.onResponseCode(requestId, RESULT_USER_CANCELED);
					return;
				}
				String orderId = "order-" + requestId;
				mPrefs.edit().putString(OWNED + productId, orderId).commit();
				mListener.onResponseCode(requestId, RESULT_OK);
				mListener.onPurchaseStateChanged(order(orderId, productId, System.currentTimeMillis(), payload), "");
			}
		});
		Intent buyPage = new Intent(ACTION_BUY_PAGE).putExtra("productId", productId);
		return PendingIntent.getActivity(mContext, 0, buyPage, PendingIntent.FLAG_IMMUTABLE);
	}

	public void restoreTransactions(final long requestId) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
					if (e.getKey().startsWith(OWNED))
						mListener.onPurchaseStateChanged(order((String) e.getValue(), e.getKey().substring(OWNED.length()), 0, null), "");
				}
				mListener.onResponseCode(requestId, RESULT_OK);
			}
		});
	}

	/** The purchase data of one purchased order. */
	private static String order(String orderId, String productId, long purchaseTime, String payload) {
		try {
			return new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseTime", purchaseTime)
					.put("purchaseState", STATE_PURCHASED).put("developerPayload", payload).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void unbind() {
		mListener = null;
	}
}
