/*
 * Tests the SMS channel against PayServer, started before each test. It covers how a channel line
 * is parsed for each SIM operator, the two-message charge started from the demo, and the offline
 * path with a failed send. The bare host activity only supplies a context for SMSCharge and for
 * building SmsActivity intents. radio() plays the radio's answer by replaying the sent intent, and
 * posted() polls PayServer's recorded status posts, because they arrive from another thread.
 */
package com.telrelix.PaymentSdkV2.Payments.Sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.EntryActivity;
import com.tk.dmfmdk.free.fengaj.R;

import gamepay.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** SMS channel: channel lookup on the pay-server stand-in, sending, the radio's answers, the result. */
@RunWith(RobolectricTestRunner.class)
public class SmsChargeTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		PayServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void setSim(String operator) {
		// The operator is given as MCC+MNC and is set before a channel is built, so each case
		// parses that operator's line.
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	private SMSCharge channel() {
		// The fee and the values for the placeholders {0}, {1} and {4} are filled into the tips.
		// Here "A", "2" and "400" appear in the tip checked for operator 46001.
		SMSCharge c = new SMSCharge("ch", "cp", "g", host, host);
		c.setFee(20);
		c.addValue("{0}", "A");
		c.addValue("{1}", "2");
		c.addValue("{4}", "400");
		return c;
	}

	@Test
	public void channelLineParsedPerOperator() {
		setSim("46000");
		SMSCharge c = channel();
		// Returns true once the server's line for the operator has been fetched and parsed.
		assertTrue(c.postAndParseChannel(false));
		assertEquals("106580081", c.getDstNum());
		assertTrue(c.getDstTip().startsWith("A确定后将向106580081发送短信"));
		assertEquals("再次确定将向106580082发送短信完成支付2元", c.getDstTip2());

		setSim("46001");
		c = channel();
		assertTrue(c.postAndParseChannel(false));
		// The four fields are joined with "|", so one assertion checks them all.
		assertEquals("1066109|B51|false|100", c.getDstNum() + "|" + c.getDstCode() + "|" + c.isCodeAccurate() + "|" + c.getDstPrice());
		assertEquals("A只需2元，需发送2条短信，信息费1元/条，不含通信费，客服电话400。", c.getDstTip());

		setSim("46003");
		c = channel();
		assertTrue(c.postAndParseChannel(false));
		assertEquals("106620003|3DT|true|200", c.getDstNum() + "|" + c.getDstCode() + "|" + c.isCodeAccurate() + "|" + c.getDstPrice());

		setSim("310260");
		// This operator has no channel line, so parsing fails.
		assertFalse(channel().postAndParseChannel(false));
	}

	private void tap(Activity a) {
		// Only an ACTION_UP event is sent, and the test relies on that alone to trigger the send.
		a.findViewById(R.id.btsmsconfirm).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The radio answers the last sent message. */
	private ShadowSmsManager.TextSmsParams radio(Activity a, int resultCode) {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Replays the saved sent intent as an ordered broadcast carrying the given result code, as
		// the radio would.
		a.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return sms;
	}

	private static boolean posted(String status) throws InterruptedException {
		// Checks up to 100 times, 50 ms apart, for a post with this status and type=2.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (String p : PayServer.posts())
				if (p.startsWith("/paystatus.php?status=" + status + "&type=2"))
					return true;
		return false;
	}

	@Test
	public void cmccChargeFromDemoSendsTwoMessagesAroundCountdown() throws Exception {
		setSim("46000");
		ActivityController<EntryActivity> demo = Robolectric.buildActivity(EntryActivity.class).setup();
		try {
			// The demo's button opens SmsActivity for result, and that intent is reused to build
			// it.
			demo.get().findViewById(R.id.btnotherIndex).performClick();
			Intent intent = shadowOf(demo.get()).getNextStartedActivityForResult().intent;
			SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, intent).setup().get();
			TextView content = sms.findViewById(R.id.tvsmscontent);
			// The content text is filled in asynchronously, so the main looper is idled for up to
			// 5 s until it appears.
			for (int i = 0; i < 100 && content.getText().length() == 0; i++, Thread.sleep(50))
				shadowOf(Looper.getMainLooper()).idle();
			assertEquals("尊敬的用户，确定后将向106580081发送短信购买Tank的200金币，费用2元（共2条短信，第1条免费）", content.getText().toString());

			tap(sms);
			// Both messages carry the same text: "0", then the intent's Fee, then the fixed
			// suffix.
			String text = "0" + intent.getStringExtra("Fee") + "#sms_cp_id1sms_channel_id";
			ShadowSmsManager.TextSmsParams first = radio(sms, Activity.RESULT_OK);
			assertEquals("106580081 " + text, first.getDestinationAddress() + " " + first.getText());
			Button confirm = sms.findViewById(R.id.btsmsconfirm);
			assertEquals("再次确定将向106580082发送短信完成支付2元", content.getText().toString());
			// Two seconds after the first send, the button shows its countdown. Four seconds later
			// it is enabled again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("请稍候 3 秒", confirm.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertTrue(confirm.isEnabled());

			tap(sms);
			ShadowSmsManager.TextSmsParams second = radio(sms, Activity.RESULT_OK);
			assertEquals("106580082 " + text, second.getDestinationAddress() + " " + second.getText());
			assertTrue(sms.isFinishing());
			assertEquals(1, shadowOf(sms).getResultCode());
			// A paid charge finishes with result code 1 and ChargeResult 5001, and posts status 0.
			assertEquals(5001, shadowOf(sms).getResultIntent().getIntExtra("ChargeResult", 0));
			assertEquals("短信已发送，支付成功", ShadowToast.getTextOfLatestToast());
			assertTrue(posted("0"));
		} finally {
			demo.destroy();
		}
	}

	@Test
	public void offlineDefaultsAndFailedSend() throws Exception {
		setSim("46001");
		// With no network, the channel uses its built-in defaults. The param1 of " 2 " still shows
		// as "2元" in the tip.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(host, SmsActivity.class).putExtra("Fee", "20").putExtra("cpId", "cp")
				.putExtra("gameId", "g").putExtra("channelId", "ch").putExtra("param0", "A").putExtra("param1", " 2 ");
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class, intent).setup().get();
		assertTrue(((TextView) sms.findViewById(R.id.tvsmscontent)).getText().toString()
				.startsWith("A只需2元，需发送2条短信，您将选择使用由北京北纬通信公司提供的最新节拍业务"));

		tap(sms);
		ShadowSmsManager.TextSmsParams sms1 = radio(sms, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// A failed send shows a failure toast, enables the button again for a retry and posts
		// status 2.
		assertEquals("10661098 X860Lcpgch", sms1.getDestinationAddress() + " " + sms1.getText());
		assertEquals("短信支付失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.findViewById(R.id.btsmsconfirm).isEnabled());
		assertTrue(posted("2"));

		// A volume key leaves the screen open, while Back finishes it.
		sms.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(sms.isFinishing());
		sms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(sms.isFinishing());
	}
}
