/*
 * Turns billing outcomes into codes for a PaymentInnerCb on the thread of this handler's Looper.
 * Only BILL_FINISH messages are acted on, and their msg.obj is compared with
 * OnPurchaseListener.StatusCode values. A successful bill maps to 1, already authorized to 16, not
 * on a China Mobile network to 256, and anything else to 2. Each list holds the status name, then
 * "0", "0", and a fourth item that is the charge index on success and "0" otherwise.
 */
package com.telrelix.PaymentSdkV2.Payments.MM;

import android.os.Handler;
import android.os.Message;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import java.util.ArrayList;

import mm.vending.OnPurchaseListener;

public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	
	private PaymentInnerCb mCb;
	/**
	 * Reported only on a successful bill; it stays null unless setChargeIndex was called before
	 * the message arrives.
	 */
	private String chargeIndex;

	public void setChargeIndex(String ci){
		this.chargeIndex = ci;
	}
	
	public IAPHandler(PaymentInnerCb cb) {
		mCb = cb;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case BILL_FINISH:
		{
			// msg.obj must be non-null, since equals is called on it.
			if (msg.obj.equals(OnPurchaseListener.StatusCode.BILL_SUCCEED)) {
				ArrayList<String> l = new ArrayList<String>();
				l.add(msg.obj.toString());
				l.add("0");
				l.add("0");
				l.add(chargeIndex);
				mCb.InnerResult(1, l);
			} else if(msg.obj.equals(OnPurchaseListener.StatusCode.AUTH_SUCCEED)){
				// already authorized
				ArrayList<String> l = new ArrayList<String>();
				l.add(msg.obj.toString());
				l.add("0");
				l.add("0");
				l.add("0");
				mCb.InnerResult(16, l);
			} else if(msg.obj.equals(OnPurchaseListener.StatusCode.ENV_NOT_CMCC)){
				// not on a China Mobile network
				ArrayList<String> l = new ArrayList<String>();
				l.add(msg.obj.toString());
				l.add("0");
				l.add("0");
				l.add("0");
				mCb.InnerResult(256, l);
			} else {
				ArrayList<String> l = new ArrayList<String>();
				l.add(msg.obj.toString());
				l.add("0");
				l.add("0");
				l.add("0");
				mCb.InnerResult(2, l);
			}
		}
		break;
		// INIT_FINISH, QUERY_FINISH, UNSUB_FINISH and any other code are ignored.
		default:
			break;
		}
	}
}
