/*
 * Stand-in for the Audience Network ad SDK (com.facebook.ads), which no registry here serves. An
 * ad service is not rebuilt: the banner is a plain 50dp placeholder and nothing reaches a network.
 */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /** Height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
