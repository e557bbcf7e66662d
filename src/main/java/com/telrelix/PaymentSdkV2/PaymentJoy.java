package com.telrelix.PaymentSdkV2;

import android.app.Activity;

/**
 * The game's entry to the payment SDK. The activity handed to getInstance, when it is a PaymentCb,
 * receives each result; otherwise the one given to setCallBack does.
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
		if(activity instanceof PaymentCb)
			mLogic.setCallBack((PaymentCb) activity);
		return mInstance;
	}

	/** For a game whose activity is not its PaymentCb. */
	public static void setCallBack(PaymentCb cb)
	{
		mLogic.setCallBack(cb);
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
