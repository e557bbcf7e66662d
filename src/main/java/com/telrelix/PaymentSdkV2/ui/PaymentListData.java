package com.telrelix.PaymentSdkV2.ui;

/**
 * One row of the payment select screen: a charge point, one of its payment types and its price.
 */
public class PaymentListData {
	private String mChgpt;
	private String mPaymentType;
	private String mPaymentPrice;

	public PaymentListData(String chgpt, String paymentType, String paymentPrice)
	{
		mChgpt = chgpt;
		mPaymentType = paymentType;
		mPaymentPrice = paymentPrice;
	}

	public String getmChgpt()
	{
		return mChgpt;
	}

	public String getmPaymentType()
	{
		return mPaymentType;
	}

	public String getmPaymentPrice()
	{
		return mPaymentPrice;
	}
}
