package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;
import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentResultCode;
import com.telrelix.PaymentSdkV2.Payments.PaymentInterface;

import java.util.ArrayList;

/**
 * Fortumo adapter. It stores the init values and passes them to PaymentInterface on each Pay. The
 * context must be an Activity.
 */
public class PaymentFortumo extends PaymentPayImp {
	private Context mContext;
	private PaymentInnerCb mCb;
	String mSzAppId;
	String mSzAppKey;
	
	public boolean initPay(Context context, String appId, String appKey, PaymentInnerCb pcb){
		// context -> the context
		// appID -> the appId
		// appkey -> the appkey
		// pcb -> the call back
		mSzAppKey = appKey;
		mSzAppId = appId;
		mContext = context;
		mCb = pcb;
		return true;
	}
	
	public void Pay(String iapIndex, String money, String chargePoint , String iapid){
		if(iapIndex == null){
			mCb.InnerResult(PaymentResultCode.PAYMENT_FAILED, new ArrayList<String>());
		}else{
		// Only the app id, the key and chargePoint are passed on; money and iapid are not used.
		PaymentInterface.getInstance((Activity) mContext,mCb).paymentByFortumo(mSzAppId, mSzAppKey, chargePoint);  }
	}
	
	public void doStart(){
		
	}
	
	public void doStop(){
		
	}
	
	public void doDestroy(){
		// Pay must not be called after this, because the callback and the context are cleared.
		mCb = null;
		mContext = null;
		PaymentInterface.doDestroy();
		System.gc();
	}

	@Override
	public void Final() {
		
	}
}
