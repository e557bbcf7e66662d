package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks each purchase state change from the market against the Checkout key that CheckoutMain
 * stores (CheckoutKey: a base64 X.509 RSA public key). Only purchase data whose SHA1withRSA
 * signature verifies reaches ResponseHandler.purchaseResponse; anything else is logged and dropped.
 */
public class CheckoutSecurity {
	private static final String TAG = "CheckoutSecurity";

	public static void verifyPurchase(Context context, String signedData, String signature) {
		if (signedData == null || signature == null || signature.length() == 0) {
			Log.e(TAG, "purchase dropped, no signature: " + signedData);
			return;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(CheckoutKey.GetInstance().GetKey(), Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(signedData.getBytes("UTF-8"));
			if (!check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "purchase dropped, signature does not verify: " + signedData);
				return;
			}
			JSONObject order = new JSONObject(signedData);
			ResponseHandler.purchaseResponse(context, Consts.PurchaseState.values()[order.getInt("purchaseState")],
					order.getString("productId"), order.optString("orderId"), order.optLong("purchaseTime"),
					order.optString("developerPayload", null));
		} catch (Exception e) {
			Log.e(TAG, "purchase dropped, " + e + ": " + signedData);
		}
	}
}
