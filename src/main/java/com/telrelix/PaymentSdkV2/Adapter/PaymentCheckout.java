/*
 * Adapts the Checkout payment flow to the PaymentPayImp contract. initPay registers the callback
 * with PaycbHolder and initializes CheckoutMain with the app key. Pay and the doStart, doStop and
 * doDestroy lifecycle calls forward to the CheckoutMain singleton.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.Checkout.CheckoutMain;
import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import java.util.ArrayList;

public class PaymentCheckout extends PaymentPayImp {
	private Context mContext = null;
	private PaymentInnerCb mCb;
	String mSzAppId;
	String mSzAppKey;

	@Override
	public boolean initPay(Context context, String appId, String appKey,
                           PaymentInnerCb paycb) {
		mContext = context;
		mSzAppId = appId;
		mSzAppKey = appKey;
		mCb = paycb;

		PaycbHolder.getInstance().init(mCb);
		// The context is cast to Activity here and again in Pay, so initPay must receive an
		// Activity or the cast throws ClassCastException.
		CheckoutMain.getInstance().initCheckout((Activity) mContext, mSzAppKey);
		return true;
	}

	@Override
	public void Pay(String orderIndex, String money, String chareName,
                    String iapid) {
		if(orderIndex == null){
			// A null orderIndex reports code 2 with an empty list through the stored callback, so
			// initPay must have run first.
			mCb.InnerResult(2, new ArrayList<String>());
		}else{
			CheckoutMain.getInstance().startCharge((Activity) mContext,orderIndex,mSzAppKey,mSzAppId);
		}
	}
	
	@Override
	public void doStart() {
		CheckoutMain.getInstance().doStart();
	}

	@Override
	public void doStop() {
		CheckoutMain.getInstance().doStop();
	}

	@Override
	public void doDestroy() {
		CheckoutMain.getInstance().doDestroy();
	}

	@Override
	public void Final() {
		
	}

}
