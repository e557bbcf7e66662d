package com.telrelix.PaymentSdkV2.Payments.Sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends text messages. The radio answers each one with the broadcast "LT_SMS_SEND" that
 * SMSCharge's receiver listens to; its result code tells whether the message went out.
 */
public class SmsUtil
{
	private static SmsUtil instance = null;
	private Context context;

	public static SmsUtil getInstance(Context context)
	{
		if (instance == null)
			instance = new SmsUtil();
		instance.context = context;
		return instance;
	}

	public void sendTextMessage(String number, String text)
	{
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("LT_SMS_SEND"),
				PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
	}
}
