/* Stand-in for the Google Mobile Ads SDK: no ad network is here, so it serves no ad and calls no listener on its own. */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
