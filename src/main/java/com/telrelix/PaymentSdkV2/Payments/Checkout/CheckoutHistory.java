/*
 * Records keys in an in-memory set so later calls can ask whether a key was already added;
 * duplicates collapse into one entry and nothing is persisted.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import java.util.HashSet;
import java.util.Set;

public class CheckoutHistory {
	private Set<String> mPayHistory;
	private static CheckoutHistory mInstance = null;
	public static CheckoutHistory getInstance() {
		if (mInstance == null) {
			mInstance = new CheckoutHistory();
		}
		return mInstance;
	}
	public CheckoutHistory() {
		mPayHistory = new HashSet<String>();
	}
	
	public void addItem(String key){
		mPayHistory.add(key);
	}
	
	public boolean isContaint(String key) {
		boolean tBoolean = mPayHistory.contains(key);
		return tBoolean;
	}
	
	
}
