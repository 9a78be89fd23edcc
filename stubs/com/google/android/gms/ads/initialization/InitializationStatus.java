// Stand-in for the Google Mobile Ads SDK (19.x API): never created, since initialising reports nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
