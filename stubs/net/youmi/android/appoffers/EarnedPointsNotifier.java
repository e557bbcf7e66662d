package net.youmi.android.appoffers;

import android.content.Context;

import java.util.List;

/** Stand-in listener of the Youmi library (see YoumiOffersManager). */
public interface EarnedPointsNotifier {
	void onEarnedPoints(Context context, List pointEarnedOrderList);
}
