/*
 * Handles payment broadcasts: when billing_status is 2 it parses the credit_amount string extra
 * and, if positive, reports success code 1 to the shared PaycbHolder callback. The list it sends
 * matches the success shape FortumoPaymentActivity uses: an empty first item, then the amount.
 */
package com.telrelix.PaymentSdkV2.Payments.Fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import java.util.ArrayList;

public class PaymentStatusReceiver extends BroadcastReceiver {
	private String TAG = "PaymentStatusReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		int pamentStatus = extras.getInt("billing_status");
		// 2: payment billed
		if(pamentStatus == 2){
			// Parsed outside the try block, so a missing or non-numeric credit_amount is not
			// caught here.
			int chargeResult = Integer.parseInt(intent.getStringExtra("credit_amount"));
			if(chargeResult > 0){
				try{
					ArrayList<String> l = new ArrayList<String>();
				    l.add(0,"");
				    l.add(1,String.valueOf(chargeResult));
				    PaycbHolder.getInstance().getPaycb().InnerResult(1, l);	
				}catch(Exception e){
					Log.e(TAG,"handleChargeResult failed!");
				}
			}
		}
	}

}
