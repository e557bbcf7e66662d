/*
 * Wraps the mm.vending Purchase API. initPay shares the callback through PaycbHolder, builds a
 * Purchase and starts a looper thread that owns the IAPHandler. It then registers an IAPListener
 * tied to that handler. Pay records the product id on the handler and places the order, and
 * doDestroy drops every reference.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;
import android.os.Looper;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.MM.IAPHandler;
import com.telrelix.PaymentSdkV2.Payments.MM.IAPListener;
import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import mm.vending.Purchase;

public class PaymentMM extends PaymentPayImp {
	private Purchase purchase;
    private IAPListener iapListener;
    private IAPHandler iapHandler;
	private PaymentInnerCb mCb;
	
	@Override
	public boolean initPay(Context context,String szAppId,String szAppKey,PaymentInnerCb p) {
		boolean bInit = false;
		try {
			mCb = p;
			PaycbHolder.getInstance().init(mCb);
			purchase = new Purchase(context,szAppId,szAppKey,false);
			// The handler lives on its own looper thread; give it a moment to be created.
			if(iapHandler == null) {
				new LooperThread().start();
				try {
					Thread.sleep(100);	
				} catch(Exception e) {}
			}
			iapListener = new IAPListener(context,iapHandler);
			purchase.init(iapListener);
			bInit = true;
		} catch (Exception e) {
		
			e.printStackTrace();
		}

		// False when any step above throws; the exception is printed and not rethrown.
		return bInit;
	}
	
	@Override
	public void Pay(String realPoint,String szSrcMoney,String szOrderId,String szProductId) {
		try {
			// A missing money or order id returns silently with no callback. A non-numeric money
			// string makes parseInt throw NumberFormatException, which the catch prints.
			if(szSrcMoney == null || szOrderId == null) {
				return;
			}
			iapHandler.setChargeIndex(szProductId);
			purchase.checkAndOrder(szProductId, Integer.parseInt(szSrcMoney), iapListener);
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}

	}

	
	@Override
	public void doStart() {
	}

	@Override
	public void doStop() {
	}

	@Override
	public void doDestroy() {
		mCb = null;
		purchase = null;
		iapHandler = null;
		iapListener = null;
		
		System.gc();
	}

	class LooperThread extends Thread {
		public void run() {
			Looper.prepare();
			// Built after Looper.prepare, so its messages run on this thread's looper; the field
			// stays null until this line runs.
			iapHandler = new IAPHandler(mCb);
			Looper.loop();
		}
	}



	@Override
	public void Final() {
		
	}

}
