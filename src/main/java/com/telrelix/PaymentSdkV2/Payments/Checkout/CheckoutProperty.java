/*
 * Loads default.properties beside this class into one static Properties on first use; a failed
 * load is only logged, and missing keys read as an empty string.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CheckoutProperty {
	private final static String TAG = "CheckoutProperty";
	private static Properties mProps;

	public static String get(String key) {
		return get().getProperty(key, "");
	}

	public static Properties get() {
		if (mProps == null) loadProps();
		return mProps;
	}

	private static void loadProps(){
		InputStream in = CheckoutProperty.class.getResourceAsStream("default.properties");
		mProps = new Properties();
		try {
		    mProps.load(in);
		    in.close();
		} catch (IOException e) {
		    Log.e(TAG, "Load property file failed");
		}
	}
}
