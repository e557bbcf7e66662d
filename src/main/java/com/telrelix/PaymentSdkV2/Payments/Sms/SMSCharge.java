/*
 * Runs an SMS carrier-billing flow inside a host activity. A carrier type is picked at
 * construction, and a pipe-delimited channel description is fetched over HTTP on a worker thread;
 * if that fails, built-in numbers and tips are used instead. The SMS screen is then filled in, and
 * billing messages are sent when the user confirms. Send results come back through a registered
 * broadcast receiver, which posts codes to a main-looper Handler. setFee and addValue must be
 * called before parsing or defaults run, because tips and message counts are computed from fee and
 * token.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.HttpConnUtil;
import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.Utils;
import com.tk.dmfmdk.free.fengaj.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SMSCharge
{
	private final static String SP_CMCC = "CMCC";
	private final static String SP_CU = "CU";
	private final static String SP_CT = "CT";
	/**
	 * Prepended to carrier type 1 tips. Token entries replace matching substrings literally, then
	 * String.format fills %d with the message count.
	 */
	private final static String CUT_PRICE = "{0}只需{1}元，需发送%d条短信，";
	private final static String URL_GET_CHANNEL = "http://data.gamepay.example/awlist.php?operator=";
	private final static String URL_POST_CHARGE = "http://server1.gamepay.example/charge.php?uid=%s&imei=%s&gameId=%s&charge=%d";

	public static String str_virtual_url = "http://server1.gamepay.example/androidplus/?c=coin&a=";
	/**
	 * Set by display_charge_view and cleared by jumpToSmsView. While it is set, a successful send
	 * also credits and then consumes virtual coins before finishing.
	 */
	private boolean sms_charge_flag = false;

	private String channelId;
	private String cpId;
	private String gameId;

	private String dstType;
	/**
	 * Taken once from Utils.getSPType. The values 0, 1 and 2 choose the branch in every
	 * operator-specific method.
	 */
	private int dstSPType;

	private String dstNum;
	private String dstCode;
	private String dstTip;
	private String dstTip2;
	/**
	 * Second destination, used only by carrier type 0 once firstSmsSent is true.
	 */
	private String dstNum2;
	private int dstPrice;
	/**
	 * Displayed as fee / 10 yuan, and message counts are fee * 10 / dstPrice. For example, fee 20
	 * shows 2 yuan and, with dstPrice 100, gives 2 messages.
	 */
	private int fee;

	/**
	 * Set by the receiver on the first successful type 0 send. It is cleared by a failed send and
	 * by setDefaultSettings.
	 */
	private boolean firstSmsSent = false;
	private boolean isCodeAccurate;
	private boolean isSendOut = false;
	/**
	 * Maps literal substrings to replacement text, applied to every tip built by parsing or
	 * defaults.
	 */
	private HashMap<String, String> token = new HashMap<String, String>();

	private ProgressDialog progDlg = null;
	private Activity hostActivity;
	private Activity context;

	/**
	 * Bound to the looper of the thread that constructs SMSCharge. The worker thread, countdown
	 * timer and receiver all reach the UI only through these message codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// channel lookup finished; arg1 is 200 on success
			case 101:
			{
				// arg1 stays 201 unless parsing succeeded and a non-empty destination number was
				// found. On failure, defaults overwrite any fields that were partly parsed.
				if (msg.arg1 != 200)
					setDefaultSettings();
				// progDlg exists here because checkChannelDesc only sends 101 from the branch that
				// shows the dialog.
				progDlg.dismiss();
				jumpToSmsView();
				break;
			}
			// countdown tick, arg1 holds the remaining seconds
			case 501:
			{
				// arg1 is the whole seconds left. For example, 3 formats smstip3 with 3.
				String text = String.format(context.getString(R.string.smstip3), msg.arg1);
				((Button) hostActivity.findViewById(R.id.btsmsconfirm)).setText(text);
				break;
			}
			// countdown finished
			case 502:
			{
				LtSmsCharge.hasPay = true;
				Button btn = (Button) hostActivity.findViewById(R.id.btsmsconfirm);
				btn.setEnabled(true);
				btn.setText(R.string.smstip);
				break;
			}
			// first of two messages sent
			case 601:
			{
				// First type 0 message sent. The button stays disabled from confirmSmsCharge until
				// the countdown ends, and the second tip is shown meanwhile.
				startSmsTicks();
				break;
			}
			// 602 is the second type 0 send succeeding; 603 is any type 1 send succeeding.
			case 602:
			case 603:
			{
				LtSmsCharge.hasPay = true;
				successToSendSms();
				break;
			}
			// sending failed
			case 604:
			{
				LtSmsCharge.hasPay = true;
				new PostPayStatusThread(2, 2, Utils.getIMEI(context))
						.start();
				Button btn = (Button) hostActivity.findViewById(R.id.btsmsconfirm);
				btn.setEnabled(true);
				// Clearing both flags means the next confirm starts over from the first number for
				// type 0.
				isSendOut = false;
				firstSmsSent = false;
				Toast.makeText(context, "短信支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	SMSReceiver sendSMSReceiver = null;
	SMSReceiver deliveredSMSReceiver = null;
	public SMSCharge(String channelId, String cpId, String gameId, Activity hostActivity, Activity context)
	{
		this.channelId = channelId;
		this.cpId = cpId;
		this.gameId = gameId;
		this.hostActivity = hostActivity;
		this.context = context;
		
		try
		{
			if(sendSMSReceiver == null)
			{
				sendSMSReceiver = new SMSReceiver();
			}		
			// Listens for the "LT_SMS_SEND" action; unregisterReceiver must be called later to
			// release it.
			context.registerReceiver(sendSMSReceiver, new IntentFilter("LT_SMS_SEND"));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		
		dstSPType = Utils.getSPType(context);
	}
	
	private void startSmsTicks()
	{
	    TextView text = (TextView) hostActivity.findViewById(R.id.tvsmscontent);
	    text.setText(getDstTip2());

	    (new CountDownTimer(5000, 1000)
	    {
	        public void onTick(long millisUntilFinished)
	        {
	            Message msg = Message.obtain();
	            msg.what = 501;
	            // The cast applies before the division, so 4990 ms remaining shows 4.
	            msg.arg1 = (int) millisUntilFinished / 1000;
	            mHandler.sendMessage(msg);
	        }

	        public void onFinish()
	        {
	            Message msg = Message.obtain();
	            msg.what = 502;
	            mHandler.sendMessage(msg);
	        }
	    }).start();
	}
	
	private void successToSendSms()
	{
	    // Once set, confirmSmsCharge only shows a toast, so messages are not sent again.
	    isSendOut = true;
	    String smsok = hostActivity.getString(R.string.smsok);
	    Toast.makeText(context, smsok, Toast.LENGTH_SHORT).show();
	    new PostPayStatusThread(0, 2, Utils.getIMEI(context)).start();
	    
	    
	    Intent intent = context.getIntent();
	    if(intent!=null){
	    	intent.putExtra("ChargeResult", 5001);
	    	// Gives the calling activity result code 1 with extra ChargeResult 5001 before
	    	// context.finish().
	    	context.setResult(1, context.getIntent());
	    }
	    if(sms_charge_flag)
	    {
	    	String addUrl = str_virtual_url + "add" + "&uid=" + Utils.getUid(context)
	    			+"&amount=" + (fee/10)*100 + "&appid=" + getGameId();
	    	String addResult = getVirtual(addUrl);
	    	if(addResult == null)
	    	{
	    	}
	    	((Button) hostActivity.findViewById(R.id.btsmsconfirm)).setEnabled(false);
	    	Toast.makeText(context, "短信充值成功，正在支付", Toast.LENGTH_SHORT).show();
	    	
	    	// A fixed 200 is consumed. The displayed balance is whatever getVirtual returns, which
	    	// may be null or "-1".
	    	String consumeUrl = str_virtual_url + "consume" + "&uid=" + Utils.getUid(context)
			+"&amount=" + 200 + "&appid=" + getGameId();
	    	String balance = getVirtual(consumeUrl);
	    	TextView text = (TextView) hostActivity.findViewById(R.id.tvsmscontent);
	    	text.setText("支付成功，您当前支付200乐币, 您当前账户余额:" + balance + "乐币");
	    	Toast.makeText(context, "支付成功！", Toast.LENGTH_SHORT).show();
	    }
	    context.finish();
	}
	
	public void addValue(String key, String value)
	{
		token.put(key, value);
	}

	/**
	 * Always returns false; the real outcome arrives later as handler message 101. Without a
	 * network, defaults are applied and the view filled at once.
	 */
	public boolean checkChannelDesc()
	{
		if(Utils.IsNetworkAvailable(context)){
			progDlg = ProgressDialog.show(context, "", "Loading...");
			Thread t = new Thread()
			{
				public void run()
				{
					Message msg = Message.obtain();
					msg.what = 101;
					msg.arg1 = 201;
					if(postAndParseChannel(false) && getDstNum() != null && !getDstNum().equals("")){
						msg.arg1 = 200;
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
		}
		else{
			setDefaultSettings();
			jumpToSmsView();
		}
		return false;
	}

	public void confirmSmsCharge()
	{
		// While a send is pending, the button stays disabled until the receiver's result
		// re-enables it or the activity finishes.
		if (isSmsSendOut()){
			String smsok = hostActivity.getString(R.string.smsok);
			Toast.makeText(context, smsok, Toast.LENGTH_SHORT).show();
		}
		else
		{
			((Button) hostActivity.findViewById(R.id.btsmsconfirm)).setEnabled(false);
			sendSms();
		}
	}

	/**
	 * Switches the screen to recharge mode. The balance is fetched synchronously on the caller's
	 * thread, and a null result is shown as 0; for example, fee 50 displays 5 yuan.
	 */
	public void display_charge_view()
	{
		sms_charge_flag = true;
		String getUrl = str_virtual_url + "account" + "&uid=" + Utils.getUid(context);

		String balance = getVirtual(getUrl);
		if(balance == null)
		{
			balance = "0";
		}

		TextView text = (TextView) hostActivity.findViewById(R.id.tvsmstitle);
		text.setText("充值：");

		text = (TextView) hostActivity.findViewById(R.id.tvsmstip2);
		text.setText("充值金额:");
		EditText et = (EditText) hostActivity.findViewById(R.id.eteditsmsnumber);
		et.setText(fee / 10 + "元");
		
		
		text = (TextView) hostActivity.findViewById(R.id.tvsmstip);
		text.setText("充值描述:");

		text = (TextView) hostActivity.findViewById(R.id.tvsmscontent);
		text.setText("您目前账户上剩余:" + balance + "乐币," + "您当前选择充值" + (fee / 10) +"元,今天汇率是1元人民币兑换100乐币。");

		Button bt = (Button) hostActivity.findViewById(R.id.btsmsconfirm);
		bt.setText("确认充值");
		if(!Utils.IsNetworkAvailable(context))
			bt.setEnabled(false);
	}

	public String getChannelId()
	{
		return channelId;
	}

	public String getCpId()
	{
		return cpId;
	}

	public String getDstCode()
	{
		return dstCode;
	}

	public String getDstNum()
	{
		return dstNum;
	}

	public int getDstPrice()
	{
		return dstPrice;
	}

	public String getDstTip()
	{
		return dstTip;
	}
	
	

	public String getDstTip2()
	{
		return dstTip2;
	}

	public String getDstType()
	{
		return dstType;
	}

	public String getGameId()
	{
		return gameId;
	}

	/**
	 * Returns "-1" when status is exactly the string "-1", and otherwise joyCoin as text. Any
	 * exception, such as no response, bad JSON or a missing key, yields null.
	 */
	public String getVirtual(String url)
	{
		String ret = null;
		try
		{
			byte[] content;
			content = HttpConnUtil.getConnectionResponse(url);
			JSONObject json = new JSONObject(new String(content, "UTF-8"));
			if (!(json.get("status").equals("-1")))
			{
				ret = json.get("joyCoin").toString();
			}
			else
			{
				ret = "-1";
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		return ret;
	}

	public boolean isCodeAccurate()
	{
		return isCodeAccurate;
	}

	public boolean isSendOut()
	{
		return isSendOut;
	}

	public boolean isSmsSendOut()
	{
		return isSendOut;
	}

	/**
	 * Clears recharge mode and shows the fee and the first tip. dstTip must already be set by
	 * parsing or defaults.
	 */
	public void jumpToSmsView()
	{
		sms_charge_flag = false;
		EditText et = (EditText) hostActivity.findViewById(R.id.eteditsmsnumber);
		et.setText(fee / 10 +"元");
		TextView text = (TextView) hostActivity.findViewById(R.id.tvsmscontent);
		text.setText(dstTip);

	}

	/**
	 * Expects six '|'-terminated fields, for example "1|N|C|0|100|tip|". That gives type "1",
	 * number N, code C, an accurate code, price 100 and tip "tip". A missing '|' makes substring
	 * throw, and the method returns false; fields assigned before that point keep their new
	 * values. SecurityException is rethrown to the caller.
	 */
	public boolean postAndParseChannel(boolean connectedState) throws SecurityException
	{
		try
		{
			String opType = "other";
			if (dstSPType == 0)
				opType = SP_CMCC;
			else if (dstSPType == 1)
				opType = SP_CU;
			else if (dstSPType == 2)
				opType = SP_CT;

			String url = URL_GET_CHANNEL + opType;
			byte[] content = HttpConnUtil.getConnectionResponse(url);
			if (content == null || content.length == 0)
				return false;
			String ret = new String(content, "UTF-8");

			// response: type|number|code|accurate flag|price|tip|
			int start = 0, end = 0;
			end = ret.indexOf("|", start);
			dstType = ret.substring(start, end);
			start = end + 1;
			end = ret.indexOf("|", start);
			dstNum = ret.substring(start, end);
			start = end + 1;
			end = ret.indexOf("|", start);
			dstCode = ret.substring(start, end);
			start = end + 1;
			end = ret.indexOf("|", start);
			// "0" marks the code as accurate, so sendSms sends it without appending the ids.
			isCodeAccurate = "0".equals(ret.substring(start, end));
			start = end + 1;
			end = ret.indexOf("|", start);
			dstPrice = Integer.parseInt(ret.substring(start, end));
			start = end + 1;
			end = ret.indexOf("|", start);
			dstTip = ret.substring(start, end);

			if (dstSPType == 0)
			{

				// Parts are split on '^' only when there are exactly two, so a single number or
				// tip is left unchanged.
				String[] dstNums = dstNum.split("\\^");
				if (dstNums.length == 2)
				{
					dstNum = dstNums[0];
					dstNum2 = dstNums[1];
				}
				// Tokens are replaced before the tip is split, so both halves receive them.
				for (String key : token.keySet())
				{
					dstTip = dstTip.replace(key, token.get(key));
				}
				String[] dstTips = dstTip.split("\\^");
				if (dstTips.length == 2)
				{
					dstTip = dstTips[0];
					dstTip2 = dstTips[1];
				}

			}
			else if (dstSPType == 1)
			{

				dstTip = CUT_PRICE + dstTip;
				for (String key : token.keySet())
				{
					dstTip = dstTip.replace(key, token.get(key));
				}
				// For example, fee 20 with dstPrice 100 gives 20*10/100 = 2. A dstPrice of 0
				// throws, which is caught, and the method returns false.
				dstTip = String.format(dstTip, fee * 10 / dstPrice);
			}

			return true;
		}
		catch (SecurityException e)
		{

			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Type 0 sends one message per confirm, to the first or second number, with a body such as
	 * "020#ABC" for fee 20 and ids A, B, C. Type 1 sends fee * 10 / dstPrice copies of the code,
	 * and each one triggers its own send broadcast.
	 */
	public void sendSms()
	{
		SmsUtil smsUtil = SmsUtil.getInstance(context);

		if (dstSPType == 0)
		{
			String dstNum = this.dstNum;
			if (firstSmsSent)
				dstNum = dstNum2;
			String msg = "0" + fee + "#" + cpId + gameId + channelId;
			if (dstNum != null && !dstNum.equals(""))
				smsUtil.sendTextMessage(dstNum, msg);
		}
		else if (dstSPType == 1)
		{
			String dstNum = this.dstNum;
			String dstCode = this.dstCode;
			if (!isCodeAccurate)
				dstCode += cpId + gameId + channelId;
			if (!"".equals(dstNum))
			{
				int smsCount = fee * 10 / dstPrice;
				for (int i = 0; i < smsCount; i++)
				{
					smsUtil.sendTextMessage(dstNum, dstCode);
				}
			}
		}
	}

	/**
	 * Fills built-in destinations and tips for the current carrier type. Type 0 uses two numbers
	 * and restarts at the first; types 1 and 2 put the message count into the tip.
	 */
	public void setDefaultSettings()
	{
		if (dstSPType == 0)
		{
			dstType = "1";
			isCodeAccurate = false;
			dstTip = "{0}点击确定即同意向1065800810115829发送短信以申请购买乐堂精品手游{1}元充值{2}，费用为{1}元（需发送2条短信，第1条免费，不含通信费）客服电话4001112222";
			dstTip2 = "尊敬的用户，再次点击确定即同意向1065800810125829发送短信完成支付乐堂精品手游{1}元充值{2}，费用为{1}元，不含通信费。客服电话4001112222";
			dstNum = "1065800810115829";
			dstNum2 = "1065800810125829";
			firstSmsSent = false;
			for (String key : token.keySet())
			{
				dstTip = dstTip.replace(key, token.get(key));
				dstTip2 = dstTip2.replace(key, token.get(key));
			}
		}
		else if (dstSPType == 1)
		{
			isCodeAccurate = false;
			dstTip = "{0}只需{1}元，需发送%d条短信，您将选择使用由北京北纬通信公司提供的最新节拍业务，信息费1元/条，不含通信费，继续点播开始享受服务，返回则不扣费。客服电话：4003334444。";
			dstNum = "10661098";
			dstCode = "X860L";
			dstPrice = 100;
			for (String key : token.keySet())
			{
				dstTip = dstTip.replace(key, token.get(key));
			}
			// For example, fee 30 with price 100 gives 3 messages.
			dstTip = String.format(dstTip, fee * 10 / dstPrice);

		}
		else if (dstSPType == 2)
		{
			isCodeAccurate = false;
			dstTip = "{0}只需{1}元，需发送%d条短信，您将使用由上海蔚蓝公司提供的互动体验业务，信息费1.95元/条，继续点播开始使用，取消则不扣费。客服电话021-55556666。";
			dstNum = "10662000300350";
			dstCode = "3DLT";
			dstPrice = 200;
			for (String key : token.keySet())
			{
				dstTip = dstTip.replace(key, token.get(key));
			}
			// With price 200, fee 30 gives 300/200 = 1 message.
			dstTip = String.format(dstTip, fee * 10 / dstPrice);

		}

	}

	public void setFee(int fee)
	{
		this.fee = fee;
	}

	public int spType()
	{
		return dstSPType;
	}

	public void unregisterReceiver()
	{
		
		// Android throws IllegalArgumentException if the same receiver is unregistered twice.
		context.unregisterReceiver(sendSMSReceiver);
	}

	/**
	 * Fire-and-forget GET request on a new thread. The response is ignored and errors are only
	 * printed.
	 */
	public void updateChargeToServer()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				String postUrl = String.format(URL_POST_CHARGE, Utils.getUid(context), Utils.getIMEI(context), gameId,
						fee);
				try
				{
					HttpConnUtil.getConnectionResponse(postUrl);
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * The result code comes from the sending side's broadcast. RESULT_OK is routed by carrier
	 * type, and any other code posts 604.
	 */
	class SMSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			int result = this.getResultCode();
			if (action.equals("LT_SMS_SEND"))
			{
				switch (result)
				{
				case Activity.RESULT_OK:
					if (dstSPType == 0)
					{
						Message msg = Message.obtain();
						if (!firstSmsSent)
						{
							firstSmsSent = true;
							msg.what = 601;
							mHandler.sendMessage(msg);
						}
						else if (firstSmsSent)
						{
							msg.what = 602;
							mHandler.sendMessage(msg);
						}
					}
					else if (dstSPType == 1)
					{
						Message msg = Message.obtain();
						msg.what = 603;
						mHandler.sendMessage(msg);
					}
					break;
				default:
					Message msg = Message.obtain();
					msg.what = 604;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	}
	
	
	
}
