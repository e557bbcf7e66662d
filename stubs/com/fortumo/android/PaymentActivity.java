package com.fortumo.android;

import android.app.Activity;

/**
 * Stand-in for Fortumo's payment screen (see Fortumo): makePayment answers at once through one of
 * the callbacks.
 */
public abstract class PaymentActivity extends Activity {
	protected void makePayment(PaymentRequest request) {
		if (Fortumo.creditAmount != null)
			onPaymentSuccess(new PaymentResponse(Fortumo.creditAmount));
		else
			onPaymentFailed(new PaymentResponse("0"));
	}

	protected abstract void onPaymentSuccess(PaymentResponse paymentResponse);

	protected abstract void onPaymentFailed(PaymentResponse paymentResponse);

	protected abstract void onPaymentCanceled(PaymentResponse paymentResponse);

	protected abstract void onPaymentPending(PaymentResponse paymentResponse);
}
