package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy offer wall library, which cannot be had. The wall earns no points unless
 * a test calls earnPoints; getTapPoints reports the balance and spendTapPoints takes from it. As the
 * library answers from its own network requests, each answer comes on a thread of its own.
 */
public class TapjoyConnect {
	private static TapjoyConnect instance = null;
	private int points = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null)
			instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** For tests: the user earns points on the wall. */
	public synchronized void earnPoints(int n) {
		points += n;
	}

	public void showOffers() {
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		new Thread() {
			public void run() {
				int balance;
				synchronized (TapjoyConnect.this) {
					balance = points;
				}
				notifier.getUpdatePoints("points", balance);
			}
		}.start();
	}

	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		new Thread() {
			public void run() {
				int balance;
				synchronized (TapjoyConnect.this) {
					if (amount <= 0 || amount > points) {
						balance = -1;
					} else {
						points -= amount;
						balance = points;
					}
				}
				if (balance < 0)
					notifier.getSpendPointsResponseFailed("not enough points");
				else
					notifier.getSpendPointsResponse("points", balance);
			}
		}.start();
	}
}
