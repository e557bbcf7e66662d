/* Stand-in for the J2ME host's image class: a javax.microedition.lcdui.Image whose a() hands out its Android Bitmap. */
package com.letang.framework.plugin.a.a;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Image;

public class n_2 extends Image {
	public n_2(Bitmap bitmap) {
		super(bitmap);
	}

	public Bitmap a() {
		return bitmap;
	}
}
