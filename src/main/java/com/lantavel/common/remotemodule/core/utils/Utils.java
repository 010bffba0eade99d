/*
 * Build check that is true on any build type other than user, such as eng.
 */
package com.lantavel.common.remotemodule.core.utils;

import android.os.Build;

public class Utils {
	public static boolean isDebugBuild() {
		return !"user".equals(Build.TYPE);
	}
}
