package com.tapjoy;

/** Stand-in listener of the Tapjoy library (see TapjoyConnect). */
public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
