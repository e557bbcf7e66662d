/*
 * Runs one PayPal payment as soon as it is created, using the app id, goods id and price from its
 * start intent. Each outcome goes through handleChargeResult. That method writes the amount and a
 * charge result code into the intent, reports to the PaycbHolder callback, sets the intent as the
 * activity result and finishes.
 */
package com.telrelix.PaymentSdkV2.Payments.Paypal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.paypal.PayPal;
import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;
import com.telrelix.PaymentSdkV2.Payments.PaymentInterface;

import java.util.ArrayList;

/**
 * Pays the goods that PaymentInterface.paymentByPayPal names through PayPal, and reports like
 * FortumoPaymentActivity: to PaycbHolder's callback and as this activity's result.
 */
public class PaypalPaymentActivity extends Activity {
	private String TAG = "PaypalPaymentActivity";

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent infoIntent = getIntent();
		String goodsId = infoIntent.getStringExtra(PaymentInterface.EXTRA_GOODS_ID);
		String price = infoIntent.getStringExtra(PaymentInterface.EXTRA_GOODS_PRICE);
		// The boolean from PayPal.pay alone decides the outcome. The price is reported as the
		// amount only on success, and "0" otherwise.
		if(PayPal.pay(this, infoIntent.getStringExtra(PaymentInterface.EXTRA_APP_ID), goodsId, price)){
			Toast.makeText(this, "Payment received", Toast.LENGTH_SHORT).show();
			handleChargeResult(PaymentInterface.RESULT_CODE_PAYMENT_SUCCESS, 5001, price, goodsId);
		}else{
			Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
			handleChargeResult(PaymentInterface.RESULT_CODE_PAYMENT_FAILL, 5000, "0", goodsId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			handleChargeResult(4, 5000, "0", null);
		return super.onKeyDown(keyCode, event);
	}

	private void handleChargeResult(int returnCode, int chargeResult, String amount, String goodsId) {
		Intent intent = getIntent();
		intent.putExtra(PaymentInterface.EXTRA_GOODS_AMOUNT, amount);
		intent.putExtra("ChargeResult", String.valueOf(chargeResult));
		try{
			// On success the list is ["", amount, "", goods id].
			ArrayList<String> l = new ArrayList<String>();
			// Any other code sends an empty list.
			if(returnCode == PaymentInterface.RESULT_CODE_PAYMENT_SUCCESS){
				l.add("");
				l.add(amount);
				l.add("");
				l.add(goodsId);
			}
			// A missing callback throws inside the try and is only logged, so the activity result
			// is still set and the activity still finishes.
			PaycbHolder.getInstance().getPaycb().InnerResult(returnCode, l);
		}catch(Exception e){
			Log.e(TAG, "handleChargeResult failed!");
		}
		setResult(returnCode, intent);
		finish();
	}
}
