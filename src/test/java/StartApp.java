/*
 * Starts a launcher activity under Robolectric and runs a script of user steps against it, both
 * taken from system properties. start() matches the "activity" property against the package's
 * launcher activities, pushes each match, and then for each whitespace-separated step calls take()
 * and prints the screen with show(). The stack of controllers acts as the back stack: settle()
 * pushes activities started for result and pops finished ones. The requests list runs alongside it
 * so that each result goes back to the activity below. pass() moves real time and the main
 * looper's clock forward together. Each screen is printed as its visible texts plus a numbered
 * PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gamepay.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts one of the app's launcher activities in Robolectric and takes the user's steps, printing
 * what the screen shows after each. Run by name (README):
 * mvn -q test -Dtest=StartApp -Dactivity=com.EntryActivity -Dsteps="tap:btnotherIndex wait:1"
 */
@RunWith(game.J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The activity launched from start() is at index 0 and the current screen is last, as top()
	 * reads it; every other method assumes the list is not empty.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Holds one request code for each activity that settle() pushes, in the same order, so the
	 * launched root has no entry and the two lists shrink together.
	 */
	private final List<Integer> requests = new ArrayList<>();
	/**
	 * Counts the toasts already reported, so show() prints a toast only if one appeared since the
	 * previous screen.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		System.out.println("pay-server stand-in on port " + PayServer.start());
		String qualifiers = System.getProperty("qualifiers", "");
		// Applies a device configuration such as a screen size or locale before any activity is
		// built; an empty property keeps Robolectric's default.
		if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
		String wanted = System.getProperty("activity", "com.EntryActivity");
		// Restricting the query to MAIN/LAUNCHER in this package means only launcher activities
		// can match, and wanted is compared with the fully qualified class name.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
			if (info.activityInfo.name.equals(wanted)) {
				// Giving the intent an explicit component lets push() load the class from its
				// name.
				launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				push(launch);
			}
		}
		if (stack.isEmpty()) throw new IllegalArgumentException("no launcher activity " + wanted);
		show("start");
		String steps = System.getProperty("steps", "").trim();
		// Splitting an empty string would give one empty step, which take() rejects as unknown, so
		// an empty property becomes an empty array instead.
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			take(step);
			show(step);
		}
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent) throws ClassNotFoundException {
		// Loads the activity class from the intent's component name; the cast is unchecked because
		// forName returns Class<?>.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the activity is on screen before any step
		// runs.
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void take(String step) throws Exception {
		// The limit of 2 keeps any later colons inside the argument. "touch:10,20" gives ["touch",
		// "10,20"], and a bare "wait" gives an empty argument, which parseDouble rejects.
		String[] kv = step.split(":", 2);
		String arg = kv.length > 1 ? kv[1] : "";
		switch (kv[0]) {
		case "tap": { // tap:NAME (an R.id) or tap:TYPE/NAME (e.g. string/app_name)
			// "string/app_name" gives type "string" and name "app_name". For "btnotherIndex" there
			// is no slash, so indexOf returns -1, substring(0) keeps the whole name and the type
			// is "id".
			String type = arg.contains("/") ? arg.substring(0, arg.indexOf('/')) : "id";
			String name = arg.substring(arg.indexOf('/') + 1);
			// getIdentifier returns 0 for an unknown name, so findViewById finds nothing and the
			// step fails with the argument in its message.
			int id = top().getResources().getIdentifier(name, type, top().getPackageName());
			View view = top().findViewById(id);
			if (view == null) throw new IllegalArgumentException("no view " + arg + " on screen");
			long now = SystemClock.uptimeMillis(); // a finger down and up, for views that listen to touches or clicks
			// (1,1) is in the view's own coordinates, just inside its top-left corner, so the
			// touch lands on the view itself whatever its size.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			break;
		}
		case "touch": { // touch:X,Y in window pixels
			String[] xy = arg.split(",");
			// Fewer than two comma-separated values throws an index exception.
			float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
			View root = top().getWindow().getDecorView();
			long now = SystemClock.uptimeMillis();
			// Dispatching to the decor view lets the view hierarchy route the touch to whichever
			// view lies under the point.
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			break;
		}
		case "key": { // key:BACK, key:DPAD_LEFT, key:5 ...
			// The name is built from the argument in upper case, so "key:back" becomes
			// KEYCODE_BACK.
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			pass(0.3); // held for six of the game's 50 ms ticks
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		}
		case "wait": // wait:SECONDS
			// Seconds can be fractional, e.g. wait:1.5 runs about thirty 50 ms slices in pass().
			pass(Double.parseDouble(arg));
			break;
		case "sim": // sim:46000, the SIM's operator (MCC+MNC), read when the SMS screen opens
			// This must come before the step that opens the SMS screen, because the screen reads
			// the operator when it opens.
			shadowOf((TelephonyManager) top().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(arg);
			break;
		case "net": // net:off, no network (the SMS channel falls back to its built-in defaults)
			// A null active network reads as offline.
			shadowOf((ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			break;
		case "radio": { // radio:ok or radio:fail, the radio's answer to the last SMS sent
			// Fails if nothing has been sent yet.
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if (sms == null) throw new IllegalStateException("no SMS was sent");
			System.out.println("   sms sent to " + sms.getDestinationAddress() + ": " + sms.getText());
			// Replays the sent message's saved intent as an ordered broadcast with the radio's
			// result code. "ok" gives RESULT_OK and any other argument gives the generic failure.
			top().sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null,
					arg.equals("ok") ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
		pass(0.3); // a few ticks, so that what runs on its own thread (the game) has drawn the step's answer
		// settle() runs after the pause so that activities started or finished by the step are
		// already on the looper's records.
		settle();
	}

	/** Real time and the main looper's clock together. */
	private static void pass(double seconds) throws InterruptedException {
		// The deadline uses the wall clock, so a value of zero or less runs no slice at all.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			// Each slice moves the looper's clock 50 ms and sleeps 50 ms of real time, so delayed
			// main-thread work and work on other threads both advance. 0.3 s gives about six
			// slices.
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Opens what the top activity started and closes what finished, handing results back as Android does. */
	private void settle() throws Exception {
		// Repeats until a pass changes nothing, so a chain such as one activity opening another,
		// or several finishing in turn, is followed to its end.
		for (boolean moved = true; moved;) {
			moved = false;
			// Runs queued main-thread work first, so starts and finishes posted by the step are
			// visible below.
			ShadowLooper.idleMainLooper();
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			// An implicit intent has no component and is not opened. Robolectric's getter removes
			// it from the queue, so the loop does not meet it again.
			if (next != null && next.intent.getComponent() != null) {
				requests.add(next.requestCode);
				push(next.intent);
				moved = true;
			} else if (top().isFinishing() && stack.size() > 1) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				int resultCode = shadowOf(done.get()).getResultCode();
				Intent data = shadowOf(done.get()).getResultIntent();
				// The finished activity is taken through pause, stop and destroy before its result
				// is handed to the one below, as Android orders it.
				done.pause().stop().destroy();
				int request = requests.remove(requests.size() - 1);
				// A negative code is what a start without result records, so such an activity gets
				// no onActivityResult.
				if (request >= 0) shadowOf(top()).callOnActivityResult(request, resultCode, data);
				moved = true;
			}
		}
	}

	private void show(String step) throws Exception {
		Activity activity = top();
		System.out.println("== " + step + " -> " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		List<String> texts = new ArrayList<>();
		View root = activity.getWindow().getDecorView();
		collect(root, texts);
		// Only the most recent dialog is added, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
		for (String text : texts) System.out.println("   text: " + text);
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Even if several toasts appeared since the last screen, only the newest text is printed.
		if (shown.size() > toasts) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		toasts = shown.size();
		// A root that has not been laid out has zero size, and createBitmap rejects a zero
		// dimension, so each side is at least 1.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		// The number is the count of files already in the directory, so steps in one run get
		// step-00, step-01 and so on. Files left from earlier runs, or any other files there, push
		// the numbers on.
		File png = new File(dir, String.format("step-%02d.png", dir.list().length));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   png: " + png.getAbsolutePath());
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false if this view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!view.isShown()) return;
		// Empty texts are left out; texts are collected depth-first, with children in index order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
