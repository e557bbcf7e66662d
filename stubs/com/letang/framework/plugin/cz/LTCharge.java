/* Stand-in for the J2ME host's offer wall (an ad service that pays for installing offers): plain, it shows no offers and earns nothing. */
package com.letang.framework.plugin.cz;

import android.util.Log;

public class LTCharge {
	public static void showOffersWall() {
		Log.i("LTCharge", "offer wall: no offers (stand-in), nothing earned");
	}
}
