/*
 * Hook that DialogRating calls to let its host exit the app.
 */
package com.talnevo.photocompressor;

public interface  ExitAppCallBack {
    void exitApp();
}
