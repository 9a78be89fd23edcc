/*
 * Callbacks for a trim: started, result URI, cancelled, or error message.
 */
package com.talnevo.photocompressor.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);

    void onTrimStarted();
}
