/*
 * Launches payment screens from the host activity and tracks which flow was last started.
 * getInstance creates the single instance with an activity and a callback, which it hands to
 * PaycbHolder. Later calls return that instance and ignore their arguments until doDestroy clears
 * it. Each payment method puts its data into an Intent, sets the target activity and starts it for
 * result with its own request code, so the host's onActivityResult can tell the flows apart.
 * Exceptions thrown while launching are caught and printed, not rethrown.
 */
package com.telrelix.PaymentSdkV2.Payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fortumo.android.Fortumo;
import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.Fortumo.FortumoPaymentActivity;
import com.telrelix.PaymentSdkV2.Payments.Paypal.PaypalPaymentActivity;
import com.telrelix.PaymentSdkV2.Payments.Sms.SmsActivity;
import com.tk.dmfmdk.free.fengaj.R;

public class PaymentInterface {
	/**---------------------------------------------------------------------**/
	// 自定义
	public static final int REQUEST_CODE_PAYPAL		 				= 1;
	/**
	 * These codes are passed to startActivityForResult and come back to the host activity with the
	 * result; this class uses PAYPAL, FORTUMO and SMS.
	 */
	public static final int REQUEST_CODE_FORTUMO				 	= 2;
	public static final int REQUEST_CODE_INAPPBILLING 				= 3;
	public static final int REQUEST_CODE_TAPJOY             		= 4;
	public static final int REQUEST_CODE_YOUMI             		    = 5;
	public static final int REQUEST_CODE_SMS             	        = 6;
	
	/**---------------------------------------------------------------------**/
	
	/**---------------------------------------------------------------------**/
	// 定制参数
	public static final String EXTRA_GOODS_NAME = "EXTRA_GOODS_NAME";
	public static final String EXTRA_GOODS_ID = "EXTRA_GOODS_ID";
	public static final String EXTRA_GOODS_PRICE = "EXTRA_GOODS_PRICE";
	/**
	 * The key string is "EXTRA_GOODS_COUNT", not the constant's name, so receivers must read it
	 * through this constant.
	 */
	public static final String EXTRA_GOODS_AMOUNT = "EXTRA_GOODS_COUNT";
	public static final String EXTRA_APP_NAME = "EXTRA_APP_NAME";
	public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
	public static final String EXTRA_CHARGE_ORDER_ID = "EXTRA_CHARGE_ORDER_ID";
	public static final String EXTRA_CHARGE_INDEX = "EXTRA_CHARGE_INDEX";
	public static final String EXTRA_GOODS_KEY = "EXTRA_GOODS_KEY";
	public static final String EXTRA_PAYMENT_RESULT = "EXTRA_PAYMENT_RESULT";
	
	/**---------------------------------------------------------------------**/
	// 公用
	public final static int RESULT_CODE_PAYMENT_SUCCESS = 1; // 支付成功
	public final static int RESULT_CODE_PAYMENT_FAILL = 2; // 支付失败
	
	/**---------------------------------------------------------------------**/
	private Activity mContext = null;
	private static PaymentInterface instance = null;
	/**
	 * 0 means no flow started; paymentByPayPal sets 1 and paymentByFortumo sets 2, while
	 * paymentBySms leaves it unchanged.
	 */
	private int mPaymentType = 0;

	/**---------------------------------------------------------------------**/

    public static PaymentInterface getInstance(Activity context, PaymentInnerCb cb){
        if(instance == null)
            instance = new PaymentInterface(context, cb);
        return instance;
    }

	public static void doDestroy() {
        if (instance != null) {
            // Dropping the activity reference lets it be collected; the next getInstance builds a
            // new instance and registers its callback with PaycbHolder again.
            instance.mContext = null;
            instance = null;
            System.gc();
        }
    }

	private PaymentInterface(Activity context, PaymentInnerCb cb){
		  // The callback is stored in PaycbHolder, not in this object.
		  PaycbHolder.getInstance().init(cb);
          mContext = context;
    }

