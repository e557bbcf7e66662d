/*
 * Wraps an in-app billing checkout for an activity and keeps its progress in a private
 * SharedPreferences file. initCheckout sets the key, starts a looper thread for the handler,
 * resets stale stored flags, builds the shared billing service and purchase observer, and asks
 * whether billing is supported. The observer reports back through operatorResult with integer
 * codes; that method records flags and owned product ids and forwards results to the PaycbHolder
 * callback as string lists. startCharge checks those flags in a fixed order before requesting a
 * purchase, and doDestroy tears the static service, observer and handler down.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CheckoutMain implements CheckoutResult{
	/**
	 * Static, so the service, observer and handler outlive any one call and are rebuilt by
	 * initCheckout only after doDestroy nulls them.
	 */
	private static BillingService mBillingService = null;
	private static CheckoutPurchaseObserver mPurchaseObserver = null;
	private static Handler mHandler = null;
	
	private  String mProductId = null;		//Charge item
	/**
	 * Returned to the app as the first list element for result codes 1 and 16.
	 */
	private  String mIndex = null;			//Charge id
	private  Activity mContext = null;
	
	private boolean mBInitialize = false;
	private boolean mBSupport = true;
	/*if doing in charging,getting(or buying) item operation should callback the Index to App!!*/
	private boolean mBIsCharging = false;
	
	private static CheckoutMain mInstance = null;
	private String TAG = "CheckoutMain";
	
	//If data saved too long, should delete item
	private static final long INVALID_TIME = 30 * 1000;		
	private static final String PREFE_FILE = "joy.charge.checkout";
	private static final String PREFE_FILE_TIME ="joy.charge.checkout.time";
	/**
	 * These flag keys share the prefs file with the product-id keys, so a clear in initAppData
	 * wipes both.
	 */
	private static final String RESTORE_INIT = "joy_restore_init";
	private static final String SUPPORT_INIT = "joy_support_init";
	private static final String VALIED_INIT = "joy_valied_init";
		
	/**
	 * Created on the first call and reused after that.
	 */
	public static CheckoutMain getInstance(){
		if(mInstance==null ){
			mInstance = new CheckoutMain();
		}
		return mInstance;
	}

	private static Set<String> mOwnedItems = new HashSet<String>();
	
	/**
	 * Reads a stored flag or owned product; a missing key or any exception, such as a null
	 * mContext, reads as false.
	 */
	private boolean getItemResult(String productId){
		boolean _bResult = false;
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFE_FILE, mContext.MODE_PRIVATE);
			_bResult = prefs.getBoolean(productId, false);
			Log.e(TAG, "item :" + productId + "_bResult : "+_bResult);
		}catch(Exception e){
			_bResult = false;
		}
		return _bResult;
	}
	
	/**
	 * Stamps the first run, then wipes all stored flags and owned products when more than
	 * INVALID_TIME (30,000 ms) has passed since the stamp. Example: stamp 1,000,000 and now
	 * 1,040,000 gives 40,000 > 30,000, so the file is cleared.
	 */
	private void initAppData(){
		 try {
			 SharedPreferences prefs = mContext.getSharedPreferences(PREFE_FILE, mContext.MODE_PRIVATE);
			 long _lastInitTime = prefs.getLong(VALIED_INIT, 0);
			 long _currTime = System.currentTimeMillis();
			 
			 Log.e(TAG, "_lastInitTime : " + _lastInitTime);
			 
			 if(_lastInitTime == 0){
				 prefs.edit().putLong(VALIED_INIT, _currTime).commit();
				 _lastInitTime = _currTime;
			 }
			 
			 //大于超时时间，清除预存参数
			 if( (_currTime - _lastInitTime) > INVALID_TIME ){
				 prefs.edit().clear().commit();
				 // Restamps after the clear, so the next wipe is measured from now.
				 prefs.edit().putLong(VALIED_INIT, _currTime).commit();
				 Log.e(TAG, "clear data");
			 }
			 Log.e(TAG, "last time :" + _lastInitTime + " current time : " + _currTime);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * commit writes synchronously; any failure is ignored, so the flag just reads false later.
	 */
	private void saveItem(String productId, boolean bResult){
		 try {
			 SharedPreferences prefs = mContext.getSharedPreferences(PREFE_FILE, mContext.MODE_PRIVATE);
			 prefs.edit().putBoolean(productId, bResult).commit();
		 } catch (Exception e) {
			 
		 }
	}
	
	/**
	 * Nulls the statics so the next initCheckout creates a new service and observer and reruns the
	 * support check.
	 */
	public void doDestroy(){
		if (null != mBillingService) {
			Log.e(TAG, "doDestory");
            mBillingService.unbind();
        }
		if (mPurchaseObserver != null) {
            ResponseHandler.unregister(mPurchaseObserver);
        }
		mBillingService = null;
		mPurchaseObserver = null;
		mHandler=null;
		mBInitialize = false;
		System.gc();
	}
	
	/**
	 * Puts the observer back as the single one ResponseHandler notifies, after a doDestroy-style
	 * unregister or another register.
	 */
	public void doStart(){
		if (mPurchaseObserver != null) {
			Log.e(TAG, "doStart");
            ResponseHandler.register(mPurchaseObserver);
        }
	}
	
	public void doStop(){
		if (mPurchaseObserver != null) {
			Log.e(TAG, "doStop");
        }
	}
	
	/**
	 * Must run before startCharge, because startCharge reads mBillingService and the flags this
	 * setup produces.
	 */
	public void initCheckout(Activity context,String charging_key){
		mContext = context;

		CheckoutKey.GetInstance().SetKey(charging_key.trim());
		
		if(null==mHandler){
			new LooperThread().start();
			//Wait for Looper is ready
			try {
				// Gives LooperThread time to assign mHandler before it is passed to the observer
				// constructor below.
				Thread.sleep(100);
			} catch(Exception e){					
			}
		}
		
		// Runs before the flags are read, so flags older than 30 s count as unset.
		initAppData();

		if (mBillingService == null) {
			mBillingService = new BillingService();
			mBillingService.setContext(mContext);
		}
		if (mPurchaseObserver == null) {
			mPurchaseObserver = new CheckoutPurchaseObserver(mContext, mHandler);
			ResponseHandler.register(mPurchaseObserver);
			mPurchaseObserver.registerCb(this);
		}
		// 检测是否初始化过checkbillingsupport
		if (!getItemResult(RESTORE_INIT)) {
			mBillingService.checkBillingSupported();
		}
		mBSupport = true;
	
	}
	
	/**
	 * Checks run in order: already owned gives code 16, restore not done reruns initCheckout and
	 * returns without buying, billing unsupported gives code 8, and only then is a purchase
	 * requested.
	 */
	public void startCharge(Activity context,String productId,String charging_key,String index){
		mContext = context;
		mIndex = index;
		mProductId = productId;
		
		CheckoutKey.GetInstance().SetKey(charging_key.trim());
		
		//first query item if have been purchased, only buy disposable items are not purchased
		if(getItemResult(mProductId)){
			operatorResult(16, "", productId, "");
			return ;
		}
		if (!getItemResult(RESTORE_INIT)) {
			initCheckout(mContext, charging_key);
			// The app has to call startCharge again once the restore finishes.
			return;
		}
		if(!getItemResult(SUPPORT_INIT)){
			operatorResult(8, "", "", "");
			return ;
		}
		// Makes code 1 report to the payment callback instead of only logging; it is not cleared
		// here, so later code-1 results are forwarded as well.
		mBIsCharging = true;
		if(!mBillingService.requestPurchase(mProductId, null)){
			operatorResult(2, "", "", "");
		}
	}
	@Override
	public void operatorResult(int code, String userName, String productId, String msg){
		
		
		if (code == 1) {
			// Stored as owned, so a later startCharge for this id ends at code 16.
			saveItem(productId, true);
			Toast.makeText(mContext, "Get item id :" + productId, Toast.LENGTH_SHORT).show();;
			
			Log.e(TAG, "Get item id :" + productId);
			if(mBIsCharging){
				ArrayList<String> list = new ArrayList<String>();
				list.add(mIndex);
				list.add("0");
				list.add("0");
				list.add(userName);
				PaycbHolder.getInstance().getPaycb().InnerResult(1,list);
			}else{
				Log.d(TAG,"Init Google IAB Success!");
			}
		} else if (code == 2) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(userName);
			PaycbHolder.getInstance().getPaycb().InnerResult(2,list);
			Log.d(TAG,"PAYMENT_FAILED!");
		}else if(code == 32){
			// Billing support leads straight into a restore unless one has already been recorded.
			saveItem(SUPPORT_INIT, true);
			if(!getItemResult(RESTORE_INIT)){
				if(mBillingService!=null)
				mBillingService.restoreTransactions();
			}
			Log.d(TAG,"Init ok !");
		}else if(code == 8){
			saveItem(SUPPORT_INIT, false);
			ArrayList<String> list = new ArrayList<String>();
			list.add(userName);
			PaycbHolder.getInstance().getPaycb().InnerResult(8,list);
			Log.d(TAG,"PAYMENT_NOT_SUPPORT!");
		}else if(code == 4){
			ArrayList<String> list = new ArrayList<String>();
				PaycbHolder.getInstance().getPaycb().InnerResult(4,list);
			Log.d(TAG,"PAYMENT_USR_CANCEL!");
		}else if(code == 16){
			ArrayList<String> list = new ArrayList<String>();
			list.add(mIndex);
			list.add("0");
			list.add("0");
			list.add("0");
				PaycbHolder.getInstance().getPaycb().InnerResult(16,list);
			Log.d(TAG,"PAYMENT_BUYED!");
		}else if(code == 128){
			saveItem(RESTORE_INIT, true);
			Log.d(TAG,"PAYMENT_RESTORE_OK !");
		}else if(code == 64){
			Toast.makeText(mContext, "errCode :" + msg, Toast.LENGTH_SHORT).show();
			saveItem(RESTORE_INIT, true);
		} else {
			Log.e(TAG, "Undefined result code ...");
		}
	}

	/**
	 * The Handler binds to this thread's Looper; loop() then blocks, processing its messages.
	 */
	class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare(); // 调用prepare 创建looper
            mHandler = new Handler(); // 创建handler
            Looper.loop();
        }
	}
}
