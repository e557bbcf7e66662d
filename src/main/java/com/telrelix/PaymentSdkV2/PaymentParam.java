package com.telrelix.PaymentSdkV2;

/**
 * One charge request: the charge point of joy_payment.chg ("charge_point" + N).
 */
public class PaymentParam {
	private int mChargePt;

	public PaymentParam(int chargePoint)
	{
		mChargePt = chargePoint;
	}

	public int getmChargePt()
	{
		return mChargePt;
	}
}
