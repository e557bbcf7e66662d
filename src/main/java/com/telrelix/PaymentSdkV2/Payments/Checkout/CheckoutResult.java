package com.telrelix.PaymentSdkV2.Payments.Checkout;

/**
 * Receives the checkout results (PaymentResultCode values) that the purchase observer forwards.
 */
public interface CheckoutResult {
	void operatorResult(int code, String userName, String productId, String msg);
}
