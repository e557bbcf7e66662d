/*
 * Wraps the market billing service for one context. Each purchase or restore request takes the
 * next id, is stored in mSentRequests and then runs. The service connection is created on first
 * need with this object as its listener. When the service reports a response code, the matching
 * request is removed and passes the code to ResponseHandler. unbind drops the connection, and the
 * next request or check creates a new one.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

import java.util.HashMap;

/**
 * Asks the market's in-app billing service and hands each of its answers to ResponseHandler; purchase
 * state changes go through CheckoutSecurity's check first.
 * Purchase and restore requests wait in mSentRequests for their response code.
 */
public class BillingService implements MarketBillingService.Listener {
	private Context mContext;
	private MarketBillingService mService;
	/**
	 * Starts at 1 and only increases, so ids stay unique for this object's whole life, across
	 * unbind too.
	 */
	private long mNextRequestId = 1;
	private HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	abstract class BillingRequest {
		long mRequestId;

		boolean runRequest() {
			if (mService == null)
				mService = new MarketBillingService(mContext, BillingService.this);
			mRequestId = mNextRequestId++;
			// Stored before run, so the request is already known when a response code with its id
			// comes back.
			mSentRequests.put(mRequestId, this);
			return run();
		}

		abstract boolean run();

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		boolean run() {
			PendingIntent buyPage = mService.requestPurchase(mRequestId, mProductId, mDeveloperPayload);
			if (buyPage == null)
				return false;
			ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
			return true;
		}

		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		boolean run() {
			mService.restoreTransactions(mRequestId);
			return true;
		}

		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		if (mService == null)
			mService = new MarketBillingService(mContext, this);
		// The support answer reaches ResponseHandler at once; the method itself returns true
		// either way.
		ResponseHandler.checkBillingSupportedResponse(mService.checkBillingSupported() == MarketBillingService.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String payload) {
		return new RequestPurchase(productId, payload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		if (mService != null)
			mService.unbind();
		// Cleared so the next request or check builds a new connection.
		mService = null;
	}

	public void onResponseCode(long requestId, int responseCode) {
		BillingRequest request = mSentRequests.remove(requestId);
		if (request != null)
			request.responseCodeReceived(Consts.ResponseCode.values()[responseCode]);
	}

	public void onPurchaseStateChanged(String signedData, String signature) {
		CheckoutSecurity.verifyPurchase(mContext, signedData, signature);
	}
}
