/*
 * Keeps the app's persisted settings and bookkeeping values in the default SharedPreferences,
 * behind one shared instance returned by getInstance. Getters read one key and fall back to a
 * fixed default or to one the caller passes. Setters put one key and apply it at once, so the next
 * getter in this process sees the value while the disk write finishes in the background. Most keys
 * are independent of each other. The Drive folder ID key is built from the stored account name,
 * getProfileName derives its default from device settings, and setIsMember also copies the
 * membership flag into the static isPurchase field.
 */
package com.talnevo.photocompressor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Only the private constructor creates instances, so every caller going through getInstance shares
 * one SharedPreferences handle and one editor.
 */
public class Pref {

    /**
     * Created lazily on the first getInstance call and never reset, so it lives for the rest of
     * the process.
     */
    private static Pref mInstance;
    /**
     * Context from the first getInstance call; only getProfileName uses it, to reach the content
     * resolver.
     */
    private Context mContext;

    private SharedPreferences mPref;
    /**
     * One editor created in the constructor and reused by most setters; each setter calls apply
     * right after its put, so no change waits on a later call.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Process-wide copy of the membership flag, set only by setIsMember; nothing here loads it
     * from storage, so it stays false until setIsMember runs in this process, whatever getIsMember
     * would return.
     */
    public static boolean isPurchase;

    public static Pref getInstance(Context context) {

        // Locking on the class stops two threads from each building an instance; once one exists,
        // the context passed by any later caller is ignored.
        synchronized (Pref.class) {
            if (mInstance == null) {
                mInstance = new Pref(context);
            }
            return mInstance;
        }
    }

    /**
     * CommitPrefEdits warns when edit() is not followed by commit or apply; here the editor is
     * stored and each setter applies its own change instead.
     */
    @SuppressLint("CommitPrefEdits")
    private Pref(Context context) {

        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPref.edit();
    }

    public long getInstallTime() {
        // With no stored install time this returns the current clock, so any time elapsed since
        // install works out to zero until setInstallTime has run.
        return mPref.getLong("InstallTime", System.currentTimeMillis());
    }

    public long getInstallTime(long defaultValue) {
        return mPref.getLong("InstallTime", defaultValue);
    }

