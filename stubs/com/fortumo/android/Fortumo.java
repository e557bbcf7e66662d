package com.fortumo.android;

import android.content.Context;

/**
 * Stand-in for the Fortumo mobile billing library, which cannot be had. Nothing is billed: a
 * payment fails unless a test has called setCreditAmount with an amount to credit.
 */
public class Fortumo {
	static String creditAmount = null;

	public static void enablePaymentBroadcast(Context context, String permission) {
	}

	public static void disablePaymentBroadcast(Context context) {
	}

	/** For tests: later payments succeed and credit this amount; null makes them fail again. */
	public static void setCreditAmount(String amount) {
		creditAmount = amount;
	}
}
