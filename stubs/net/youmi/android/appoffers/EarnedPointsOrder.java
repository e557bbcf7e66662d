package net.youmi.android.appoffers;

/** Stand-in for one earned-points order of the Youmi library (see YoumiOffersManager). */
public class EarnedPointsOrder {
	private int points;

	EarnedPointsOrder(int points) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}
}
