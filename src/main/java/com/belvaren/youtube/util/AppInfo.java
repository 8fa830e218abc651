/*
 * Reads once, in the constructor, whether the package is built as debuggable.
 */
package com.belvaren.youtube.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the running application package.
 */
public final class AppInfo {

	private final boolean debuggable;

	public AppInfo(Context context) {
		// FLAG_DEBUGGABLE is one bit in a mask, so it is tested with & rather than compared with
		// ==.
		this.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public final boolean isDebuggable() {
		return debuggable;
	}
}
