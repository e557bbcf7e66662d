package com.telrelix.PaymentSdkV2.Payments;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * Keeps the inner callback for channels whose results arrive outside their adapter (activities,
 * receivers, billing observers).
 */
public class PaycbHolder {
	private static PaycbHolder mInstance = null;
	private PaymentInnerCb mPaycb = null;

	public static PaycbHolder getInstance()
	{
		if(mInstance == null)
			mInstance = new PaycbHolder();
		return mInstance;
	}

	public void init(PaymentInnerCb paycb)
	{
		mPaycb = paycb;
	}

	public PaymentInnerCb getPaycb()
	{
		return mPaycb;
	}
}
