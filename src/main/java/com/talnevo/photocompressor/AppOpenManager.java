package com.talnevo.photocompressor;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.talnevo.photocompressor.ads.InstertialUtils;

/**
 * Watches the whole process: each time the app comes to the foreground it asks for the shared
 * interstitial. AppOpenManager_LifecycleAdapter delivers the ON_START event.
 */
public class AppOpenManager implements LifecycleObserver {
    private final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        InstertialUtils.getShareInstance().showInsterstitialAd(null, null, application);
    }
}
