package com.telrelix.offers;

import android.content.Context;

/**
 * Stand-in for the Letang offer wall client, which cannot be had. The wall earns no currency
 * unless a test calls earnPoints; getCurrency reports the balance and consumeCurrency takes from
 * it (an amount of nothing, or more than the balance, is an error).
 */
public class JMOffersClient {
	private static JMOffersClient instance = null;
	private int balance = 0;

	public static JMOffersClient getInstance(Context context) {
		if (instance == null)
			instance = new JMOffersClient();
		return instance;
	}

	/** For tests: the user earns currency on the wall. */
	public synchronized void earnPoints(int n) {
		balance += n;
	}

	public void initOffersWall(String appId, String appKey, int type) {
	}

	public void registerOffersReceiver() {
	}

	public void showWall() {
	}

	public void getCurrency(JMGetCurrencyLinstener listener) {
		int b;
		synchronized (this) {
			b = balance;
		}
		listener.onSuccess("积分", b);
	}

	public void consumeCurrency(int amount, JMComsumeCurrencyLinstener listener) {
		boolean ok;
		synchronized (this) {
			ok = amount > 0 && amount <= balance;
			if (ok)
				balance -= amount;
		}
		if (ok)
			listener.onSuccess();
		else
			listener.onError();
	}
}
