package com.lantavel.common.remotemodule.core.data;

/** The poster's ad page; the host binds it. */
public class RemoteAdsInfo extends RemotePkgInfo {
}
