/*
 * Manages one shared interstitial ad. init initializes Mobile Ads, opens the preferences file and
 * starts a load. The show methods display the ad only when it is loaded and the stored interval
 * since the last display has passed, and they save each display time. A non-null close listener is
 * called at once when nothing is shown, or from the ad's close callback after a shown ad is
 * dismissed, so callers put their next step there.
 */
package com.talnevo.photocompressor.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class InstertialUtils {
    public static byte isLoad;
    public static boolean isShow = true;
    private AdCloseListener adCloseListener;
    private AdCloseListenerFB adCloseListenerfb;
    private AdClickListener adClickListener;
    private Context context;
    private final String INSTERTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd interstitialAd;
    private boolean isReloaded = false;
    private boolean isReloadedFB = false;
    private SharedPreferences sharedPreferences;
    private static InstertialUtils shareInstance;

    public interface AdClickListener {
        void onAdClick();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }

    public interface AdCloseListenerFB {
        void onAdClosed();
    }

    /**
     * The instance is created lazily on first request; init must run on it before showing, so that
     * the preferences and the ad object exist.
     */
    public static InstertialUtils getShareInstance() {
        if (shareInstance == null) {
            shareInstance = new InstertialUtils();
        }
        return shareInstance;
    }

    private boolean canShowInsterstitialAds() {
        InterstitialAd ad = this.interstitialAd;
        // Only a loaded ad counts; before init the ad object is null, so show calls fall through
        // to loading and then continuing.
        return ad != null && ad.isLoaded();
    }

    public void showInsterstitialAd(final AdCloseListener closeListener, AdClickListener clickListener, Context context) {
        if (canShowInsterstitialAds()) {
            this.isReloaded = false;
            this.adCloseListener = closeListener;
            this.adClickListener = clickListener;
            this.context = context;
            // Show only when enough seconds have passed since the last shown ad
            if ((System.currentTimeMillis() / 1000) - (this.sharedPreferences.getLong(AdsConfig.LAST_TIME_INSIDE, 0) / 1000) > ((long) this.sharedPreferences.getInt(AdsConfig.TIME_SHOW_BETTWEN_IN_APP, 240))) {
                this.sharedPreferences.edit().putLong(AdsConfig.LAST_TIME_INSIDE, System.currentTimeMillis()).apply();
                this.interstitialAd.show();
                return;
            }
            // When throttled, the loaded ad is kept for a later call and the caller continues
            // without waiting.
            this.adCloseListener = closeListener;
            AdCloseListener currentListener = this.adCloseListener;
            if (currentListener != null) {
                currentListener.onAdClosed();
                return;
            }
            return;
        }
        // When no ad is ready, a load is started for a later call and the caller is released
        // immediately rather than waiting for it.
        loadInterstitialAds();
        this.adCloseListener = closeListener;
        AdCloseListener currentListener = this.adCloseListener;
        if (currentListener != null) {
            currentListener.onAdClosed();
        }
    }

    /**
     * Follows the same throttle, load and listener steps as showInsterstitialAd and shares the
     * same stored last-shown time.
     */
    public void showInsterstitialAd2(AdCloseListener closeListener, AdClickListener clickListener, Context context) {
        if (canShowInsterstitialAds()) {
            this.isReloaded = false;
            this.adCloseListener = closeListener;
            this.adClickListener = clickListener;
            this.context = context;
            // Show only when enough seconds have passed since the last shown ad
            if ((System.currentTimeMillis() / 1000) - (this.sharedPreferences.getLong(AdsConfig.LAST_TIME_INSIDE, 0) / 1000) > ((long) this.sharedPreferences.getInt(AdsConfig.TIME_SHOW_BETTWEN_IN_APP, 240))) {
                this.sharedPreferences.edit().putLong(AdsConfig.LAST_TIME_INSIDE, System.currentTimeMillis()).apply();
                this.interstitialAd.show();
                return;
            }
            this.adCloseListener = closeListener;
            AdCloseListener currentListener = this.adCloseListener;
            if (currentListener != null) {
                currentListener.onAdClosed();
                return;
            }
            return;
        }
        loadInterstitialAds();
        this.adCloseListener = closeListener;
        AdCloseListener currentListener = this.adCloseListener;
        if (currentListener != null) {
            currentListener.onAdClosed();
        }
    }

    private void loadInterstitialAds() {
        InterstitialAd ad = this.interstitialAd;
        // Skips the request while a load is in flight or an ad is already waiting, so repeated
        // show calls do not stack loads.
        if (ad != null && !ad.isLoading() && !this.interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void init(Context context) {
        MobileAds.initialize(context, (InitializationStatus initializationStatus) -> {
        });
        this.sharedPreferences = context.getSharedPreferences(AdsConfig.MY_FILE_DATA, 0);
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                InstertialUtils.isLoad = 2;
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            // Forwards the dismissal to the close listener stored by the latest show call, which
            // is how a shown ad lets its caller proceed.
            public void onAdClosed() {
                super.onAdClosed();
                if (InstertialUtils.this.adCloseListener != null) {
                    InstertialUtils.this.adCloseListener.onAdClosed();
                }
            }

            public void onAdClicked() {
                super.onAdClicked();
                if (InstertialUtils.this.adClickListener != null) {
                    InstertialUtils.this.adClickListener.onAdClick();
                }
            }
        });
        // The first load starts here, so an ad may be ready by the first show call.
        loadInterstitialAds();
    }
}
