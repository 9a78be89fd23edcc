/*
 * Stores the app's settings in the default SharedPreferences behind one shared instance. Getters
 * read fixed keys with fixed defaults, and setters write through one shared editor with apply().
 * It also keeps a per-day ad click counter: recordAdClick counts clicks and logs at set counts,
 * and canShowAd resets the counter when the day changes and refuses ads once the count reaches
 * adClickThreshold. isAdsDisabled combines the stored blacklist flag with the static adsEnabled
 * switch.
 */
package com.talnevo.photocompressor.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talnevo.photocompressor.util.EventTracker;
import com.talnevo.photocompressor.util.Logger;

import java.util.Calendar;

public class  AppPreferences {

    private static AppPreferences instance;

    private Context context;
    private SharedPreferences preferences;
    /**
     * One editor is created in the constructor and reused by every setter; each setter applies its
     * change right away.
     */
    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * The context from the first call is kept for the life of the instance, and later calls ignore
     * their argument.
     */
    public static AppPreferences getInstance(Context context) {
        synchronized (AppPreferences.class) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context);
                }
                return instance;
            }
        }
    }

    /**
     * Compares year and day-of-year in the default Calendar time zone, so two times on either side
     * of local midnight count as different days. A stored time of 0 falls in 1970, so it never
     * matches today.
     */
    public static boolean isSameDay(long timeOne, long timeTwo) {
        Calendar calendarOne = Calendar.getInstance();
        calendarOne.setTimeInMillis(timeOne);

        Calendar calendarTwo = Calendar.getInstance();
        calendarTwo.setTimeInMillis(timeTwo);
        return calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR)
                && calendarOne.get(Calendar.DAY_OF_YEAR) == calendarTwo.get(Calendar.DAY_OF_YEAR);
    }

    public String getBackupFolder(String defValue) {
        return preferences.getString("backup_folder", defValue);
    }

    public String getBackupFolderUri(String defValue) {
        return preferences.getString("backup_folder_uri", defValue);
    }

    public String getGaId() {
        return preferences.getString("ga_id", "");
    }

    public boolean isIm() {
        return preferences.getBoolean("im", false);
    }

    public long getLastRemindUpgradeTime() {
        return preferences.getLong("LastRemindUpgradeTime", 0);
    }

    public long getLastRemindVideoId() {
        return preferences.getLong("last_remind_video_id", 0);
    }

    public long getLatestVersionCode() {
        return preferences.getLong("LatestVersionCode", 0);
    }

    public int getMusicSortType() {
        return preferences.getInt("music_sort_type", 0);
    }

    public boolean isNewVideoNotifySwitch() {
        return preferences.getBoolean("new_video_notify_switch", true);
    }

    public String getRootFolderUri(String defValue) {
        return preferences.getString("root_folder_uri", defValue);
    }

    public long getTodayAdClickTime() {
        return preferences.getLong("today_ad_click_time", 0);
    }

    public int getTodayAdClicks() {
        return preferences.getInt("today_ad_clicks", 0);
    }

    public int getVersionCode() {
        return preferences.getInt("version_code", 0);
    }

    public boolean hasRate() {
        return preferences.getBoolean("has_rate", false);
    }

    public boolean hasShowRate() {
        return preferences.getBoolean("has_show_rate", false);
    }

    /**
     * The stored blacklist flag wins over adsEnabled, so a blacklisted id disables ads even while
     * adsEnabled is true.
     */
    public boolean isAdsDisabled() {
        if (isGaidInBlacklist())
            return true;
        return !adsEnabled;
    }

    public boolean isFullScreen() {
        return preferences.getBoolean("full_screen", false);
    }

    public boolean isGaidInBlacklist() {
        return preferences.getBoolean("gaid_in_blacklist", false);
    }

    public void setBackupFolderUri(String value) {
        editor.putString("backup_folder_uri", value).apply();
    }

    public void setEnterMainCount(int count) {
        editor.putInt("enter_main_count", count).apply();
    }

    public void setGaId(String value) {
        editor.putString("ga_id", value).apply();
    }

    public void setGaidInBlacklist(boolean value) {
        editor.putBoolean("gaid_in_blacklist", value).apply();
    }

    public void setIm(boolean value) {
        editor.putBoolean("im",value).apply();
    }

    public void setLastInterstitialAdShowTime(long value) {
        editor.putLong("LastInterstitialAdShowTime", value).apply();
    }

    public void setLastRemindUpgradeTime(long value) {
        editor.putLong("LastRemindUpgradeTime", value).apply();
    }

    public void setLastRemindVideoId(long value) {
        editor.putLong("last_remind_video_id", value).apply();
    }

    public void setLatestVersionCode(long value) {
        editor.putLong("LatestVersionCode", value).apply();
    }

    public void setMusicSortType(int value) {
        editor.putInt("music_sort_type", value).apply();
    }

    public void setHasRate(boolean value) {
        editor.putBoolean("has_rate", value).apply();
    }

    public void setRootFolderUri(String value) {
        editor.putString("root_folder_uri", value).apply();
    }

    public void setHasShowRate(boolean value) {
        editor.putBoolean("has_show_rate", value).apply();
    }

    public void setTodayAdClickTime(long value) {
        editor.putLong("today_ad_click_time", value).apply();
    }

    public void setTodayAdClicks(int value) {
        editor.putInt("today_ad_clicks", value).apply();
    }

    public void setVersionCode(int value) {
        editor.putInt("version_code", value).apply();
    }

    /**
     * Process-wide switch held only in memory; it is not written to preferences and returns to
     * true on restart.
     */
    public static boolean adsEnabled = true;
    // Counts ad clicks per day; the counter restarts when the day changes.
    public void recordAdClick() {
        int adClicks = getTodayAdClicks();
        long curTime = Calendar.getInstance().getTimeInMillis();
        long lastTime = getTodayAdClickTime();
        // With the default click time of 0 the first click always lands in the else branch, which
        // stamps today and starts the count at 1 without logging.
        if (isSameDay(curTime, lastTime)) {
            adClicks++;
            Logger.logError("AdClick", "setTodayAdClicks=" + adClicks);
            setTodayAdClicks(adClicks);
            // An event is logged only when the count equals one of these values exactly. With the
            // default threshold, clicks 10, 20 and 50 log and click 11 does not. If
            // adClickThreshold is 20, the first two branches both match 20 and only the first one
            // runs.
            if (adClicks == adClickThreshold) {
                EventTracker.getInstance(context).logAdClicks(adClicks);
            }  else if (adClicks == 20) {
                EventTracker.getInstance(context).logAdClicks(adClicks);
            } else if (adClicks == 50) {
                EventTracker.getInstance(context).logAdClicks(adClicks);
            }
        } else {
            setTodayAdClickTime(curTime);
            setTodayAdClicks(1);
        }

    }
    /**
     * Read by both recordAdClick and canShowAd; like adsEnabled it lives only in memory.
     */
    public static long adClickThreshold = 10;

    public boolean canShowAd(){
        // When the im flag is set, ads are refused before the counter is read or reset.
        if(isIm()){
            return false;
        }
        long curTime = Calendar.getInstance().getTimeInMillis();
        int adClicks = getTodayAdClicks();
        long lastTime = getTodayAdClickTime();
        // On a new day the previous day's count is logged only if it stayed below the threshold.
        // The count is then reset to 0 with today's time, so a later recordAdClick on the same day
        // takes the increment branch and yields 1.
        if (!isSameDay(curTime, lastTime)) {
            if (adClicks < adClickThreshold) {
                EventTracker.getInstance(context).logAdClicks(adClicks);
            }
            setTodayAdClickTime(curTime);
            setTodayAdClicks(0);
        } else  if (adClicks >= adClickThreshold) {
            return false;
        }
        return true;
    }

}
