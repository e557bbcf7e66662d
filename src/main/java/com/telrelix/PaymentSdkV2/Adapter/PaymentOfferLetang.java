/*
 * Connects an offers wall to the payment contract. initPay initializes JMOffersClient, registers
 * its receiver and shows the wall at once. Pay asks for the user's current currency, spends all of
 * it, and posts the outcome to mHandler. mHandler then reports success with the currency name and
 * amount, or failure, through the callback. Context and callback are static, so the latest initPay
 * applies to every instance.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentResultCode;
import com.telrelix.offers.JMComsumeCurrencyLinstener;
import com.telrelix.offers.JMGetCurrencyLinstener;
import com.telrelix.offers.JMOffersClient;

import java.util.ArrayList;

public class PaymentOfferLetang extends PaymentPayImp {
	
	private static Context mContext;
	private static String TAG = "OffersLetangWall";
	static PaymentInnerCb mCbResultCb = null;
	private static final int MSG_CONSUME_SUCCESS = 0;
	private static final int MSG_CONSUME_ERROR = 1;
	
	public boolean initPay(Context context,String szAppId,String szAppKey,PaymentInnerCb p){
		boolean bInit = true;
		mCbResultCb = p;
		mContext = context;
		try {
			// Each step fetches the client again with the stored static context; an exception from
			// any of these three calls makes initPay return false.
			JMOffersClient.getInstance(mContext).initOffersWall("302", "asdfasdf", 1);
			JMOffersClient.getInstance(mContext).registerOffersReceiver();
			JMOffersClient.getInstance(mContext).showWall();
			
		} catch (Exception e) {
		
			bInit = false;
		}
		
		return bInit;
	}
	
	public void Pay(String realPoint,String szSrcMoney,String szOrderId,String szProductId){
		try{
			JMOffersClient.getInstance(mContext).getCurrency(new JMGetCurrencyLinstener(){

				// A failed currency request is ignored, so no result reaches the callback.
				public void onError() {
				}

				// The whole reported amount is consumed: a balance of 50 leads to
				// consumeCurrency(50) and, on success, a result list of [name, "50"].
				public void onSuccess(final String currencyName, final int currencyAmount) {
					//请求成功
					JMOffersClient.getInstance(mContext).consumeCurrency(currencyAmount,
							new JMComsumeCurrencyLinstener(){

								public void onError() {
									//积分扣减失败
									mHandler.sendEmptyMessage(MSG_CONSUME_ERROR);
								}

								public void onSuccess() {
									//积分扣减成功
									Message message = new Message();
									message.what = MSG_CONSUME_SUCCESS;
									message.arg1 = currencyAmount;
									message.obj = currencyName;
									mHandler.sendMessage(message);
								}
					});
				}
			});
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	}
	
	public void doStart(){
		
	}
	
	public void doStop(){
		
	}
	
	public void doDestroy(){
		
	}
	
	public void finalize(){
		
	}
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * adapter. The listeners post here, so the result is delivered on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<String> messageList = new ArrayList<String>();
			switch (msg.what) {	
			case MSG_CONSUME_SUCCESS: {
				  messageList.add(msg.obj.toString());
				  messageList.add(Integer.toString(msg.arg1));
				  mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_SUCCESS, messageList);
			}
				break;
			// Failure carries an empty list.
			case MSG_CONSUME_ERROR: {
				  mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_FAILED, messageList);
			}
				break;
			default:
				break;
			
			}
		}
	};

	@Override
	public void Final() {
		
	}
}