    public void enablePaymentBroadcast() {
        try {
            // Catching Error as well as Exception means a linkage error such as
            // NoClassDefFoundError from the Fortumo library is swallowed without output.
            Fortumo.enablePaymentBroadcast(mContext, "com.telrelix.PaymentSdkV2.PAYMENT_BROADCAST_PERMISSION");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
        	
        }
    }
    
    public void disablePaymentBroadcast() {
    	try {
    		// Only Exception is caught here, so an Error from the Fortumo library reaches the
    		// caller.
    		Fortumo.disablePaymentBroadcast(mContext);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public int getPaymentType() {
    	return mPaymentType;
    }
    
    public void resetPaymentType() {
    	mPaymentType = 0;
    }
    
    public void paymentIsSupportCheckout() {
    }
    
    /**
     * 充值Fortumo
     */
    public void paymentByFortumo(String fortumoServiceId , String fortumoServiceSecret, 
    		String appname) {
    	try {
    		// The service id goes under EXTRA_GOODS_ID and the secret under EXTRA_GOODS_KEY, so
    		// FortumoPaymentActivity must read them from those keys.
    		mPaymentType = 2;
    		Intent intent = new Intent();
            intent.putExtra(EXTRA_GOODS_ID, fortumoServiceId);
            intent.putExtra(EXTRA_GOODS_NAME, appname);
            intent.putExtra(EXTRA_GOODS_KEY, fortumoServiceSecret);
            intent.setClass(mContext, FortumoPaymentActivity.class);
            mContext.startActivityForResult(intent, REQUEST_CODE_FORTUMO);
        } catch (Exception e) {
            e.printStackTrace();
    	}
    }
    
    /**
     * 充值PayPal
     */
    public void paymentByPayPal(String goodsId, String appname, String goods_name,
    		String price, String appId) {
        try {
        	 mPaymentType = 1;
        	 Intent intent = new Intent();
        	 intent.setClass(mContext, PaypalPaymentActivity.class);
        	 intent.putExtra(EXTRA_GOODS_ID, goodsId);
             intent.putExtra(EXTRA_APP_NAME, appname);
             intent.putExtra(EXTRA_GOODS_NAME, goods_name);
             intent.putExtra(EXTRA_GOODS_PRICE, price);
             intent.putExtra(EXTRA_APP_ID, appId);
    		 Bundle extras = new Bundle();
    		 // The price is sent as a string; the result returns with REQUEST_CODE_PAYPAL.
    		 mContext.startActivityForResult(intent, REQUEST_CODE_PAYPAL);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public void paymentBySms(String channelId, String gameId, String cpId, String fee) {
		try {
			Intent intent = new Intent();
			// SMS extras use plain string keys, not the EXTRA_ constants, so SmsActivity must read
			// these exact names.
			intent.putExtra("Fee", fee);
			intent.putExtra("cpId", cpId);
			intent.putExtra("gameId", gameId);
			// Next, six prompt texts are read from the host app's string resources in its current
			// locale and sent as param0 to param5.
			intent.putExtra("channelId", channelId);
			
			// 短信提示文字资源
			intent.putExtra("param0", mContext.getString(R.string.sms_param0));
			intent.putExtra("param1", mContext.getString(R.string.sms_param1));
			intent.putExtra("param2", mContext.getString(R.string.sms_param2));
			intent.putExtra("param3", mContext.getString(R.string.sms_param3));
			intent.putExtra("param4", mContext.getString(R.string.sms_param4));
			intent.putExtra("param5", mContext.getString(R.string.sms_param5));
			
			intent.setClass(mContext, SmsActivity.class);
			// The result returns with REQUEST_CODE_SMS.
			mContext.startActivityForResult(intent, REQUEST_CODE_SMS);
		} catch (Exception e) {
			e.printStackTrace();	
		}
    }
}
