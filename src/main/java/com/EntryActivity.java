/*
 * Shows a screen whose two buttons each start a paid charge through the PaymentJoy SDK, and
 * reports the outcome in a toast. The activity is both the click listener and the SDK's result
 * callback. PaymentJoy is set up in onCreate, and onStart, onStop and onDestroy are passed on to
 * the SDK.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;
import com.telrelix.PaymentSdkV2.PaymentResultCode;
import com.tk.dmfmdk.free.fengaj.R;

public class EntryActivity extends Activity implements View.OnClickListener, PaymentCb {
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// Back closes the activity on key release, and every key-up returns true, so each one is
		// treated as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button btn = (Button) this.findViewById(R.string.app_name);
		btn.setOnClickListener(this);
		btn = (Button) this.findViewById(R.id.btnotherIndex);
		btn.setOnClickListener(this);
		PaymentJoy.onCreate(EntryActivity.this);
	}

	/*
	 * 支付结果回调：1 成功，2 失败，16 已购买过，8 不支持该计费方式。
	 */
	@Override
	public void PaymentResult(int result,String[] param) {
		android.util.Log.e("EntryActivity", "result + " + result);
		// The success toast reads the item id from param[3] and the failure toast reads param[0],
		// so the array must be long enough for whichever case applies.
		if (PaymentResultCode.PAYMENT_SUCCESS == result) {
			Toast.makeText(this, "计费成功，获得物品, id " + param[3], Toast.LENGTH_SHORT).show();
		} else if (PaymentResultCode.PAYMENT_FAILED == result) {
			Toast.makeText(this, "计费失败 failercode : " + param[0], Toast.LENGTH_SHORT).show();
		} else if (PaymentResultCode.PAYMENT_BUYED == result) {
			Toast.makeText(this, "已经购买过了，无需重复购买，即将进入游戏。。", Toast.LENGTH_SHORT).show();
		} else if(PaymentResultCode.PAYMENT_NOT_SUPPORT == result) {
			Toast.makeText(this, "不支持checkout 计费", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			// Only btnotherIndex requests charge point 1; any other Button, including the first
			// one registered, falls through to point 2.
			if (((Button) v).getId() == R.id.btnotherIndex)
			{
				PaymentParam paymentp = new PaymentParam(1); // 计费点编号，代表不同的物品
				PaymentJoy.getInstance(EntryActivity.this).startCharge(paymentp);
			} else {
				PaymentParam paymentp = new PaymentParam(2); // 计费点编号，代表不同的物品
				PaymentJoy.getInstance(EntryActivity.this).startCharge(paymentp);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PaymentJoy.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		PaymentJoy.onStart();	
	};
	@Override
	protected void onStop() {
		super.onStop();
		PaymentJoy.onStop();
	};
}
