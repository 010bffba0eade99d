/*
 * A package name with the poster image URL shown on its pager page.
 */
package com.lantavel.common.remotemodule.core.data;

/** One suggested package, shown as a poster. */
public class RemotePkgInfo {
	public String mPkgName;
	public String mPosterUrl;
}
