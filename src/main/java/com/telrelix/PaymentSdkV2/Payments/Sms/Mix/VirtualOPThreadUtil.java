/*
 * Runs virtual-coin requests (balance, add, consume) on a background thread and reports each
 * outcome to the caller's Handler as a Message whose what code names the case. Each start method
 * builds a request URL from the user id, and for add and consume also the amount and game id, then
 * starts a VirtualOPThread. Its run fetches through the channel's getVirtual and picks the code by
 * which keyword the URL contains. Consume and balance first show a ProgressDialog and keep it in
 * pgdlg, which getProgressDlg hands back so the Handler side can dismiss it; the thread never
 * dismisses it.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms.Mix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.telrelix.PaymentSdkV2.Payments.Sms.LtSmsCharge;
import com.telrelix.PaymentSdkV2.Payments.Sms.SMSCharge;

public class VirtualOPThreadUtil 
{
	private Handler hRefresh = null;
	private Activity context;
	private ProgressDialog pgdlg = null;
	
	public VirtualOPThreadUtil(Handler hRefresh, Activity context, ProgressDialog pgdlg)
	{
		this.hRefresh = hRefresh;
		this.context = context;		
		this.pgdlg = pgdlg;
	}
	
	/**
	 * 获取等待对话框
	 */
	public ProgressDialog getProgressDlg()
	{
		return this.pgdlg;
	}
	
	
	/**
	 * 虚拟币 op add, 不显示对话框
	 */
	public void startAddVirtualThread(String str_virtual_count)
	{
		new VirtualOPThread("http://server1.payhost.example/androidplus/?c=coin&a=" + "add" + "&loginNum=" + Utils.getUid(context) +"&amount=" + str_virtual_count + "&appid=" + LtSmsCharge.Instance().getChannel().getGameId()).start();
	}
	
	/**
	 * 虚拟币 op consume
	 */
	public void startConsumeVirtualThread(String str_virtual_count)
	{
		// ProgressDialog.show has to run on the UI thread, so call this from there; the new dialog
		// replaces whatever pgdlg held.
		pgdlg = ProgressDialog.show(context, "", "Paying...");
		new VirtualOPThread("http://server1.payhost.example/androidplus/?c=coin&a=" + "consume" + "&loginNum=" + Utils.getUid(context) +"&amount=" + str_virtual_count + "&appid=" + LtSmsCharge.Instance().getChannel().getGameId()).start();
	}
	
	/**
	 * 虚拟币获取值
	 */
	public void startGetAmountVirtualThread()
	{
		pgdlg = ProgressDialog.show(context, "", "Loading...");		
		LtSmsCharge.Instance().getChannel();
		new VirtualOPThread(SMSCharge.str_virtual_url + "account" + "&loginNum=" + Utils.getUid(context)).start();
	}
	
	class VirtualOPThread extends Thread
	{
		String url = null;
		public VirtualOPThread(String url)
		{
			this.url = url;
		}
		
		public void run()
		{						
			// Messages are delivered on the Handler's own thread, so the receiver can touch views
			// and the dialog safely from there.
			Message msg = Message.obtain();
			if(Utils.IsNetworkAvailable(context))
			{
				String strAmt = LtSmsCharge.Instance().getChannel().getVirtual(url);
				// Codes sent: 2 balance, 3 add, 4 consume, -1 when getVirtual returns null or no
				// keyword matches, 5 when offline. Keywords are tested as substrings of the whole
				// URL in this order, so a URL containing both "account" and "add" reports 2.
				if(url.indexOf("account") != -1 && strAmt != null)
				{
					msg.what = 2;
					msg.obj = strAmt;
					hRefresh.sendMessage(msg);
				}
				else if(url.indexOf("add") != -1 && strAmt != null)
				{
					msg.what = 3;
					msg.obj = strAmt;
					hRefresh.sendMessage(msg);
				}
				else if(url.indexOf("consume") != -1 && strAmt != null)
				{
					msg.what = 4;
					msg.obj = strAmt;
					hRefresh.sendMessage(msg);
				}
				else
				{
					msg.what = -1;
					hRefresh.sendMessage(msg);
				}
			}
			else
			{
				msg.what = 5;
				hRefresh.sendMessage(msg);
			}
						
		}
	}
}
