package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.PaymentInterface;

/**
 * SMS adapter. initPay stores appKey as the channel id and appId as the cp id. Pay sends these
 * with the order id and amount; realPoint and szProductId are unused. The context must be an Activity.
 */
public class PaymentSms extends PaymentPayImp {
	private Context mContext = null;
	private String mChannelId = null;
	private String mCpId = null;
	private PaymentInnerCb mCb = null;

	public boolean initPay(Context context, String szAppId, String szAppKey,
			PaymentInnerCb p) {
		mContext = context;
		mChannelId = szAppKey;
		mCpId = szAppId;
		mCb = p;
		return true;
	}

	public void Pay(String realPoint, String szSrcMoney, String szOrderId,
			String szProductId) {
		PaymentInterface.getInstance((Activity) mContext, mCb).paymentBySms(
				mChannelId, szOrderId, mCpId, szSrcMoney);
	}

	public void doStart() {

	}

	public void doStop() {

	}

	public void doDestroy() {
		PaymentInterface.doDestroy();
	}

	@Override
	public void Final() {
		
	}

}
