package com.telrelix.PaymentSdkV2;

import android.app.Activity;

/**
 * The game's entry to the payment SDK. The activity handed to getInstance is the PaymentCb that
 * receives each result.
 */
public class PaymentJoy {
	private static PaymentJoy mInstance = null;
	private static PaymentLogic mLogic = new PaymentLogic();

	public static void onCreate(Activity activity)
	{
		PaymentLogic.initCharge(activity);
	}

	public static PaymentJoy getInstance(Activity activity)
	{
		if(mInstance == null)
			mInstance = new PaymentJoy();
		mLogic.setCallBack((PaymentCb) activity);
		return mInstance;
	}

	public void startCharge(PaymentParam param)
	{
		mLogic.doCharge(param);
	}

	public static void onStart()
	{
		mLogic.doStart();
	}

	public static void onStop()
	{
		mLogic.doStop();
	}

	public static void onDestroy()
	{
		mLogic.doDestroy();
	}
}
