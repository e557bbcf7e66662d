package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * One payment channel. Pay takes the real charge point, the price, the game's charge point and
 * the point's reserve1.
 */
public abstract class PaymentPayImp {
	public abstract boolean initPay(Context context, String appId, String appKey, PaymentInnerCb paycb);

	public abstract void Pay(String realPoint, String price, String chargePoint, String reserve1);

	public abstract void doStart();

	public abstract void doStop();

	public abstract void doDestroy();

	public abstract void Final();
}
