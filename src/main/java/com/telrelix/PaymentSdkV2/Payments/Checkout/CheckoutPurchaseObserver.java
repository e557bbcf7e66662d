/*
 * Turns billing responses that ResponseHandler delivers into the integer codes of the registered
 * CheckoutResult: 32 or 8 for billing supported or not, 1 or 4 for a purchase state, 4 or 2 for a
 * cancelled or failed purchase request, and 128 or 64 for restore success or error. registerCb
 * must come first; until then each result is only logged and dropped. The code is passed with a
 * user id, product id and message, mostly empty strings.
 */
package com.telrelix.PaymentSdkV2.Payments.Checkout;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class CheckoutPurchaseObserver extends PurchaseObserver {
	
	private String TAG = "CheckoutPurchaseObserver";
    private static final String DB_INITIALIZED = "db_initialized";
    private Activity mActivity;
    private CheckoutResult mCallBack = null;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    public CheckoutPurchaseObserver(Activity activity, Handler handler) {
        super(activity,handler);
        mActivity = activity;
    }
    
   //forward result to the registered callback
    private void handleResult(int code, String userName, String productId, String msg){
    	if(mCallBack!=null){
    		mCallBack.operatorResult(code,userName,productId,msg);
    	}else{
    		Log.e(TAG,"Result callback failed! Did you forgot to init charge ?");
    	}
    }

    /**
     * Its code decides whether CheckoutMain goes on to restore (32) or reports unsupported (8).
     */
    @Override
    public void onBillingSupported(boolean supported) {
        if (!supported) {
        	handleResult(8,"","","");
        }else{
        	handleResult(32,"","","");
        }
    }
    
    /**
     * Any state other than PURCHASED is reported as code 4, the same code as a user cancel.
     */
    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
            String userid, int quantity, long purchaseTime, String developerPayload) {

        if(purchaseState == Consts.PurchaseState.PURCHASED){
        	Log.e("onPurchaseStateChange","PurchaseState.PURCHASED:"+productId);
        	handleResult(1,userid,productId,"");
        }else{
        	Log.e("onPurchaseStateChange","PurchaseState.PURCHASED: failed :"+productId+" "+purchaseState);
        	handleResult(4,userid,productId,"");
        }
    }

        /**
         * RESULT_OK forwards nothing; the outcome arrives later through onPurchaseStateChange.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
        	
        	if(responseCode == Consts.ResponseCode.RESULT_OK){
        		Log.e("onRequestPurchaseResponse","PurchaseState.RESULT_OK:");
        		
        	}else if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED){
        		handleResult(4,"","",""+responseCode);
        	}else{
        		handleResult(2,"","",""+responseCode);
        	}
        }

        /**
         * Both error branches send code 64; a response code outside these lists sends nothing,
         * leaving the restore unrecorded.
         */
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
        	
        	if(responseCode == Consts.ResponseCode.RESULT_OK){
        		Log.e("onRestoreTransactionsResponse","ResponseCode.RESULT_OK:");
        		handleResult(128,"","",""+responseCode);
        	}else if( responseCode == Consts.ResponseCode.RESULT_USER_CANCELED
        			||responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE
        			||responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE
        			||responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE
        			||responseCode == Consts.ResponseCode.RESULT_ERROR
        	){
        		handleResult(64,"","",""+responseCode);
        	}else if(responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR){
        		handleResult(64,"","",""+responseCode);
        	}
        }
        
    /**
     * Holds a single callback; a second call replaces the first.
     */
    public void registerCb(CheckoutResult callBack){
    	mCallBack=callBack;
    }
}
