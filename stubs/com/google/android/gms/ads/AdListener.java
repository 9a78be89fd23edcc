// Stand-in for the Google Mobile Ads SDK (19.x API), which no registry here serves: no ad ever
// loads, so no listener method is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
