package com.talnevo.photocompressor;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Finds the removable card's root, which AppUtils uses for document URIs of non-primary volumes,
 * and starts the app-open interstitial.
 */
public class MainApplication extends Application {
    public static String ext_sdcard;
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ext_sdcard = findExtSdcard(this);
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * The second app-specific external folder lies on the removable card; its root is the part
     * before "/Android/". Null when there is no card.
     */
    private static String findExtSdcard(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if (dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        String path = dirs[1].getAbsolutePath();
        int android = path.indexOf("/Android/");
        return android > 0 ? path.substring(0, android) : path;
    }
}
