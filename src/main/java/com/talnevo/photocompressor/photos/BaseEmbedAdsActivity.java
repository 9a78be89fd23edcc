/*
 * Base activity for screens that embed a native ad in a container. showAd stores the container and
 * loads an ad, refreshTask calls showAd again with the stored container, and hideAd clears the
 * container and cancels any pending refresh. onDestroy cancels the refresh and destroys the held
 * native ad. Subclasses supply the ad unit id.
 */
package com.talnevo.photocompressor.photos;

import android.os.Handler;
import android.view.ViewGroup;

import com.talnevo.photocompressor.BaseActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public abstract class BaseEmbedAdsActivity extends BaseActivity {
    public ViewGroup adContainer;
    private UnifiedNativeAd nativeAd;
    private Handler handler = new Handler();
    Runnable refreshTask = new AdRefreshTask();
    public void showAd(ViewGroup adContainer) {
        this.adContainer = adContainer;
        loadAd();
    }
    class AdRefreshTask implements Runnable {

        @Override
        public void run() {
            showAd(adContainer);
        }
    }
    public void hideAd() {
        if (adContainer != null)
            adContainer.removeAllViews();
        // Removing the callback stops a queued refresh from filling the container again after it
        // was cleared.
        handler.removeCallbacks(refreshTask);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract String getAdUnitId();

    private void loadAd() {

    }
}
