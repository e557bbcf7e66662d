/*
 * Bridges an earned-points offers wall to the payment contract. The constructor starts a looper
 * thread that creates the static mHandler. initPay initializes YoumiOffersManager, and Pay stores
 * the order id and shows offers with this object as the notifier. onEarnedPoints sums the points
 * of the reported orders and, if the sum is positive, posts it to mHandler, which shows a toast
 * and reports success. All fields are static, so instances share them.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentResultCode;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.EarnedPointsNotifier;
import net.youmi.android.appoffers.EarnedPointsOrder;
import net.youmi.android.appoffers.YoumiOffersManager;

public class PaymentOfferYoumi extends PaymentPayImp implements
		EarnedPointsNotifier {

	private static Context mContext = null;
	private static String TAG = "OffersYoumiWall";
	private static final int MSG_TYPE_NOTIFY = 1;
	private static int mCacheMoney = 0;
	private static String mIndex = null;
	static PaymentInnerCb mCbResultCb = null;
	private static Handler mHandler = null;

	public PaymentOfferYoumi() {
		Log.e(TAG, "PaymentOfferYoumi");
		// mHandler is assigned on the new thread, so it stays null until that thread has run
		// Looper.prepare and built the handler.
		new LooperThread().start();
	}

	public boolean initPay(Context context, String szAppId, String szAppKey,
			PaymentInnerCb p) {
		mCbResultCb = p;
		mContext = context;
		boolean bInit = false;

		try {
			YoumiOffersManager.init(mContext, szAppId, szAppKey);
			bInit = true;
		} catch (Exception e) {
			bInit = false;
		}

		// False only when YoumiOffersManager.init throws.
		return bInit;
	}

	public void Pay(String realPoint, String szSrcMoney, String szOrderId,
			String szProductId) {
		try {
			// A null realPoint reports code 2. Otherwise szOrderId is kept and attached to the next
			// points report.
			if (realPoint == null) {
				mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_FAILED, new ArrayList<String>());
			} else {
				mIndex = szOrderId;
				// 显示全屏推荐
				YoumiOffersManager.showOffers(mContext, 0, this);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void doStart() {

	}

	public void doStop() {

	}

	public void doDestroy() {
		mCbResultCb = null;
		mContext = null;
		mHandler = null;
		System.gc();
	}

	public void finalize() {

	}

	public void onEarnedPoints(Context context, List pointEarnedOrderList) {
		try {
			if (pointEarnedOrderList != null) {
				for (int i = 0; i < pointEarnedOrderList.size(); i++) {
					EarnedPointsOrder temp = (EarnedPointsOrder) pointEarnedOrderList
							.get(i);
					// 将积分进行累计
					mCacheMoney += temp.getPoints();
				}
				if (mCacheMoney > 0) {
					Message msg = new Message();
					msg.what = MSG_TYPE_NOTIFY;
					msg.arg1 = mCacheMoney;
					msg.obj = "钻石";
					mHandler.sendMessage(msg);
				}
				// Reset after each report, whether or not a message was sent, so one report's
				// total does not carry into the next.
				mCacheMoney = 0;
			} else {
				// 没有赚取的积分订单
				Log.d(TAG, "onPullPoints:pointsList is null");
			}
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}

	class LooperThread extends Thread {
		public void run() {

			Looper.prepare();

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						case MSG_TYPE_NOTIFY: {
							Toast.makeText(mContext,
									"您获得了 " + msg.arg1 + " " + msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							// The three inserts give [name, order id, amount], e.g. [name, "A1",
							// "15"]. add(1, …) needs the order id to be at index 0 already.
							ArrayList<String> messageList = new ArrayList<String>();
							messageList.add(mIndex);
							messageList.add(1, Integer.toString(msg.arg1));
							messageList.add(0, msg.obj.toString());
							mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_SUCCESS, messageList);
							break;
						}

						default:
							break;
						}

					} catch (Error e) {
						e.printStackTrace();
					}

				}

			};

			Looper.loop();

		}
	}

	@Override
	public void Final() {

	}
}
