/*
 * Keeps one lazily created tracker for the process, tied to the Context of the first caller, plus
 * string keys naming user actions and compression events.
 */
package com.talnevo.photocompressor.util;

import android.content.Context;
import android.os.Bundle;

public class EventTracker {
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static EventTracker instance;

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * still create a single instance.
     */
    public static EventTracker getInstance(Context context) {
        synchronized (EventTracker.class) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker(context);
                }
            }
            return instance;
        }
    }

    private Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public void logAdClicks(int clicks) {
        Bundle bundle = new Bundle();
        bundle.putInt("ad_clicks", clicks);
    }

    /**
     * Event name keys, grouped as button clicks, compression begin/end/fail, new-video
     * notification events, payment and ad-click counts of 5, 10, 20 and 50.
     */
    public static String clickExtractMp3 = "click_extract_mp3";
    public static String clickCompress = "click_compress";
    public static String clickCut = "click_cut";
    public static String clickFastForward = "click_fast_forward";
    public static String clickRemoveAds = "click_remove_ads";
    public static String clickShare = "click_share";
    public static String clickPlay = "click_play";
    public static String clickDelete = "click_delete";
    public static String clickEditor = "click_editor";
    public static String compressBegin = "compress_begin";
    public static String compressEnd = "compress_end";
    public static String compressFail = "compress_fail";
    public static String showNewVideoNotify = "show_new_video_notify";
    public static String clickNewVideoNotify = "click_new_video_notify";
    public static String clickPay = "click_pay";
    public static String adsClicks5 = "ads_clicks_5";
    public static String adsClicks10 = "ads_clicks_10";
    public static String adsClicks20 = "ads_clicks_20";
    public static String adsClicks50 = "ads_clicks_50";
    public static String compressPhoto = "compress_photo";
}
