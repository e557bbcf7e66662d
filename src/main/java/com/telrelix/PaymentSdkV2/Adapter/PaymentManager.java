/*
 * Keeps one payment channel adapter per charge type index and passes the host activity's lifecycle
 * on to every adapter made so far. getGivenPay builds an adapter the first time its type is asked
 * for, then returns that same object for the same key. onStart, onStop and finalCharge reach only
 * adapters already in the map. onDestroy tears them all down and empties the map, so the next
 * getGivenPay builds fresh ones.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import com.telrelix.PaymentSdkV2.Logic.PaymentConst;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one adapter per charge type index (PaymentConst.PAYMENT_TYPE_*), made on first use.
 */
public class PaymentManager {
	private static PaymentManager mInstance = null;
	/**
	 * Keyed by the type string exactly as passed. The map keeps insertion order, so lifecycle
	 * calls reach adapters in the order they were first requested.
	 */
	private Map<String, PaymentPayImp> mPays = new LinkedHashMap<String, PaymentPayImp>();

	public static PaymentManager getInstance()
	{
		if(mInstance == null)
			mInstance = new PaymentManager();
		return mInstance;
	}

	/**
	 * Returns null for a type index that no channel has.
	 */
	public PaymentPayImp getGivenPay(String type)
	{
		PaymentPayImp pay = mPays.get(type);
		if(pay == null)
		{
			// A type that is not a number throws NumberFormatException here, before anything is
			// cached.
			switch(Integer.parseInt(type))
			{
			case PaymentConst.PAYMENT_TYPE_FORTUMO:		pay = new PaymentFortumo();		break;
			case PaymentConst.PAYMENT_TYPE_PAYPAL:		pay = new PaymentPaypal();		break;
			case PaymentConst.PAYMENT_TYPE_CHECKOUT:	pay = new PaymentCheckout();	break;
			case PaymentConst.PAYMENT_TYPE_SMS:			pay = new PaymentSms();			break;
			case PaymentConst.PAYMENT_TYPE_YOUMI:		pay = new PaymentOfferYoumi();	break;
			case PaymentConst.PAYMENT_TYPE_TAPJOY:		pay = new PaymentTapjoy();		break;
			case PaymentConst.PAYMENT_TYPE_LETANG:		pay = new PaymentOfferLetang();	break;
			case PaymentConst.PAYMENT_TYPE_MM:			pay = new PaymentMM();			break;
			// Unknown indexes are not cached, so every call with one parses again and returns null
			// again.
			default:	return null;
			}
			mPays.put(type, pay);
		}
		return pay;
	}

	public void finalCharge()
	{
		for(PaymentPayImp pay : mPays.values())
			pay.Final();
	}

	public void onStart()
	{
		for(PaymentPayImp pay : mPays.values())
			pay.doStart();
	}

	public void onStop()
	{
		for(PaymentPayImp pay : mPays.values())
			pay.doStop();
	}

	// Adapters are made anew for the next activity.
	public void onDestroy()
	{
		for(PaymentPayImp pay : mPays.values())
			pay.doDestroy();
		// After this, the lifecycle calls reach nothing until getGivenPay builds new adapters.
		mPays.clear();
	}
}
