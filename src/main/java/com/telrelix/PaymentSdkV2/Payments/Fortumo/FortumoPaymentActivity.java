/*
 * Runs a Fortumo payment screen: on creation it builds a request from the launching intent's goods
 * id, key and name and starts it. The SDK's success, failure, cancel and pending callbacks, and
 * the back key, all go through handleChargeResult. That method writes the amount and a charge code
 * onto the launching intent, reports an outcome code (1, 2 or 4) to the shared callback from
 * PaycbHolder, sets the activity result and finishes.
 */
package com.telrelix.PaymentSdkV2.Payments.Fortumo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import java.util.ArrayList;

public class FortumoPaymentActivity extends PaymentActivity {
	public static final int REQUEST_CODE_FORTUMO = 1;
	public static final String EXTRA_GOODS_AMOUNT = "EXTRA_GOODS_COUNT";
	private boolean hasPay = false;
	private String TAG = "FortumoChargeActivity"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    Fortumo.enablePaymentBroadcast(this, "com.telrelix.PaymentSdkV2.PAYMENT_BROADCAST_PERMISSION");
	    PaymentRequestBuilder builder = new PaymentRequestBuilder();

	    // A missing extra here is only logged; the request is still built and started below with
	    // whatever the builder holds.
	    try{
	    	Intent infoIntent = this.getIntent();
	    	
	        builder.setDisplayString("Thanks for your support!");
	        builder.setService(infoIntent.getStringExtra("EXTRA_GOODS_ID"), infoIntent.getStringExtra("EXTRA_GOODS_KEY"));
	        builder.setProductName(infoIntent.getStringExtra("EXTRA_GOODS_NAME"));
	    }catch(Exception e){
	    	Log.d(TAG,"failed to get fortum params");
	    	e.printStackTrace();
	    }
	    
    	makePayment(builder.build());
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is reported as a cancel (4) with amount "0", and the key is still passed to the
    	// superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    		handleChargeResult(4,5000,String.valueOf(0));
        return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * Success needs returnCode 1 and a positive numeric amount; for example, returnCode 1 with
	 * amount "0" falls through and reports 4. A non-numeric amount throws inside the try, so no
	 * callback is made, but the result is still set and the activity still finishes.
	 */
	private void handleChargeResult(int returnCode, int chargeResult, String amount) {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_GOODS_AMOUNT,amount);
	    intent.putExtra("credit_amount",amount);
	    // chargeResult is 5001 only from onPaymentSuccess and 5000 on every other path.
	    intent.putExtra("ChargeResult",String.valueOf(chargeResult));
	    
	    try{
	    	ArrayList<String> l = new ArrayList<String>();
		    if(amount != null && (returnCode == 1) && (Integer.parseInt(amount) > 0)){
		    	// Success list shape: an empty first item, then the amount; failure and cancel
		    	// lists are empty.
		    	l.add(0,"");
		    	l.add(1,amount);
		    	PaycbHolder.getInstance().getPaycb().InnerResult(1, l);
		    }else{
		    	if(2 == returnCode){
			    	PaycbHolder.getInstance().getPaycb().InnerResult(2, l);
		    	}else{
		    		PaycbHolder.getInstance().getPaycb().InnerResult(4, l);
		    	}
		    }
	    }catch(Exception e){
	    	Log.e(TAG,"handleChargeResult failed!");
	    }
	    // returnCode (1, 2 or 4) is used directly as the activity result code.
	    setResult(returnCode, intent);
	    finish();
	}

	@Override
	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
	    Toast.makeText(this, "Payment received", Toast.LENGTH_SHORT).show();
		hasPay = true;
		handleChargeResult(1, 5001,paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentFailed(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
		hasPay = true;
		handleChargeResult(2, 5000,paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentCanceled(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment canceled by user", Toast.LENGTH_SHORT).show();
		handleChargeResult(4, 5000, paymentResponse.getCreditAmount());
	}

	@Override
	protected void onPaymentPending(PaymentResponse paymentResponse) {
		Toast.makeText(this, "Payment Pending", Toast.LENGTH_SHORT).show();
		hasPay = true;
		// Pending is reported exactly like a failure (2, 5000).
		handleChargeResult(2, 5000,paymentResponse.getCreditAmount());
	}
}
