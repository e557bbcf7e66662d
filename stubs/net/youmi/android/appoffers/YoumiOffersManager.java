package net.youmi.android.appoffers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Youmi offer wall library, which cannot be had. The wall earns no points unless
 * a test calls earnPoints; showing the wall then hands the earned orders to the notifier, once.
 */
public class YoumiOffersManager {
	private static List<EarnedPointsOrder> earned = new ArrayList<EarnedPointsOrder>();

	public static void init(Context context, String appId, String appSecret) {
	}

	/** For tests: the user earns points on the wall. */
	public static synchronized void earnPoints(int points) {
		earned.add(new EarnedPointsOrder(points));
	}

	public static void showOffers(Context context, int type, EarnedPointsNotifier notifier) {
		List<EarnedPointsOrder> orders;
		synchronized (YoumiOffersManager.class) {
			if (earned.isEmpty())
				return;
			orders = earned;
			earned = new ArrayList<EarnedPointsOrder>();
		}
		notifier.onEarnedPoints(context, orders);
	}
}
