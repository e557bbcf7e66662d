/*
 * Checks under Robolectric that the payment select screen lists the single payment type of charge
 * point "2" with its icon, name and price. It also checks that tapping that row pays through the
 * Checkout channel, closes the screen and sends the channel's answer back to the game activity.
 */
package com.telrelix.PaymentSdkV2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.EntryActivity;
import com.telrelix.PaymentSdkV2.PaymentConfig;
import com.telrelix.PaymentSdkV2.PaymentJoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The select screen lists the current point's payment types and pays with the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSelectUiTest {
	@Test
	public void listsPointTypesAndTapChargesThroughChannel() {
		// PaymentJoy is set up with the running game activity, and the charge point is set, before
		// PaymentSelectUi is built, so the list it fills comes from charge point "2".
		ActivityController<EntryActivity> game = Robolectric.buildActivity(EntryActivity.class).setup();
		PaymentJoy.getInstance(game.get());
		PaymentConfig.getInstance().setmCurrentChgPt("2");
		try {
			PaymentSelectUi ui = Robolectric.buildActivity(PaymentSelectUi.class).setup().get();
			// android.R.id.content holds the view given to setContentView; its first child is
			// taken as the screen's layout, whose first child is the list.
			ViewGroup layout = (ViewGroup) ((ViewGroup) ui.findViewById(android.R.id.content)).getChildAt(0);
			ListView list = (ListView) layout.getChildAt(0);
			assertEquals(1, list.getAdapter().getCount());
			// With a null convertView the adapter builds a fresh row, whose children are read by
			// position as icon, name and price.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
			assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
			assertEquals("Checkout", ((TextView) row.getChildAt(1)).getText().toString());
			assertEquals("0.99", ((TextView) row.getChildAt(2)).getText().toString());

			list.performItemClick(row, 0, 0);
			// idle() runs what is queued on the main looper, where the channel's answer arrives;
			// without it the finish and log checks below would run too early.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(ui.isFinishing());
			// the Checkout channel's answer (unpaid: user canceled) reached the game's PaymentCb
			assertEquals("result + 4", ShadowLog.getLogsForTag("EntryActivity").get(0).msg);
		} finally {
			// In a finally block so the game activity is torn down even when an assertion above
			// fails.
			game.destroy();
		}
	}
}
