// Stand-in for the Google Mobile Ads SDK (19.x API): a native ad, never loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract void destroy();
}
