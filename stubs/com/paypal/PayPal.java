package com.paypal;

import android.content.Context;

/**
 * Stand-in for the PayPal payment library, which cannot be had. A payment is not made (false)
 * unless a test has called setPaying(true).
 */
public class PayPal {
	private static boolean paying = false;

	/** For tests: whether later payments go through. */
	public static void setPaying(boolean p) {
		paying = p;
	}

	/** Pays price for goodsId to the app appId; true when paid. */
	public static boolean pay(Context context, String appId, String goodsId, String price) {
		return paying;
	}
}
