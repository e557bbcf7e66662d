/*
 * Runs a stack of payment screens that share one container layout in a host activity, using one
 * shared instance returned by Instance(). initChannelDataFromIntent must run first: it stores the
 * two activities and builds the SMS channel from intent extras. initAllCharges then registers the
 * screens and creates virtualthread. After that, pushCharges and popCharge swap which screen's
 * view fills the container. Every touch goes to the handler for the current screen type, and each
 * handler acts on ACTION_UP. Background work reports back through the hRefresh handler, which
 * dismisses progress dialogs and writes coin balances or PayPal text into whatever views are
 * showing.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Payments.Sms.Charge.ChargeType;
import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.LocalUtil;
import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.Utils;
import com.telrelix.PaymentSdkV2.Payments.Sms.Mix.VirtualOPThreadUtil;
import com.tk.dmfmdk.free.fengaj.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class LtSmsCharge implements android.view.View.OnTouchListener {
	/**
	 * Created lazily on the first call to Instance(). pushCharges, popCharge and the touch
	 * handlers reach the stack through this static field, so an object made with the public
	 * constructor alone, without Instance() ever being called, leaves ltCharge null.
	 */
	private static LtSmsCharge ltCharge = null;
	public static LtSmsCharge Instance() {
		if(ltCharge==null){
			ltCharge = new LtSmsCharge();
		}
		return ltCharge;
	}
	/**
	 * Type of the screen on top of allStackCharges. pushCharges and popCharge keep it in step with
	 * the stack, and onTouch dispatches on it. It stays null until the first push, and while it is
	 * null every touch is ignored.
	 */
	private Charge.ChargeType curChargeType;
	/**
	 * Screens in the order they were shown. popCharge never removes the bottom entry, so once
	 * something has been pushed the stack stays non-empty.
	 */
	private Stack<Charge> allStackCharges = null;
	/**
	 * Chooses which coin counter widgets updateChargeTitle writes to. Opening the EXTERNAL screen
	 * sets it to true and opening the CHINA screen sets it to false, so a balance reply lands on
	 * the screen that asked for it.
	 */
	private boolean isExternal = false;
	private Activity hostActivity;
	/**
	 * Used for the intent, toasts, dialogs and finish(). hostActivity supplies findViewById and
	 * resources. The two may be the same activity.
	 */
	private Activity context; //上下文
	/**
	 * Passed to VirtualOPThreadUtil when initAllCharges runs, so it must be assigned before that
	 * call if it is meant to be used.
	 */
	public ProgressDialog pgdlg =null;
	/**
	 * Registry that getCharge searches by type. pushCharges can only show a type that has been
	 * added here.
	 */
	private ArrayList<Charge> allCharges = null;
	/**
	 * True when the PayPal screen was opened from the EXTERNAL screen, where the user enters a
	 * free amount. False when it was opened from the select screen, where a fixed price is shown.
	 * initPayPal, hRefresh code 2 and setParams all read it, and popCharge clears it.
	 */
	private boolean external_charge_flag = false;
	private PayInfo payInfo = null;
	private SMSCharge ltChannel = null;
	public VirtualOPThreadUtil virtualthread;
	/**
	 * Coin amount shown in the CHINA and EXTERNAL descriptions. Those descriptions colour its
	 * first occurrence.
	 */
	public String needPayVirtualMoney = "200";
	/**
	 * Fixed price written into the locked amount field of the non-external PayPal screen.
	 */
	public String needPayMoney = "1.99";
	/**
	 * The field has the same name as its type. Inside this class, ProgressDialog.dismiss()
	 * therefore calls dismiss on this field. It must be assigned before
	 * libraryInitializationThread reports, or the dismiss in codes 0 and 1 throws; the catch at
	 * the end of handleMessage absorbs that exception.
	 */
	public ProgressDialog ProgressDialog = null;
	/**
	 * Set from outside this class. While it is true, startPaypal does nothing and the external
	 * PayPal button shows a toast instead of opening the PayPal screen.
	 */
	public boolean isPayPalFlag = false;
	/**
	 * Static, so it is shared by the whole process. On close, handleSMSCharge uses it to pick the
	 * first code sent to PostPayStatusThread.
	 */
	public static boolean hasPay = false;
	
	/**
	 * Runs on the looper of the thread that constructed this instance, so background threads can
	 * safely touch views by posting here. Codes 0 and 1 come from libraryInitializationThread.
	 * virtualthread is given this handler in initAllCharges. Any exception, such as a dialog or
	 * view that is not present, is printed instead of being allowed to crash the UI.
	 */
	private Handler hRefresh = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
				// Codes -1 and 5 both mean no network. Each closes virtualthread's progress dialog
				// and shows a short toast; they differ only in order.
				case -1 :
					virtualthread.getProgressDlg().dismiss();
					Toast.makeText(context,LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Log.e("HandleMessage", "HandleMessagae Failed");
					ProgressDialog.dismiss();
					Toast.makeText(context, "Failed to initialize PayPal", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Log.e("HandleMessage", "HandleMessagae successful");
					ProgressDialog.dismiss();
					initPayPal();
					break;
				// msg.obj carries the coin balance as text. In external PayPal mode it goes into
				// the PayPal description sentence between two localized parts. Otherwise it goes
				// to the coin counter chosen by isExternal.
				case 2:
					virtualthread.getProgressDlg().dismiss();
					if(external_charge_flag){
						TextView paypal_amount_description_key = (TextView) hostActivity.findViewById(R.id.paypal_charge_text);
						paypal_amount_description_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PAYPAL_CHARGE_DESCRIPT_1") +
								msg.obj.toString()+LocalUtil.getLocalString(hostActivity.getResources(), "COINS")+","+
								LocalUtil.getLocalString(hostActivity.getResources(), "PAYPAL_CHARGE_DESCRIPT_2"));
						paypal_amount_description_key.setTextSize(18);
					}else{
						updateChargeTitle(msg.obj.toString());
					}
					break;
				case 4:
					virtualthread.getProgressDlg().dismiss();
					// On success the confirm screen is popped first so the counter update
					// lands on the screen underneath. A failure ("-1") leaves the counter as it is.
					if(msg.obj.toString().equals("-1")){
						Toast.makeText(context, "Failure to Pay", Toast.LENGTH_LONG).show();
					}else{
						popCharge();
						updateChargeTitle(msg.obj.toString());
					}
					break;
				case 5:
					Toast.makeText(context, LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_SHORT).show();
					virtualthread.getProgressDlg().dismiss();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}
	};
	
	// loads the PayPal library and reports the result to hRefresh (1 = ok, 0 = failed)
	public Thread libraryInitializationThread = new Thread(){
		@Override
		public void run() {
			try {
				// Taken from the platform's message pool; sendMessage hands ownership to the
				// handler, so the message is not touched after sending.
				Message msg = Message.obtain();
				if(initPayPalLib()){
					msg.what = 1;
					hRefresh.sendMessage(msg);
				}else{
					msg.what = 0;
					hRefresh.sendMessage(msg);
				}
			} catch (Exception e) {
				Log.e("Exception", "Exception");
			}
		}
	};
	
	/**
	 * Starts with both collections empty. Nothing can be pushed until initAllCharges registers
	 * screens.
	 */
	public LtSmsCharge(){
		allStackCharges = new Stack<Charge>();
		allCharges = new ArrayList<Charge>();
	}
	
	/**
	 * Called by pushCharges after the screen's view has been added to the container, because every
	 * init method finds its widgets through hostActivity.findViewById. CHINA fetches the balance
	 * only when a network is available, while EXTERNAL always starts the fetch. The reply arrives
	 * later as code 2 on hRefresh.
	 */
	private void initChargeViews(ChargeType type){
		if(type == ChargeType.SMS){
			initSMSView();
		}
		else if(type == ChargeType.CHINA){
			isExternal = false;
			if(Utils.IsNetworkAvailable(context)){
				virtualthread.startGetAmountVirtualThread();
			}
			 initChinaView();
		}
		else if(type == ChargeType.CHINA_SMS_CHARGE){
			smsChargeVirtualView();
		}
		else if(type == ChargeType.CONFIRM){
			initConfirmView();
		}
		else if(type == ChargeType.EXTERNAL){
			isExternal = true;
			virtualthread.startGetAmountVirtualThread();
			initExternalView();
		}else if(type == ChargeType.EXTERNAL_CHARGE_SELECT){
				initExternalChargeSelectView();
		}
	}
	
	/**
	 * Reads the fee and channel identifiers from the context activity's intent and builds the SMS
	 * channel. A missing or empty Fee falls back to 10. A non-numeric Fee throws before the
	 * channel is built; the exception is printed and ltChannel keeps its earlier value, which is
	 * null on the first run.
	 */
	public void initChannelDataFromIntent(Activity hostActivity,Activity context){
		this.hostActivity = hostActivity;
		this.context = context;
		
		Intent intent = context.getIntent();
		try{
			if(intent != null){
				
				String feeText = intent.getStringExtra("Fee");
				int fee;
				if(feeText == null || feeText.length() == 0){
					fee = 10;//设置默认计费
				}else{
					fee = Integer.parseInt(feeText);
				}
				
				String channelId = intent.getStringExtra("channelId");
				String cpId = intent.getStringExtra("cpId");
				String gameId = intent.getStringExtra("gameId");
				
				ltChannel = new SMSCharge(channelId,cpId,gameId,hostActivity,context);
				ltChannel.setFee(fee);
			
				// Copies the optional extras param0 to param4 into the channel under placeholder
				// keys. For example, param2 = " abc " is stored as key "{2}" with value "abc".
				// Null or empty extras are skipped, so their placeholders are never added.
				for (int i = 0; i < 5; i++) {
					String para = intent.getStringExtra("param"+i);
					if(para==null||para.length()==0){
						continue;
					}
					para = para.trim();
					ltChannel.addValue(new StringBuilder().append("{").append(i).append("}").toString(),para);
				}	
			}
			
			
		}
		catch(Exception ex){
			System.out.print(ex.getMessage());
		}
		
	}
	
	public Charge.ChargeType chargeType(){
		return this.curChargeType;
	}
	
	/**
	 * The type must already be registered in allCharges; otherwise getCharge returns null and
	 * charge.chargeType() throws NullPointerException. The order matters: push, update
	 * curChargeType, replace the container's content, then initChargeViews. The init step needs
	 * the new view attached before it looks up widgets, and touches that arrive afterwards are
	 * dispatched by the new type.
	 */
	public void pushCharges(Charge.ChargeType type){		
		Charge charge = getCharge(type);
		ltCharge.allStackCharges.push(charge);
		this.curChargeType = charge.chargeType();
		
		LinearLayout linearLayout = (LinearLayout)hostActivity.findViewById(R.id.smsCharge);
		linearLayout.removeAllViews();
    	
    	// Gives the screen the container's own width and height values, which may be size
    	// constants such as MATCH_PARENT rather than pixels.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linearLayout.getLayoutParams().width,linearLayout.getLayoutParams().height);
    	
    	linearLayout.addView(charge.chargeView(), params);	
    	
    	this.initChargeViews(curChargeType);
	}
	/**
	 * Clears external_charge_flag even when nothing is popped. With one screen or none it does
	 * nothing else. It does not call initChargeViews again: the stored view objects keep the texts
	 * and listeners set when they were first shown.
	 */
	public void popCharge(){
		external_charge_flag = false;
		if(ltCharge.allStackCharges.size()>1)
		{
				ltCharge.allStackCharges.pop();
				Charge charge = ltCharge.allStackCharges.peek();
				if(charge != null)
				{
					this.curChargeType = charge.chargeType();
					LinearLayout linearLayout = (LinearLayout)hostActivity.findViewById(R.id.smsCharge);
					linearLayout.removeAllViews();
			    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linearLayout.getLayoutParams().width,linearLayout.getLayoutParams().height);
			    	linearLayout.addView(charge.chargeView(), params);	
				}
		}
	}
	public int getStackSize(){
		return (allStackCharges.size());
	}
	/**
	 * Needs context and hostActivity from initChannelDataFromIntent. Clearing both collections
	 * lets it be called again to start over. The close and back buttons belong to the host
	 * activity, outside the container, so they stay through every screen change. Their touches are
	 * dispatched by whichever screen is current at that moment.
	 */
	public void initAllCharges(){
		allStackCharges.clear();
		allCharges.clear();
		//sms pay view
		View sms_view = View.inflate(context, R.layout.smscharge, null);
		allCharges.add(new Charge(ChargeType.SMS,sms_view,true));	
		
		Button closeBtn = (Button)hostActivity.findViewById(R.id.close);
		Button backBtn = (Button)hostActivity.findViewById(R.id.back);
		closeBtn.setOnTouchListener(this);
		backBtn.setOnTouchListener(this);
		
		virtualthread = new VirtualOPThreadUtil(hRefresh, context, pgdlg);
		
	}
	/**
	 * Writes the received amount only while a network is available, and "0" otherwise. For
	 * example, "350" arriving while offline shows as "0". It also refreshes the user id label in
	 * the same widget group.
	 */
	private void updateChargeTitle(String amount){
		//更新通知栏的金币数字
		StringBuilder sb = new StringBuilder();
		if(Utils.IsNetworkAvailable(context))
        {
			sb.append(amount);	
        }
		else
		{
            sb.append("0");		
		}
		
		if(isExternal){
			TextView coin_num = (TextView)hostActivity.findViewById(R.id.external_coin_num);
			coin_num.setText(sb.toString());
			TextView id_desc = (TextView)hostActivity.findViewById(R.id.external_id_desc);
			id_desc.setText(Utils.getUid(context));
		}
		else{
			TextView coin_num = (TextView)hostActivity.findViewById(R.id.coin_num);
			coin_num.setText(sb.toString());
			TextView id_desc = (TextView)hostActivity.findViewById(R.id.id_desc);
			id_desc.setText(Utils.getUid(context));
		}
		
	}
	/*----------------------sms charge view---------------------------------------*/
	private void initSMSView()
	{	
		
		Resources res = hostActivity.getResources();
		
		// The drawable is applied only when the smsBg layout is present in the attached view.
		Drawable  drawable =res.getDrawable(R.drawable.google_checkout);
		LinearLayout ly = (LinearLayout)hostActivity.findViewById(R.id.smsBg);
		if(ly!=null){
			ly.setBackgroundDrawable(drawable);
		}
		TextView smsTitle = (TextView)hostActivity.findViewById(R.id.smsTitle);
		smsTitle.setText(LocalUtil.getLocalString(res, "SMS_PAYMENT"));
		
		TextView smsCharge_desc = (TextView)hostActivity.findViewById(R.id.smsCharge_desc);
		smsCharge_desc.setText(LocalUtil.getLocalString(res, "PAY_ACOUNT"));
		
		TextView smsCharge_title = (TextView)hostActivity.findViewById(R.id.smsCharge_title);
		smsCharge_title.setText(LocalUtil.getLocalString(res, "PAYMENT_DESCRIPT"));
		Button confirmBt = (Button)hostActivity.findViewById(R.id.btsmsconfirm);
		confirmBt.setText(LocalUtil.getLocalString(res, "CONFIRM_PAYMENT"));
		confirmBt.setOnTouchListener(this);
		
	}
	/*----------------------china charge view---------------------------------------*/
	public void initChinaView()
	{
		Button codeBtn = (Button)hostActivity.findViewById(R.id.getcode);//短信支付
		Button gbBtn = (Button)hostActivity.findViewById(R.id.getgb);//获取金币
		Button accountBtn = (Button)hostActivity.findViewById(R.id.account);//账户绑定
		Button serialNumberBtn = (Button)hostActivity.findViewById(R.id.serialNumber);//充值卡
		Button confirmBt = (Button)hostActivity.findViewById(R.id.confirmButton);
		
		confirmBt.setBackgroundResource(R.drawable.telrelix_button_last);
		accountBtn.setBackgroundResource(R.drawable.fortumo);
		LinearLayout top_ly = (LinearLayout)hostActivity.findViewById(R.id.top_logo_ly);
		top_ly.setBackgroundResource(R.drawable.default_icon);
		
		TextView dash_line = (TextView)hostActivity.findViewById(R.id.dash_line);
		dash_line.setBackgroundColor(Color.parseColor("#848684"));
		
		
		TextView title = (TextView)hostActivity.findViewById(R.id.title);
		title.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PLAYID"));
		
		accountBtn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "ACCOUNT_BINDING"));
		confirmBt.setText(LocalUtil.getLocalString(hostActivity.getResources(), "CONFIRM_PAYMENT"));
		codeBtn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "SMS_PAYMENT"));
		serialNumberBtn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE_CARD"));
		gbBtn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "GET_CONINS"));
		
		
		TextView charge_name = (TextView)hostActivity.findViewById(R.id.charge_name);
		charge_name.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PRO"));
		
		TextView charge_amount_desc = (TextView)hostActivity.findViewById(R.id.charge_amount_desc);
		charge_amount_desc.setText(LocalUtil.getLocalString(hostActivity.getResources(), "COINS"));
		
		TextView payway = (TextView)hostActivity.findViewById(R.id.payway);
		payway.setText(LocalUtil.getLocalString(hostActivity.getResources(), "SELECT_PAYMENT"));
		
		
		
		//CHARGE_DESCRIPT
		TextView charge_description = (TextView)hostActivity.findViewById(R.id.charge_description);
		StringBuilder description_sb = new StringBuilder();
		
		description_sb.append(LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE_DESCRIPT"));
		description_sb.append(needPayVirtualMoney);
		description_sb.append(LocalUtil.getLocalString(hostActivity.getResources(), "COINS"));
		
		// Colours only the amount. With needPayVirtualMoney = "200", the span runs from the first
		// "200" in the assembled text for 3 characters.
		int start = description_sb.indexOf(needPayVirtualMoney);
        int size = needPayVirtualMoney.length();
        SpannableString builder_s =new SpannableString(description_sb.toString());  
        builder_s.setSpan(new ForegroundColorSpan(Color.parseColor("#9D6708")), start, start+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        charge_description.setText(builder_s);  
		
		Drawable drawable2 = hostActivity.getResources().getDrawable(R.drawable.serialnumber);
		// setCompoundDrawables does not size drawables itself, so bounds are set to the minimum
		// size first; without them the icons would not show. The same drawable2 object is then
		// given to two buttons.
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		
		Drawable drawable1 = hostActivity.getResources().getDrawable(R.drawable.getcode);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		
		codeBtn.setCompoundDrawables(drawable1, null, null, null);
		gbBtn.setCompoundDrawables(drawable2, null, null, null);
		serialNumberBtn.setCompoundDrawables(drawable2, null, null, null);
		
		LinearLayout challengeLayout = (LinearLayout)hostActivity.findViewById(R.id.china_challenge);
		challengeLayout.setBackgroundResource(R.drawable.fortumo_ck);

	        codeBtn.setOnTouchListener(this);
	        gbBtn.setOnTouchListener(this);
	        confirmBt.setOnTouchListener(this);
	        accountBtn.setOnTouchListener(this);
	     
	}

	/*--------------------------external charge select view-------------------------------*/	
	public void initExternalChargeSelectView()
	{
		LinearLayout select_ly = (LinearLayout)hostActivity.findViewById(R.id.external_charge_select_bg);
		select_ly.setBackgroundResource(R.drawable.fortumo_ck);
		
		Button fortumo_btn = (Button)hostActivity.findViewById(R.id.external_select_fortumo_button);
		Button paypal_btn = (Button)hostActivity.findViewById(R.id.external_select_paypal_button);
		Button free_btn = (Button)hostActivity.findViewById(R.id.external_select_free_button);
		
		Drawable drawable1 = hostActivity.getResources().getDrawable(R.drawable.more_l_80);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		
		Drawable drawable3 = hostActivity.getResources().getDrawable(R.drawable.payicon);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		
		Drawable drawable2 = hostActivity.getResources().getDrawable(R.drawable.serialnumber);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		
		TextView select_payment_key = (TextView)hostActivity.findViewById(R.id.external_charge_select_title);
		select_payment_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "SELECT_PAYMENT"));
		
		fortumo_btn.setCompoundDrawables(drawable1, null, null, null);
		paypal_btn.setCompoundDrawables(drawable3, null, null, null);
		free_btn.setCompoundDrawables(drawable2, null, null, null);
		
		fortumo_btn.setText("Fortumo "+LocalUtil.getLocalString(hostActivity.getResources(), "PAYMENT"));
		paypal_btn.setText("PayPal "+LocalUtil.getLocalString(hostActivity.getResources(), "PAYMENT"));
		free_btn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "COINS_PAY"));
		
		fortumo_btn.setOnTouchListener(this);
		paypal_btn.setOnTouchListener(this);
		free_btn.setOnTouchListener(this);
	}

	/*--------------------------external charge view-------------------------------*/	
	public void initExternalView()
	{
		
		Button freepay_gb = (Button)hostActivity.findViewById(R.id.external_freepay);
		Button confirm_btn = (Button)hostActivity.findViewById(R.id.external_confirm_button);
		Button account_btn = (Button)hostActivity.findViewById(R.id.external_account);
		
		Button fortumo_btn = (Button)hostActivity.findViewById(R.id.external_fortumo);
		Button paypal_btn = (Button)hostActivity.findViewById(R.id.external_paypal);
		
		TextView id_key = (TextView)hostActivity.findViewById(R.id.external_id_key);
		id_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PLAYID"));
		
		TextView chargename_key = (TextView)hostActivity.findViewById(R.id.external_chargename_key);
		chargename_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PRO"));
		
		//coins
		
		TextView coin_key = (TextView)hostActivity.findViewById(R.id.external_coin_key);
		coin_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "COINS"));
		
		//Payment
		TextView select_payment_key = (TextView)hostActivity.findViewById(R.id.external_select_payment);
		select_payment_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "SELECT_PAYMENT"));
		
		
		confirm_btn.setBackgroundResource(R.drawable.telrelix_button_last);
		account_btn.setBackgroundResource(R.drawable.fortumo);
		
		LinearLayout top_ly = (LinearLayout)hostActivity.findViewById(R.id.external_top_logo_ly);
		top_ly.setBackgroundResource(R.drawable.default_icon);
		
		TextView dash_line = (TextView)hostActivity.findViewById(R.id.external_dash_line);
		dash_line.setBackgroundColor(Color.parseColor("#848684"));
		
		TextView external_charge_description = (TextView)hostActivity.findViewById(R.id.external_charge_description);
		
		StringBuilder description_sb = new StringBuilder();
		
		description_sb.append(LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE_DESCRIPT"));
		description_sb.append(needPayVirtualMoney);
		description_sb.append(LocalUtil.getLocalString(hostActivity.getResources(), "COINS"));
		
		int start = description_sb.indexOf(needPayVirtualMoney);
        int size = needPayVirtualMoney.length();
        SpannableString builder_s =new SpannableString(description_sb.toString());  
        builder_s.setSpan(new ForegroundColorSpan(Color.parseColor("#9D6708")), start, start+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        external_charge_description.setText(builder_s);  
		
		Drawable drawable2 = hostActivity.getResources().getDrawable(R.drawable.serialnumber);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		
		Drawable drawable1 = hostActivity.getResources().getDrawable(R.drawable.more_l_80);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		
		Drawable drawable3 = hostActivity.getResources().getDrawable(R.drawable.payicon);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		
		freepay_gb.setCompoundDrawables(drawable2, null, null, null);
		fortumo_btn.setCompoundDrawables(drawable1, null, null, null);
		paypal_btn.setCompoundDrawables(drawable3, null, null, null);
		
		
		LinearLayout external_challengeLayout = (LinearLayout)hostActivity.findViewById(R.id.external_china_challenge);
		external_challengeLayout.setBackgroundResource(R.drawable.fortumo_ck);

        paypal_btn.setText("PayPal "+LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE"));
		
        account_btn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "ACCOUNT_BINDING"));
        confirm_btn.setText(LocalUtil.getLocalString(hostActivity.getResources(), "CONFIRM_PAYMENT"));
        fortumo_btn.setText("Fortumo "+LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE"));
        freepay_gb.setText(LocalUtil.getLocalString(hostActivity.getResources(), "GET_CONINS"));
        
        freepay_gb.setOnTouchListener(this);
        confirm_btn.setOnTouchListener(this);
        paypal_btn.setOnTouchListener(this);
        account_btn.setOnTouchListener(this);

		
	}
	
	/*--------------------------paypal charge view-------------------------------*/
	public void startPaypal()
	{
		if (!isPayPalFlag) {
			
			Class[] paramTypes = new Class[] {};
        	 Object obj[] = new Object[] {};
        	 try {
				SmsActivity.class1.getDeclaredMethod("display_paypal", paramTypes).invoke(SmsActivity.object,obj);
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
         }
		
	}
	/**
	 * getDeclaredMethod matches parameter types exactly, so the target must declare the last
	 * parameter as Boolean, not boolean, or the lookup throws and the call is skipped after
	 * printing.
	 */
	private void setParams(String amount,String uid,String gameId,Boolean externalCharge)
	 {
		Class[] paramTypes = new Class[] {String.class,String.class,String.class,Boolean.class};
 	     Object obj[] = new Object[] {amount,uid,gameId,externalCharge};
 	     try {
 	    	 SmsActivity.class1.getDeclaredMethod("setparam", paramTypes).invoke(SmsActivity.object,obj);
 	     }
 	     catch (Exception e) {
 	    	 e.printStackTrace();
 	     }
	   }
	 /**
	  * Returns the Boolean result of start_paypal. Every exception gives false: a missing method,
	  * a throwing target, or a null result, which makes booleanValue() throw NullPointerException.
	  */
	 public boolean initPayPalLib()
	 {
		 Class[] paramTypes = new Class[] {};
    	 Object obj[] = new Object[] {};
    	 try {
    		 return ((Boolean) SmsActivity.class1.getDeclaredMethod("start_paypal", paramTypes).invoke(SmsActivity.object,obj)).booleanValue();
    	
    	 }
    	 catch (Exception e) {
    		 e.printStackTrace();
    	 }
	     return false;
	   }
	

	/**
	 * Builds the PayPal screen in one of two modes chosen by external_charge_flag. In external
	 * mode the amount field starts empty and editable, and a balance fetch is started; its code 2
	 * reply fills paypal_charge_text. Otherwise the field is locked to needPayMoney and the
	 * sentence shows that price. Both modes hand the recharge button to this touch listener.
	 */
	public void initPayPal()
	{	
		Log.e("load_PayPal_btn","load_PayPal_btn start");
		ScrollView ly = (ScrollView)hostActivity.findViewById(R.id.paypal_bg);
		ly.setBackgroundResource(R.drawable.fortumo_ck);
				
		Button load_PayPal_btn;
		
		if (external_charge_flag){
		

			TextView paypal_title_key = (TextView)hostActivity.findViewById(R.id.paypal_title_key);
			paypal_title_key.setText("PayPal "+LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE"));
			
			TextView paypal_charge_key = (TextView)hostActivity.findViewById(R.id.paypal_charge_key);
			paypal_charge_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "CHARGE_ACOUNT"));
			
			TextView paypal_payacoutn_key = (TextView)hostActivity.findViewById(R.id.paypal_payacoutn_key);
			paypal_payacoutn_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "TIP"));
			
			TextView paypal_charge_text = (TextView)hostActivity.findViewById(R.id.paypal_charge_text);
			paypal_charge_text.setText("");
			
			EditText paypalAmount = (EditText)hostActivity.findViewById(R.id.payalAmount);
			paypalAmount.setText("");
			paypalAmount.setEnabled(true);
			
			virtualthread.startGetAmountVirtualThread();
			load_PayPal_btn = (Button) hostActivity.findViewById(R.id.paypal_recharge_paypal_btn);
			
			LinearLayout.LayoutParams   params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 30;
			params.bottomMargin = 15;
			load_PayPal_btn.setBackgroundResource(R.drawable.icon);
				  Log.e("load_PayPal_btn","add checkoutbutton to pplayout");
				 
		
		}else{

			TextView paypal_title_key = (TextView)hostActivity.findViewById(R.id.paypal_title_key);
			paypal_title_key.setText("PayPal "+LocalUtil.getLocalString(hostActivity.getResources(), "PAYMENT"));
			
			TextView paypal_charge_key = (TextView)hostActivity.findViewById(R.id.paypal_charge_key);
			paypal_charge_key.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PAY_ACOUNT"));
			
			TextView paypal_payacoutn_key = (TextView)hostActivity.findViewById(R.id.paypal_payacoutn_key);
			paypal_payacoutn_key.setText("");
			
			EditText paypalAmount = (EditText)hostActivity.findViewById(R.id.payalAmount);
			
			paypalAmount.setText(needPayMoney);
		    paypalAmount.setEnabled(false);
		    paypalAmount.setFocusable(false);
		    
		    TextView paypal_amount_description_key = (TextView)hostActivity.findViewById(R.id.paypal_charge_text);
		    paypal_amount_description_key.setText("  "+LocalUtil.getLocalString(hostActivity.getResources(), "CONFIRM_PAYMENT")+" "+needPayMoney+" "+LocalUtil.getLocalString(hostActivity.getResources(), "DOLLAR")+".");
		    paypal_amount_description_key.setTextSize(18);

			 load_PayPal_btn = (Button) hostActivity.findViewById(R.id.paypal_recharge_paypal_btn);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 30;
			params.bottomMargin = 15;
			
			load_PayPal_btn.setBackgroundResource(R.drawable.icon);


		}
		
		
		load_PayPal_btn.setOnTouchListener(this);
		
		
		Log.e("load_PayPal_btn","load_PayPal_btn end");
	}
	
	/**
	 * The coin amount 200 in the description is a literal and does not read needPayVirtualMoney.
	 * handleConfirmCharge also consumes the literal "200".
	 */
	@SuppressWarnings("deprecation")
	private void initConfirmView()
	{
		Resources resources = hostActivity.getResources();
		Drawable  drawable =resources.getDrawable(R.drawable.fortumo_ck);
		LinearLayout ly = (LinearLayout)hostActivity.findViewById(R.id.confirm_bg);
		if(ly!=null)
			ly.setBackgroundDrawable(drawable);
		TextView payment = (TextView)hostActivity.findViewById(R.id.virtual_payment);
		payment.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PAYMENT:"));
		
		TextView payment_desc = (TextView)hostActivity.findViewById(R.id.virtual_payment_desc);
		payment_desc.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PAYMENT_DESCRIPT")+200+LocalUtil.getLocalString(hostActivity.getResources(), "COINS"));
		
		Button confirmBt = (Button)hostActivity.findViewById(R.id.confirm_virtual_confirm_button);
		
		confirmBt.setText(LocalUtil.getLocalString(resources, "CONFIRM_PAYMENT"));
		confirmBt.setOnTouchListener(this);
	}
	
	
	/*--------------china sms charge view----------------------------*/
	public void smsChargeVirtualView()
	{
		LinearLayout ly = (LinearLayout)hostActivity.findViewById(R.id.china_sms_bg);
		ly.setBackgroundResource(R.drawable.fortumo_ck);
		
		final RadioButton radio_charge_2 = (RadioButton)hostActivity.findViewById(R.id.radio_charge_2);
		final RadioButton radio_charge_4 = (RadioButton)hostActivity.findViewById(R.id.radio_charge_4);
		final RadioButton radio_charge_6 = (RadioButton)hostActivity.findViewById(R.id.radio_charge_6);
		final RadioButton radio_charge_8 = (RadioButton)hostActivity.findViewById(R.id.radio_charge_8);
		
		Button smsCharge_confirm_button = (Button)hostActivity.findViewById(R.id.smsCharge_confirm_button);
		
		smsCharge_confirm_button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(radio_charge_2.isChecked()){
					getChannel().setFee(20);
					
					pushCharges(ChargeType.SMS);
					getChannel().display_charge_view();
					
				}
				if(radio_charge_4.isChecked()){
					getChannel().setFee(40);
					
					pushCharges(ChargeType.SMS);
					getChannel().display_charge_view();
				}
				if(radio_charge_6.isChecked()){
					getChannel().setFee(60);
					
					pushCharges(ChargeType.SMS);
					getChannel().display_charge_view();
				}
				if(radio_charge_8.isChecked()){
					getChannel().setFee(80);
					
					pushCharges(ChargeType.SMS);
					getChannel().display_charge_view();
				}
			}
		});
		
	}



	
	/**
	 * Linear search that returns the first registered screen of the given type, or null when none
	 * matches.
	 */
	public Charge getCharge(Charge.ChargeType type){
		Charge charge = null;
		
		Iterator<Charge> iter = allCharges.iterator();
        while(iter.hasNext()) {
        	charge = iter.next();
        	if(charge.chargeType() == type){
				return charge;
			}		
        }
        return null;
	}
	
	public SMSCharge getChannel(){
		return ltChannel;
	}
	
	public Activity getHostActivity(){
		return hostActivity;
	}
	
	 /**
	  * Only SIM_STATE_ABSENT counts as missing. Other states, such as unknown or locked, return
	  * true.
	  */
	 public boolean checkSimExist() {
		    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) 
		    	return false;
		    else 
		    	return true;
		  }
	public void unregisterReceiver()
	 {
		 if (ltChannel != null) {
				ltChannel.unregisterReceiver();
			}
	 }
	
	
	 /**
	  * When the channel reports the SMS as already sent, shows a toast and pushes nothing.
	  * Otherwise it pushes the SMS screen and then has the channel check its description.
	  */
	 public void displaySMSChargeView() {
		    if (getChannel().isSendOut())
		    {
		      Toast.makeText(context, "短信支付已成功", Toast.LENGTH_LONG).show();
		    }
		    else{
		      pushCharges(ChargeType.SMS);
		      getChannel().checkChannelDesc();
		    }
		 }
	/**
	 * Returning false leaves the event unconsumed, so the view's own touch handling continues.
	 * Each handler acts only on ACTION_UP, which gives one action per tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		ChargeType chargeType = ltCharge.chargeType();
		if(chargeType == ChargeType.SMS){
			handleSMSCharge(v,event);
		}
		else if(chargeType == ChargeType.PAYPAL){
			handlePayPalCharge(v,event);
		}else if(chargeType == ChargeType.CHINA_SMS_CHARGE){
			handleSMSChargeVirtual(v,event);
		}else if(chargeType == ChargeType.CHINA){
			handleChina(v,event);
		}else if(chargeType == ChargeType.EXTERNAL){
			handleExternal(v,event);
		}else if(chargeType == ChargeType.CONFIRM){
			handleConfirmCharge(v,event);
		}else if(chargeType == ChargeType.EXTERNAL_CHARGE_SELECT){
			handleExternalChargeSelect(v,event);
		}
		return false;
	}
	
	/**
	 * On the CHINA screen, close and back both finish the activity instead of popping a screen.
	 * Confirm requires a network before pushing CONFIRM.
	 */
	private void handleChina(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			if(viewId == R.id.close){//分面退出
				context.finish();
			}
			else if(viewId == R.id.back){
				context.finish();
			}
			else if(viewId == R.id.getcode){
				displaySMSChargeView();
			}
			else if(viewId == R.id.getgb){
				Toast.makeText(context, "获取乐币正在建设中", Toast.LENGTH_LONG).show();
			}
			else if(viewId == R.id.confirmButton){
				if(Utils.IsNetworkAvailable(context))
				 {
					pushCharges(ChargeType.CONFIRM);	  
				 }else{
		    		Toast.makeText(context, LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();
		    	  }
			}
			else if(viewId == R.id.account){
				  if(Utils.IsNetworkAvailable(context))
		    	  {
		    		    // The dialog's labels are set after show(). This works because the views
		    		    // are already inflated and setText updates them in place.
		    		    View myView = View.inflate(context, R.layout.more_games,null);
		    		    
		    		    TextView nickname = (TextView) myView.findViewById(R.id.nickname);
		    		    TextView username = (TextView) myView.findViewById(R.id.username);
		    		    TextView password = (TextView) myView.findViewById(R.id.password);
		    		    TextView email = (TextView) myView.findViewById(R.id.email);
		    		    
		    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    			builder.setIcon(0);
		    			builder.setTitle(LocalUtil.getLocalString(hostActivity.getResources(), "ACCOUNT_BINDING")).setView(myView).setPositiveButton(
		    			"OK", null).setNegativeButton("Cancel", null).show();
		    			
		    			nickname.setText(LocalUtil.getLocalString(hostActivity.getResources(), "NICKNAME"));
		    			username.setText(LocalUtil.getLocalString(hostActivity.getResources(), "USERNAME"));
		    			password.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PASSWORD"));
		    			email.setText(LocalUtil.getLocalString(hostActivity.getResources(), "EMAIL"));
		    			
		    	  }
		    	  else
		    	  {
		    		 Toast.makeText(context,LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();		    		
		    	  }
			}
		}
	}
	/**
	 * Close reports a status through PostPayStatusThread with the device IMEI before finishing.
	 * The first argument is 3 when hasPay is false and 2 when it is true; the second is always 2.
	 * Confirm delegates to the channel only when one exists.
	 */
	private void handleSMSCharge(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
		   int viewId = v.getId();
		   if(viewId == R.id.close){//分面退出
			   if(!hasPay)
				   new PostPayStatusThread(3, 2, Utils.getIMEI(context)).start();
			   else
				   new PostPayStatusThread(2, 2, Utils.getIMEI(context)).start();
			   context.finish();
		   }
		   else if(viewId == R.id.btsmsconfirm){
			   SMSCharge smsChannel = ltCharge.getChannel();
				 if (smsChannel != null)
				 {
				   smsChannel.confirmSmsCharge();
				 }
		   }
		}
	}
	private void handlePayPalCharge(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			if(viewId == R.id.close){//分面退出
				// Close pops back to the previous screen, but finishes the activity when PayPal is
				// the only screen left.
				if(ltCharge.getStackSize() == 1){
				   context.finish();
				}else{
					popCharge();
				}
			}else if(viewId == R.id.back){
				context.finish();
			}
			
			else if(viewId == R.id.paypal_recharge_paypal_btn){
				EditText text = (EditText)hostActivity.findViewById(R.id.payalAmount);
				float amount = 0.0f;
				// An empty or non-numeric amount makes parseFloat throw, which shows a hint toast
				// and returns without calling PayPal. The amount stays 0.0 only when getText()
				// returns null.
				if (text.getText() != null) 
				{
					try 
					{
					  	String str = (text.getText().toString());
						// The entered amount is scaled by 100 and rounded to whole cents, e.g.
						// "1.99" becomes 199.0 and is passed on as the string "199.0".
						amount  = Math.round(Float.parseFloat(str)*100);
					}catch(Exception ex){
						Toast.makeText(
								context,
								LocalUtil.getLocalString(hostActivity.getResources(), "PAYPAL_CHARGE_DESCRIPT_2"),
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				// setParams must run before startPaypal so the reflected target holds the amount,
				// uid, game id and mode by the time display_paypal runs.
				setParams(amount+"",Utils.getUid(context),getChannel().getGameId(),external_charge_flag);
				startPaypal();
			}
		}
	}
	/**
	 * Close pops back to the screen underneath, while back finishes the activity.
	 */
	private void handleSMSChargeVirtual(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			if(viewId == R.id.close){//分面退出
				ltCharge.popCharge();
			}
			else if(viewId == R.id.back){
				context.finish();
			}
		}
	}
	
	//充值选择界面
	private void handleExternalChargeSelect(View v, MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			int viewId = v.getId();
			if(viewId == R.id.close){
				context.finish();
			}
			else if(viewId == R.id.back){
				context.finish();
			}
			else if(viewId == R.id.external_select_paypal_button){
				external_charge_flag = false;
				pushCharges(ChargeType.PAYPAL);
			}else if(viewId == R.id.external_select_free_button){
				pushCharges(ChargeType.EXTERNAL);
			}
		}
	}
	
	private void handleExternal(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			if(viewId == R.id.close){//分面退出
				ltCharge.popCharge();
			}else if(viewId == R.id.back){
				context.finish();
			}
			else if(viewId == R.id.external_paypal){
				if(Utils.IsNetworkAvailable(context)){
					// Set before pushCharges so the initPayPal it triggers builds the free-amount
					// mode. The flag stays set even when isPayPalFlag blocks the push.
					external_charge_flag = true;
					if(!isPayPalFlag)
						pushCharges(ChargeType.PAYPAL);
					else
						Toast.makeText(context, "To pay has been successfully", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(context, LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();
				}
			}
			else if(viewId == R.id.external_freepay){
				if(Utils.IsNetworkAvailable(context)){
					Toast.makeText(context, "获取乐币正在建设中！", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(context, LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();
				}
			}else if(viewId == R.id.external_confirm_button){

				if(Utils.IsNetworkAvailable(context))
				 {
					pushCharges(ChargeType.CONFIRM);	  
				 }else{
		    		Toast.makeText(context, LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();
		    	  }
		    	  
			  }else if(viewId == R.id.external_account){
				 //账户绑定
				  if(Utils.IsNetworkAvailable(context))
		    	  {
		    		    View myView = View.inflate(context, R.layout.more_games,null);
		    		    
		    		    TextView nickname = (TextView) myView.findViewById(R.id.nickname);
		    		    TextView username = (TextView) myView.findViewById(R.id.username);
		    		    TextView password = (TextView) myView.findViewById(R.id.password);
		    		    TextView email = (TextView) myView.findViewById(R.id.email);
		    		    
		    		    
		    		    
		    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    			builder.setIcon(0);
		    			builder.setTitle(LocalUtil.getLocalString(hostActivity.getResources(), "ACCOUNT_BINDING")).setView(myView).setPositiveButton(
		    			"OK", null).setNegativeButton("Cancel", null).show();
		    			
		    			nickname.setText(LocalUtil.getLocalString(hostActivity.getResources(), "NICKNAME"));
		    			username.setText(LocalUtil.getLocalString(hostActivity.getResources(), "USERNAME"));
		    			password.setText(LocalUtil.getLocalString(hostActivity.getResources(), "PASSWORD"));
		    			email.setText(LocalUtil.getLocalString(hostActivity.getResources(), "EMAIL"));
		    			
		    	  }
		    	  else
		    	  {
		    		 Toast.makeText(context,LocalUtil.getLocalString(hostActivity.getResources(), "NO_NET"), Toast.LENGTH_LONG).show();		    		
		    	  }
		    	  
			  }
		}
	}
	
	private void handleConfirmCharge(View v, MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int viewId = v.getId();
			if(viewId == R.id.close){
				ltCharge.popCharge();
			}else if(viewId == R.id.back){
				context.finish();
			}else if(viewId == R.id.confirm_virtual_confirm_button){
				// Spends 200 coins through virtualthread. A reply of "-1" in code 4 only shows a
				// toast; any other reply pops this screen and shows the returned balance.
				virtualthread.startConsumeVirtualThread("200");
			}
		}
	}
}
