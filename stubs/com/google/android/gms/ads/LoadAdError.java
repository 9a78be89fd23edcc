// Stand-in for the Google Mobile Ads SDK (19.x API): never created, since no load is attempted.
package com.google.android.gms.ads;

public class LoadAdError {
}
