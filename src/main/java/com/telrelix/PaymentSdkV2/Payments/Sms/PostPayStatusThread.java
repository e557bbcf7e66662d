package com.telrelix.PaymentSdkV2.Payments.Sms;

import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.HttpConnUtil;

/**
 * Reports a pay status to the pay server: 0 sent and paid, 2 failed, 3 closed unpaid. The second
 * number is the pay type (2 for SMS).
 */
public class PostPayStatusThread extends Thread
{
	private final static String URL_POST_STATUS = "http://server1.gamepay.example/paystatus.php?status=%d&type=%d&imei=%s";

	private int status;
	private int type;
	private String imei;

	public PostPayStatusThread(int status, int type, String imei)
	{
		this.status = status;
		this.type = type;
		this.imei = imei;
	}

	public void run()
	{
		try
		{
			HttpConnUtil.getConnectionResponse(String.format(URL_POST_STATUS, status, type, imei));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
