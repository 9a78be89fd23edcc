/*
 * String keys for the ad SharedPreferences. MY_FILE_DATA names the preferences file that
 * InstertialUtils opens, and that class reads LAST_TIME_INSIDE and TIME_SHOW_BETTWEN_IN_APP to
 * space out interstitial ads.
 */
package com.talnevo.photocompressor.ads;

public class AdsConfig {
    public static final String AD_PRIORITY = "AD_PRIORITY";
    public static final String IS_ON_IN_STORE = "IS_ON_IN_STORE";
    public static final String LAST_TIME_INSIDE = "LAST_TIME_INSIDE";
    public static final String LAST_TIME_INSIDE2 = "LAST_TIME_INSIDE2";
    public static final String MY_FILE_DATA = "COMPP_PASS";
    public static final String PACKAGE_NAME_RAPLACE = "com.talnevo.photocompressor";
    public static final String RATED_IN_STORE = "RATED_IN_STORE";
    public static final String TIME_INTO_APP = "TIME_INTO_APP";
    public static final String TIME_SHOW_BETTWEN_IN_APP = "TIME_SHOW_BETTWEN_IN_APP";
    public static final String TIME_SHOW_BETTWEN_IN_APP2 = "TIME_SHOW_BETTWEN_IN_APP2";
}
