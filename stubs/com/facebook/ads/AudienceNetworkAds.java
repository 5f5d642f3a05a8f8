/*
 * Stand-in for the Audience Network ad SDK (com.facebook.ads), which no registry here serves. An
 * ad service is not rebuilt: the banner is a plain 50dp placeholder and nothing reaches a network.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
    }
}
