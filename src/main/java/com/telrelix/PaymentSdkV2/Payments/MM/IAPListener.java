/*
 * Connects the MM purchase SDK's callbacks to an IAPHandler. Only onBillingFinish acts: it wraps
 * the status code in a BILL_FINISH message and sends it to the handler. IAPHandler then maps the
 * code to a result on its own Looper's thread, not on the thread that called the listener. All
 * other callbacks have empty bodies.
 */
package com.telrelix.PaymentSdkV2.Payments.MM;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.vending.OnPurchaseListener;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private Context context;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
		this.context = context;
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(OnPurchaseListener.StatusCode statusCode, HashMap resultMap) {
		Log.e(TAG, "billing finish, status code = " + statusCode.name());
		// obtainMessage takes a pooled Message whose target is already this handler, which is why
		// sendToTarget needs no handler argument.
		Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
		// The enum itself is sent, since IAPHandler matches it with equals; resultMap is not
		// forwarded.
		msg.obj = statusCode;
		msg.sendToTarget();
	}

	@Override
	public void onInitFinish(OnPurchaseListener.StatusCode statusCode) {
	}

	@Override
	public void onQueryFinish(OnPurchaseListener.StatusCode statusCode, HashMap resultMap) {
	}

	@Override
	public void onUnsubscribeFinish(OnPurchaseListener.StatusCode statusCode) {
	}

}
