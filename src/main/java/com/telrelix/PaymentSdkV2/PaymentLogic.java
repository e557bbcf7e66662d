/*
 * Drives a purchase from the game, through the configuration in PaymentConfig, to a payment
 * adapter obtained from PaymentManager. The static initCharge must succeed first: it records the
 * game activity, loads the config file and initialises the adapter of each configured charge type
 * with its app id and key, passing PaymentConfig as the adapter's result callback. doCharge then
 * selects the requested charge point and pays through its single usable charge type. The remaining
 * methods forward lifecycle events to PaymentManager or open the store page.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentManager;
import com.telrelix.PaymentSdkV2.Logic.PaymentConst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PaymentLogic {
	
	/**
	 * Static and set only by initCharge; startDetail dereferences it, so it must run after a
	 * successful initCharge.
	 */
	private  static Activity 	mGameActivity         				= null;
	private Activity				mPaymentActivity					= null;
	
	private static String TAG = "PaymentLogic";
	
	private PaymentParam 			mParam = null;
	private PaymentCb					mResultCb = null;

	
	
	protected void doCharge( PaymentParam param )
	{
		setmParam(param);

		// Reads the point chosen by setmParam, so these two calls must stay in this order; a count
		// of 0 or -1 (absent point or bad count) only logs, 1 pays, and more than 1 is
		// unsupported.
		int currentPayNum = PaymentConfig.getInstance().getCurrentChgptUseablePayNum();	
		if(currentPayNum <= 0)
		{
			Log.e(TAG, "计费点 " + mParam.getmChargePt() + " 可用支付类型数量 " + currentPayNum);
		}
		else if(1 == currentPayNum)
		{
			ArrayList<String> paramList = PaymentConfig.getInstance().getFirstUseablePaymentParam();
			if(paramList != null)
			{
				// The id and key are not used here; a null list, meaning no charge type has this
				// index, stops the payment without logging.
				ArrayList<String> appidAndKeyList = PaymentConfig.getInstance().getAppidAndKeyByPaymentType(paramList.get(0));
				if(appidAndKeyList != null)
				{
			       // Any exception from the lookups or the adapter, e.g. an absent point making
			       // GetOneChargePtPayment return null, is logged and swallowed, so doCharge
			       // itself never reports a result.
			       try
			       {
					// Adapter chosen by the config's charge type. Arguments are the real point,
					// the price, the game's index and the point's reserve1. A missing real point
					// is passed as the text "null".
					PaymentManager.getInstance().getGivenPay(paramList.get(0)).Pay(
							String.valueOf(PaymentConfig.getInstance().getRealPointByChargePointIndex(String.valueOf(mParam.getmChargePt()))), 
							paramList.get(1), 
							String.valueOf(mParam.getmChargePt()),
							PaymentConfig.getInstance().GetOneChargePtPayment(String.valueOf(mParam.getmChargePt())).mOneCgPtReserve1);
			       }
			       catch( Exception e)
			       {
			    	   Log.e(TAG, "支付异常！");
			       }
				}				
			}	
			else
				Log.e(TAG, "获取计费点 " + mParam.getmChargePt()   + " 可用支付类型错误");
		}
		else
		{
			Log.e(TAG, "此版本不支持一个计费点有多种计费方式！");
			Log.e(TAG, "此版本不支持一个计费点有多种计费方式！");
			Log.e(TAG, "此版本不支持一个计费点有多种计费方式！");
		}
	}
    
    protected void setCallBack(PaymentCb resultCb)
    {
    	mResultCb = resultCb;
    	// Results reach the game through PaymentConfig.InnerResult, which uses the callback passed
    	// here; mResultCb is only kept in this object.
    	PaymentConfig.getInstance().setCallBack(resultCb);
    }
    
    static boolean initCharge(Activity activity)
    {
    	boolean	retValue = false;
    	if(activity == null)
    	{
    		Log.e(TAG, "PaymentLogic initCharge param error !!!");
    	}
    	else
    	{
        	try
        	{
            	mGameActivity = activity;
        		
    			
        		// init config manager
        		PaymentConfig.getInstance().loadConfigFile(PaymentConst.PAYMENT_CFG_FILE, mGameActivity);
        		
            	// If this map is null because reading a charge type failed, the loop below throws
            	// and initCharge returns false.
            	Map<String, PaymentConfig.ChargeTypeIdKey> idKeysByType = PaymentConfig.getInstance().getAllPaymentTypeKv();
        				
        		Iterator iter = idKeysByType.keySet().iterator();  
        		while (iter.hasNext()) 
        		{  
        			String payType = (String)iter.next();  
        			PaymentConfig.ChargeTypeIdKey idKey = idKeysByType.get(payType);  	
        			
        			// The charge type index selects the adapter, the same value doCharge later
        			// passes to getGivenPay.
        			if(idKey != null)
        				PaymentManager.getInstance().getGivenPay(payType).initPay(mGameActivity, idKey.mId, idKey.mKey, PaymentConfig.getInstance());		        
        		}
        			
        		//init 
        		PaymentConst.init();
    			// Reached only after the config load, every adapter setup and PaymentConst.init
    			// have finished without throwing.
    			retValue = true;
        	}
        	catch( Exception e)
        	{
        		Log.e(TAG, "PaymentLogic initCharge failed !!!");
        	}
    	}
    	return retValue;
    }
    
    
    private void setmParam(PaymentParam param)
	{
    	if(param == null)
    	{
    		Log.e(TAG, "PaymentLogic setmParam param empty!!!");
    	}
    	// The charge point is stored in its string form, e.g. 3 becomes "3", which PaymentConfig
    	// turns into the key "charge_point3".
    	mParam = param;
    	
    	// 默认只支持一个计费点的支付方式
    	PaymentConfig.getInstance().setmCurrentChgPt(String.valueOf(param.getmChargePt()));
	}
	
	protected void startDetail()
	{
		//进入应用更新界面
		    Uri uri = Uri.parse("market://details?id=" +  mGameActivity.getPackageName());  
		    Intent it = new Intent(Intent.ACTION_VIEW,uri);
		    // Opens the store page for the game's own package with request code 1, using the
		    // activity saved by initCharge.
		    mGameActivity.startActivityForResult(it, 1);

	}
	
	protected void finalChg()
	{
    	PaymentManager.getInstance().finalCharge();
	}
	
	protected void doStart()
	{
		PaymentManager.getInstance().onStart();
	}
	
	
	protected void doStop()
	{
		PaymentManager.getInstance().onStop();
	}
	
	protected void doDestroy()
	{
		PaymentManager.getInstance().onDestroy();
	}
	
}