    public void setInstallTime() {
        // Absent and stored-as-zero look the same here; the current time is written only when the
        // read gives 0, so repeated calls keep the first recorded time.
        long installTime = mPref.getLong("InstallTime", 0);
        if (installTime == 0) {
            mEditor.putLong("InstallTime", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Overwrites unconditionally, unlike the no-argument overload, which keeps an existing value.
     */
    public void setInstallTime(long install_time) {
        mEditor.putLong("InstallTime", install_time).apply();
    }


    /**
     * This and the other time getters without a parameter return 0 when nothing is stored, which
     * callers cannot tell apart from a stored 0.
     */
    public long getLastMoreMenuClickTime() {
        return mPref.getLong("LastMoreMenuClickTime", 0);
    }

    public void setLastMoreMenuClickTime(long time) {
        mEditor.putLong("LastMoreMenuClickTime", time).apply();
    }


    public long getLastCheckUpdateTime() {
        return mPref.getLong("LastCheckUpdateTime", 0);
    }

    public void setLastCheckUpdateTime(long time) {
        mEditor.putLong("LastCheckUpdateTime", time).apply();
    }

    public int getMaxAutoBackupFiles() {
        // The setting is stored as a string and parsed here: unset gives 0, "5" gives 5, and a
        // non-numeric string makes the Integer constructor throw NumberFormatException.
        return new Integer(mPref.getString("max_backup_files", "0"));
    }

    public int getMaxApkBackupFiles() {
        // Same string-to-int parsing and failure cases as getMaxAutoBackupFiles, on its own key.
        return new Integer(mPref.getString("max_backup_files_apk", "0"));
    }

    public int getLatestVersionCode() {
        // 0 when no latest version code has been saved.
        return mPref.getInt("LatestVersionCode", 0);
    }

    public void setLatestVersionCode(int lastverion) {
        mEditor.putInt("LatestVersionCode", lastverion).apply();
    }

    public long getLastRemindUpgradeTime() {
        return mPref.getLong("LastRemindUpgradeTime", 0);
    }

    public void setLastRemindUpgradeTime(long time) {
        mEditor.putLong("LastRemindUpgradeTime", time).apply();
    }

    /**
     * Count getters such as this one return 0 when nothing is stored; each setter replaces the
     * count rather than adding to it.
     */
    public int getLastBackupSmsCount() {
        return mPref.getInt("last_backup_sms_count", 0);
    }

    public void setLastBackupSmsCount(int lastCount) {
        mEditor.putInt("last_backup_sms_count", lastCount).apply();
    }

    public int getLastBackupContactsCount() {
        return mPref.getInt("last_backup_contacts_count", 0);
    }

    public void setLastBackupContactsCount(int lastCount) {
        mEditor.putInt("last_backup_contacts_count", lastCount).apply();
    }

    public int getLastBackupCalllogsCount() {
        return mPref.getInt("last_backup_calllogs_count", 0);
    }

    public void setLastBackupCalllogsCount(int lastCount) {
        mEditor.putInt("last_backup_calllogs_count", lastCount).apply();
    }

    public int getLastBackupCalendarsCount() {
        return mPref.getInt("last_backup_calendars_count", 0);
    }

    public void setLastBackupCalendarsCount(int lastCount) {
        mEditor.putInt("last_backup_calendars_count", lastCount).apply();
    }

    public int getLastBackupBookmarksCount() {
        return mPref.getInt("last_backup_bookmarks_count", 0);
    }

    public void setLastBackupBookmarksCount(int lastCount) {
        mEditor.putInt("last_backup_bookmarks_count", lastCount).apply();
    }

    public long getLastBackupBookmarksTime() {
        return mPref.getLong("last_backup_bookmarks", 0);
    }

    public void setLastBackupBookmarksTime(long time) {
        mEditor.putLong("last_backup_bookmarks", time).apply();
    }

    public long getLastBackupCalendarsTime() {
        return mPref.getLong("last_backup_calendars", 0);
    }


    /**
     * Falls back to the caller's value rather than 0 when no calendar backup time is stored; the
     * SMS, call log and contacts overloads below follow the same rule.
     */
    public long getLastBackupCalendarsTime(long install_time) {
        return mPref.getLong("last_backup_calendars", install_time);
    }

    public void setLastBackupCalendarsTime(long time) {
        mEditor.putLong("last_backup_calendars", time).apply();
    }

    public long getLastBackupSmsTime() {
        return mPref.getLong("last_backup_sms", 0);
    }

    public long getLastBackupSmsTime(long install_time) {
        return mPref.getLong("last_backup_sms", install_time);
    }

    public void setLastBackupSmsTime(long time) {
        mEditor.putLong("last_backup_sms", time).apply();
    }

    public long getLastBackupCalllogsTime() {
        return mPref.getLong("last_backup_calllogs", 0);
    }

    public long getLastBackupCalllogsTime(long install_time) {
        return mPref.getLong("last_backup_calllogs", install_time);
    }

    public void setLastBackupCalllogsTime(long time) {
        mEditor.putLong("last_backup_calllogs", time).apply();
    }

    public long getLastBackupContactsTime() {
        return mPref.getLong("last_backup_contacts", 0);
    }

    public long getLastBackupContactsTime(long install_time) {
        return mPref.getLong("last_backup_contacts", install_time);
    }

    public void setLastBackupContactsTime(long time) {
        mEditor.putLong("last_backup_contacts", time).apply();
    }

    public long getLastRemindBackupContactsTime() {
        return mPref.getLong("last_remind_backup_contacts_time", 0);
    }

    public void setLastRemindBackupContactsTime(long time) {
        mEditor.putLong("last_remind_backup_contacts_time", time).apply();
    }

    public long getLastRemindBackupSMSTime() {
        return mPref.getLong("last_remind_backup_sms_time", 0);
    }

    public void setLastRemindBackupSMSTime(long time) {
        mEditor.putLong("last_remind_backup_sms_time", time).apply();
    }

    public long getLastRemindBackupCalllogTime() {
        return mPref.getLong("last_remind_backup_calllog_time", 0);
    }

    public void setLastRemindBackupCalllogTime(long time) {
        mEditor.putLong("last_remind_backup_calllog_time", time).apply();
    }

    /**
     * The argument is only the fallback returned when nothing is stored; it is not written back.
     */
    public int getLastContactsCount(int lastCount) {
        return mPref.getInt("last_contacts_count", lastCount);
    }

    public void setLastContactsCount(int lastCount) {
        mEditor.putInt("last_contacts_count", lastCount).apply();
    }

    /**
     * Returns defalutFolder until setBackupFolder stores a value.
     */
    public String getBackupFolder(String defalutFolder) {
        return mPref.getString("backup_folder", defalutFolder);
    }

    public void setBackupFolder(String backup_folder) {
        mEditor.putString("backup_folder", backup_folder).apply();
    }

    public int getApkSortType() {
        return mPref.getInt("apk_sort_type", 0);
    }

    public void setApkSortType(int type) {
        mEditor.putInt("apk_sort_type", type).apply();
    }

    public int getAppSortType() {
        return mPref.getInt("app_sort_type", 0);
    }

    public void setAppSortType(int type) {
        mEditor.putInt("app_sort_type", type).apply();
    }

    public int getVideoSortType() {
        return mPref.getInt("video_sort_type", 0);
    }

    public void setVideoSortType(int type) {
        mEditor.putInt("video_sort_type", type).apply();
    }

    public int getMusicSortType() {
        return mPref.getInt("music_sort_type", 0);
    }

    public void setMusicSortType(int type) {
        mEditor.putInt("music_sort_type", type).apply();
    }

    public int getPicsSortType() {
        return mPref.getInt("pics_sort_type", 0);
    }

    public void setPicsSortType(int type) {
        mEditor.putInt("pics_sort_type", type).apply();
    }

    public int getDeviceSortType() {
        return mPref.getInt("device_sort_type", 0);
    }

    public void setDeviceSortType(int type) {
        mEditor.putInt("device_sort_type", type).apply();
    }

    public String getAccountAuthToken() {
        // An empty string stands for nothing stored, and callers cannot tell it apart from an
        // empty value that was set; the other string getters with "" defaults work the same way.
        return mPref.getString("account_auth_token", "");
    }

    public void setAccountAuthToken(String account_auth_token) {
        mEditor.putString("account_auth_token", account_auth_token).apply();
    }

    public String getAccountName() {
        return mPref.getString("account_name", "");
    }

    public void setAccountName(String account_name) {
        mEditor.putString("account_name", account_name).apply();
    }

    public String getLastAutoBackupSmsFile() {
        return mPref.getString("last_auto_backup_sms_file", "");
    }

    public void setLastAutoBackupSmsFile(String filepath) {
        mEditor.putString("last_auto_backup_sms_file", filepath).apply();
    }

    public String getLastAutoBackupContactsFile() {
        return mPref.getString("last_auto_backup_contacts_file", "");
    }

    public void setLastAutoBackupContactsFile(String filepath) {
        mEditor.putString("last_auto_backup_contacts_file", filepath).apply();
    }

    public String getLastAutoBackupCalllogsFile() {
        return mPref.getString("last_auto_backup_calllogs_file", "");
    }

    public void setLastAutoBackupCalllogsFile(String filepath) {
        mEditor.putString("last_auto_backup_calllogs_file", filepath).apply();
    }

    public String getLastAutoBackupCalendarsFile() {
        return mPref.getString("last_auto_backup_calendars_file", "");
    }

    public void setLastAutoBackupCalendarsFile(String filepath) {
        mEditor.putString("last_auto_backup_calendars_file", filepath).apply();
    }

    public boolean getIsAutoUploadToGmail() {
        return mPref.getBoolean("auto_upload_to_gmail", false);
    }

    public void setIsAutoUploadToGmail(boolean auto_upload_to_gmail) {
        mEditor.putBoolean("auto_upload_to_gmail", auto_upload_to_gmail).apply();
    }

    public boolean getIsAutoUploadToDrive() {
        return mPref.getBoolean("auto_upload_to_drive", false);
    }

    public void setIsAutoUploadToDrive(boolean auto_upload_to_drive) {
        mEditor.putBoolean("auto_upload_to_drive", auto_upload_to_drive).apply();
    }

    public boolean getIsDeleteFileAfterUpload() {
        return mPref.getBoolean("delete_file_after_upload", false);
    }

    public boolean getIsRemindBackupEnabled() {
        // Defaults to true, so reminders count as enabled until a false value is stored.
        return mPref.getBoolean("remind_backup_enable", true);
    }


    public String getAutoCalllogBackupPeriod() {
        // Returns the stored string unconverted, or "0" when unset; callers must parse it, and the
        // other three period getters below do the same on their own keys.
        return mPref.getString("calllog_backup_enable", "0");
    }

    public String getAutoCalendarsBackupPeriod() {
        return mPref.getString("calendars_backup_enable", "0");
    }

    public String getAutoSmsBackupPeriod() {
        return mPref.getString("sms_backup_enable", "0");
    }

    public String getAutoContactsBackupPeriod() {
        return mPref.getString("contacts_backup_enable", "0");
    }

    public void setAppAutoBackup(boolean enable) {
        mEditor.putBoolean("app_auto_backup", enable).apply();
    }

    public boolean getAppAutoBackup() {
        // Defaults to true, unlike most flags here, so app auto backup counts as on until
        // setAppAutoBackup(false) is called.
        return mPref.getBoolean("app_auto_backup", true);
    }

    public boolean getAppAutoBackupNotify() {
        return mPref.getBoolean("app_auto_backup_notify", false);
    }

    public boolean getIsOnlyUploadViaWifi() {
        return mPref.getBoolean("upload_only_via_wifi", false);
    }

    public void setDefaultSmsApp(String package_name) {
        mEditor.putString("default_sms_app_packagename", package_name).apply();
    }

    public String getDefaultSmsApp() {
        // Empty until setDefaultSmsApp stores a package name.
        return mPref.getString("default_sms_app_packagename", "");
    }

    public long getLastInterstitialAdShowTime() {
        return mPref.getLong("LastInterstitialAdShowTime", 0);
    }

    public void setLastInterstitialAdShowTime(long time) {
        mEditor.putLong("LastInterstitialAdShowTime", time).apply();
    }

    public void setFolderDriveId(String folder_name, String drive_id) {
        // The key includes the current account name, so each account keeps its own IDs; for
        // example, account "user" and folder "SMS" give the key user_SMS_drive_id. Once
        // setAccountName changes the name, IDs saved under the old name are no longer found.
        mEditor.putString(getAccountName() + "_" + folder_name + "_drive_id", drive_id).apply();
    }

    public String getFolderDriveId(String folder_name) {
        // Builds the same key as setFolderDriveId, so the two must be called with the same stored
        // account name to match.
        return mPref.getString(getAccountName() + "_" + folder_name + "_drive_id", "");
    }

    //json
    public void setUpdateJson(String json){
        // Takes a fresh editor from mPref rather than the shared mEditor; apply still makes the
        // value visible to getUpdateJson at once.
        mPref.edit().putString("update_json",json).apply();
    }

    public String getUpdateJson(){
        return mPref.getString("update_json","");
    }

    //Dialog
    public boolean getShowDefaultSmsDialog() {
        // Defaults to true, so the reminder dialog shows until false is stored; the upload
        // reminder and schedule notify flags below default the same way.
        return mPref.getBoolean("show_default_sms_remind", true);
    }

    public void setShowDefaultSmsDialog(boolean need) {
        mEditor.putBoolean("show_default_sms_remind", need).apply();
    }

    public boolean getShowUploadRemindDialog() {
        return mPref.getBoolean("show_upload_remind", true);
    }

    public void setShowUploadRemindDialog(boolean need) {
        mEditor.putBoolean("show_upload_remind", need).apply();
    }

    public boolean getNotifyAfterScheduleBackup() {
        return mPref.getBoolean("notify_after_schedule_backup", true);
    }

    //Uri
    public String getBackupFolderUri(String defalut_uri) {
        // Returns the caller's default until setBackupFolderUri stores one; root_folder_uri below
        // follows the same pattern.
        return mPref.getString("backup_folder_uri", defalut_uri);
    }

    public void setBackupFolderUri(String uri) {
        mEditor.putString("backup_folder_uri", uri).apply();
    }

    public String getRootFolderUri(String defalut_uri) {
        return mPref.getString("root_folder_uri", defalut_uri);
    }

    public void setRootFolderUri(String uri) {
        mEditor.putString("root_folder_uri", uri).apply();
    }

    /**
     * True selects the dark theme; false when never set.
     */
    public boolean getCurrentTheme() {
        return mPref.getBoolean("darkTheme", false);
    }

    public void setCurrentTheme(boolean darkTheme) {
        mEditor.putBoolean("darkTheme", darkTheme).apply();
    }

    public boolean hasShowInstallAppLock() {
        // False until setShowInstallAppLock(true) is stored.
        return mPref.getBoolean("has_show_install_lock", false);
    }

    public void setShowInstallAppLock(boolean hasShow) {
        mEditor.putBoolean("has_show_install_lock", hasShow).apply();
    }

    public boolean hasRate() {
        return mPref.getBoolean("has_rate", false);
    }

    public void setRate(boolean hasRate) {
        mEditor.putBoolean("has_rate", hasRate).apply();
    }

    public int getEnterMainCount() {
        // The count is read and written as a whole value; setEnterMainCount replaces it, so
        // increments are left to the caller.
        return mPref.getInt("enter_main_count", 0);
    }

    public void setEnterMainCount(int enterMainCount) {
        mEditor.putInt("enter_main_count", enterMainCount).apply();
    }

    public void setVersionCode(int versionCode) {
        mEditor.putInt("version_code", versionCode).apply();
    }

    public int getVersionCode() {
        // 0 when no version code has been stored yet.
        return mPref.getInt("version_code", 0);
    }

    public boolean hasShowRate() {
        return mPref.getBoolean("has_show_rate", false);
    }

    public void setShowRate(boolean hasShow) {
        mEditor.putBoolean("has_show_rate", hasShow).apply();
    }

    public void setLanguage(String language){
        mEditor.putString("language",language).apply();
    }

    public String getLanguage(){
        return mPref.getString("language","");
    }


    public void setSupportInAppPayment(boolean supportInAppPayment) {
        // Writes under the key SupportInAppPaymentV3, which is separate from the
        // SupportSubsPayment key used by the pair below.
        mEditor.putBoolean("SupportInAppPaymentV3", supportInAppPayment).apply();
    }

    public void setSupportSubsPayment(boolean supportSubsPayment) {
        mEditor.putBoolean("SupportSubsPayment", supportSubsPayment).apply();
    }

    public boolean getSupportSubsPayment() {
        return mPref.getBoolean("SupportSubsPayment", false);
    }

    public boolean getIsMember() {
        // Reads the stored flag under the key im; this read does not update the static isPurchase
        // field.
        return mPref.getBoolean("im", false);
    }

    public void setIsMember(boolean isPurchase) {
        // Writes storage first, then the static field, so the two agree within this process once
        // the call returns.
        mEditor.putBoolean("im", isPurchase).apply();
        Pref.isPurchase = isPurchase;
    }

    public void setUploadFailedCount(int count) {
        // Replaces the stored count; a value of 0 is the same as nothing stored.
        mEditor.putInt("UploadFailedCount", count).apply();
    }

    public int getUploadFailedCount() {
        return mPref.getInt("UploadFailedCount", 0);
    }


    public boolean showSystemApps() {
        // False by default, so system apps stay hidden until the setting is turned on.
        return mPref.getBoolean("show_system_app", false);
    }


    public void setProfileName(String name){
        mEditor.putString("ProfileName", name).apply();
    }

    public String getProfileName(){
        // The fallback is recomputed on every call from the secure setting bluetooth_name, or from
        // Build.MODEL when that is null or empty; for example, a device with no name set falls
        // back to its model string.
        String name = Settings.Secure.getString(mContext.getContentResolver(), "bluetooth_name");
        String model = Build.MODEL;
        if (TextUtils.isEmpty(name)) {
            name = model;
        }
        // A stored ProfileName takes priority over the derived fallback whenever one exists.
        return mPref.getString("ProfileName", name);
    }

    public int getProfileId() {
        // 0 when no profile ID has been stored.
        return mPref.getInt("profile_id", 0);
    }

    public void setProfileId(int profileId) {
        mEditor.putInt("profile_id", profileId).apply();
    }
    public String getUID(){
        // Empty string when no uid has been stored.
        return mPref.getString("uid", "");
    }

    public void setUID(String uid){
        mEditor.putString("uid",uid).apply();
    }
}
