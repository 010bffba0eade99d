/*
 * Per-theme data; the fragments set mUsed and mInstalled while they build rows.
 */
package com.lantavel.common.remotemodule.core.data;

public class ThemeInfo {
	public String mPkgName;
	public String mName;
	public String mPreviewSUrl;
	public boolean mUsed;
	public boolean mInstalled;
}
