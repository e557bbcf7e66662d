package com.tapjoy;

/** Stand-in listener of the Tapjoy library (see TapjoyConnect). */
public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointBalance);

	void getSpendPointsResponseFailed(String error);
}
