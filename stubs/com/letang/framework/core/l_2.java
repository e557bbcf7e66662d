/* Stand-in for the J2ME host's resource opener: a J2ME path such as "/bin/uiform.bin" opens the Android asset "bin/uiform.bin". */
package com.letang.framework.core;

import android.app.ActivityThread;

import java.io.IOException;
import java.io.InputStream;

public class l_2 {
	public static final l_2 a = new l_2();

	public InputStream c(String path) throws IOException {
		return ActivityThread.currentApplication().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
	}
}
