/*
 * Device helpers for the charge screens: the player id, which is the IMEI, a connectivity check,
 * and the SIM operator mapped to a small code.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms.Mix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Utils
{
	/**
	 * The player's id: the phone's IMEI.
	 */
	public static String getUid(Context context)
	{
		return getIMEI(context);
	}

	public static boolean IsNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable; a network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}

	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			return tm.getDeviceId();
		}
		catch (SecurityException e)
		{
			// Without the phone-state permission the id becomes an empty string instead of an
			// exception reaching the caller.
			return "";
		}
	}

	/**
	 * The SIM's operator from its MCC+MNC: 0 China Mobile, 1 China Unicom, 2 China Telecom, -1 any
	 * other or none.
	 */
	public static int getSPType(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getSimOperator();
		// A missing operator string gives -1, the same as an unknown operator.
		if (op == null)
			return -1;
		if (op.equals("46000") || op.equals("46002") || op.equals("46007"))
			return 0;
		if (op.equals("46001") || op.equals("46006"))
			return 1;
		if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
			return 2;
		return -1;
	}
}
