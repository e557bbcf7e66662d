/*
 * Holds one key string, null until SetKey is called, in a lazily created shared instance that only
 * same-package code can obtain.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

public class CheckoutKey {
	static CheckoutKey mInstanceCheckoutKey = null;
	
	String mKeyString = null;
	
	static CheckoutKey GetInstance() {
		if (mInstanceCheckoutKey == null)
			mInstanceCheckoutKey = new CheckoutKey();
		return mInstanceCheckoutKey;
	}
	
	public String GetKey() {
		return mKeyString;
	}
	
	public void SetKey(String keyString) {
		mKeyString = keyString;
	}
}
