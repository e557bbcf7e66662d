package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.PaymentInterface;

/**
 * PayPal adapter. The context given to initPay must be an Activity.
 */
public class PaymentPaypal extends PaymentPayImp {
	private Context mContext;
	private PaymentInnerCb mCb;
	String mSzAppId;
	String mSzAppKey;

	public boolean initPay(Context context, String appId, String appKey,
                           PaymentInnerCb pcb) {
		// context -> the context
		// appID -> the appId
		// appkey -> the appkey
		// pcb -> the call back
		mSzAppKey = appKey;
		mSzAppId = appId;
		mContext = context;
		mCb = pcb;
		return true;
	}

	/**
	 * Pay checks no argument for null, and orderIndex and iapid are unused. The arguments passed
	 * are chargePoint, the app id, a single space, money and the app id again.
	 */
	public void Pay(String orderIndex, String money, String chargePoint, String iapid) {
		// money -> the amount;
		PaymentInterface.getInstance((Activity) mContext, mCb).paymentByPayPal(
				chargePoint, mSzAppId, " ", money, mSzAppId);
	}

	public void doStart() {

	}

	public void doStop() {

	}

	public void doDestroy() {
		mCb = null;
		mContext = null;
		PaymentInterface.doDestroy();
		System.gc();
	}

	@Override
	public void Final() {
		
	}
}
