/*
 * Ties the Tapjoy offers wall to the payment contract. The constructor starts a looper thread that
 * builds the static mHandler, and initPay requests the Tapjoy connection. Pay stores the order id,
 * shows offers and starts a thread that polls the point balance every 30 seconds. A positive
 * balance reported to getUpdatePoints is spent in full. Once the spend succeeds, polling is
 * interrupted and mHandler shows a toast and reports success.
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
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;

public class PaymentTapjoy extends PaymentPayImp implements TapjoyNotifier {

	private static Context mContext = null;
	private static String mIndex = null;
	PaymentInnerCb mCbResultCb = null;
	private static String TAG = "PaymentTapjoy";
	private static Handler mHandler = null;
	private static Thread mGetPointThread = null;

	public PaymentTapjoy() {
		Log.e(TAG, "PaymentTapjoy");
		// The poll thread is started only by Pay. The isAlive check stops repeat Pay calls from
		// starting another while it runs; once it has ended, Pay starts a new one.
		mGetPointThread = new GetPointsThread();
		new LooperThread().start();
	}

	public boolean initPay(Context context, String szAppId, String szAppKey,
			PaymentInnerCb p) {

		mContext = context;
		mCbResultCb = p;
		TapjoyConnect.requestTapjoyConnect(context, szAppId, szAppKey);

		// Returns false whatever the connection request does.
		return false;
	}

	public void Pay(String realPoint, String szSrcMoney, String szOrderId,
			String szProductId) {
		if (realPoint == null) {
			mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_FAILED, new ArrayList<String>());
		} else {
			mIndex = szOrderId;
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
			if (mGetPointThread == null || !mGetPointThread.isAlive()) {
				mGetPointThread = new GetPointsThread();
				mGetPointThread.start();
			}
		}
	}

	public void getUpdatePoints(String currencyName, final int pointTotal) {
		Log.d("tapjoy", "get response " + pointTotal);
		// A zero or negative total does nothing, so polling continues until points arrive.
		if (pointTotal > 0) {
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(
					pointTotal, new TapjoySpendPointsNotifier() {

						// spend success
						public void getSpendPointsResponse(String spentCurrencyName,
								int pointBalance) {
							if (pointTotal > 0) {
								// The interrupt ends the poll thread's sleep with
								// InterruptedException, which its catch swallows, ending the loop.
								mGetPointThread.interrupt();
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								// The amount reported is the balance that was spent, not
								// pointBalance after spending: a total of 40 yields arg1 40.
								msg.arg1 = pointTotal;
								msg.obj = spentCurrencyName;
								mHandler.sendMessage(msg);
							}
						}

						// spend failed
						public void getSpendPointsResponseFailed(String error) {
						}
					});
		}
	}

	public void getUpdatePointsFailed(String error) {

	}

	public void doStart() {

	}

	public void doStop() {

	}

	public void doDestroy() {
		mCbResultCb = null;
		mContext = null;
		mGetPointThread = null;
		// Quitting the looper returns LooperThread from Looper.loop so that thread can finish.
		if (mHandler != null)
			mHandler.getLooper().quit();
		mHandler = null;
		mIndex = null;

		System.gc();
	}

	public void Final() {
		// The interrupt ends the poll loop. Once mContext is null, a poll already past its sleep
		// skips getTapPoints.
		mGetPointThread.interrupt();
		mContext = null;
	}

	class GetPointsThread extends Thread {
		public void run() {
			try {
				while (true) {
					sleep(30000);
					// A null context skips the request, but the loop keeps sleeping until it is
					// interrupted.
					if (mContext != null) {
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
								PaymentTapjoy.this);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	class LooperThread extends Thread {
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						switch (msg.what) {
						case 1: {
							ArrayList<String> messageList = new ArrayList<String>();
							// The list order is [order id, amount, currency name], e.g. ["A1",
							// "40", name].
							messageList.add(mIndex);
							messageList.add(Integer.toString(msg.arg1));
							messageList.add(msg.obj.toString());
							Toast.makeText(mContext, "You get " + msg.arg1 + " " + msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
							mCbResultCb.InnerResult(PaymentResultCode.PAYMENT_SUCCESS, messageList);
						}
							break;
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

}
