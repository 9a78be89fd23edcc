/*
 * Provides a fragment base that loads images into ImageViews off the UI thread and caches the
 * results. loadImage first calls cancelPotentialLoad to check the view's current drawable. It then
 * puts an AsyncDrawable placeholder, which points to a new ImageLoadTask, into the view and starts
 * that task. The task calls the subclass's loadDrawable and shows the result only if the view
 * still points to that same task. Loaded bitmaps go into a size-bounded LRU cache, and entries
 * that leave it move to a map of weak references until the fragment is destroyed.
 */
package com.talnevo.photocompressor.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LruCache;
import android.widget.ImageView;

import com.talnevo.photocompressor.R;
import com.talnevo.photocompressor.util.Logger;
import com.talnevo.photocompressor.utils.MyAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BaseImageLoaderFragment extends BaseMediaFragment {
    /**
     * Placeholder bitmap drawn while a load runs; onCreate sets it from R.drawable.default_pic,
     * and setDefaultBitmap can replace it.
     */
    protected Bitmap defaultBitmap;
    /**
     * Holds bitmaps pushed out of memoryCache, keyed by the same url, through weak references so
     * the garbage collector can still reclaim them.
     */
    public HashMap<String, WeakReference<Bitmap>> weakCache = new HashMap<String, WeakReference<Bitmap>>();
    /**
     * Null until onCreate builds it; onPostExecute and onDestroy use it without a null check, so
     * both depend on onCreate having run first.
     */
    public LruCache<String, Bitmap> memoryCache = null;
    /**
     * Set in onDestroy before the cache is emptied, so that entryRemoved stops copying entries
     * into weakCache.
     */
    protected boolean destroyed = false;

    /**
     * Placeholder drawable that lets a view be traced back to its pending task; the task is held
     * weakly, so getTask returns null once the task has been collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask downloadTask) {
            super(res, bitmap);
            taskReference = new WeakReference<ImageLoadTask>(downloadTask);
        }

        public ImageLoadTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * LRU cache whose capacity and entry sizes are both measured in kilobytes.
     */
    class BitmapLruCache extends LruCache<String, Bitmap> {

        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            Logger.logError("LruCache", "entryRemoved key=" + key + " oldVaue=" + (oldValue.getByteCount() / 1024));
            // LruCache also calls this when put replaces an existing key and during evictAll, not
            // only on eviction.
            if (!destroyed)
                weakCache.put(key, new WeakReference<Bitmap>(oldValue));
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            // Example: a 1000 by 1000 ARGB_8888 bitmap takes 4,000,000 bytes, which counts as 3906
            // KB here.
            return value.getByteCount() / 1024;
        }

    }

    /**
     * Returns true when the caller should start a new load. It returns false only when the view's
     * task already loads the same url. A task for another url is cancelled.
     */
    public static boolean cancelPotentialLoad(String url, ImageView imageView) {
        ImageLoadTask bitmapWorkerTask = getImageLoadTask(imageView);

        if (bitmapWorkerTask != null) {
            final String cUrl = bitmapWorkerTask.url;
            // A task without a url yet is left running
            if (cUrl != null) {
                if (cUrl.equals(url)) {
                    // The same work is already in progress
                    return false;
                }
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the task
     * reference has been cleared.
     */
    public static ImageLoadTask getImageLoadTask(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
            return asyncDrawable.getTask();
        }
        return null;
    }

    public void onImageLoaded(ImageView imageView) {
    }

    public abstract Drawable loadDrawable(String url);


    /**
     * Loads one url for one ImageView; the view is held weakly so that a pending task does not
     * keep it alive.
     */
    class ImageLoadTask extends MyAsyncTask<String, Void, Drawable> {
        public String url;
        private final WeakReference<ImageView> imageViewRef;

        public ImageLoadTask(ImageView iv) {
            imageViewRef = new WeakReference<ImageView>(iv);
        }

        @Override
        public Drawable doInBackground(String... urls) {
            // url is set only once the work begins, so before that cancelPotentialLoad sees null
            // and leaves the task running.
            url = urls[0];
            return loadDrawable(url);
        }

        @Override
        public void onPostExecute(Drawable d) {
            // A cancelled task discards its result, even if loading has already finished.
            if (isCancelled()) {
                d = null;
            }
            if (imageViewRef != null && d != null) {
                ImageView iv = imageViewRef.get();
                ImageLoadTask bitmapWorkerTask = getImageLoadTask(iv);
                // Change bitmap only if this task is still associated with the view
                if (this == bitmapWorkerTask && iv != null) {
                    iv.setImageDrawable(d);
                    onImageLoaded(iv);
                    // Only BitmapDrawable results are cached, keyed by url; the put may evict
                    // older entries, and entryRemoved copies those into weakCache.
                    synchronized (memoryCache) {
                        if (d instanceof BitmapDrawable) {
                            Bitmap b = ((BitmapDrawable) d).getBitmap();
                            memoryCache.put(url, b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips the load when the same url is already loading for this view; otherwise the placeholder
     * is installed before execute so that getImageLoadTask can find the new task right away.
     */
    public void loadImage(String url, ImageView imageView) {
        if (cancelPotentialLoad(url, imageView)) {
            final ImageLoadTask task = new ImageLoadTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(),
                    defaultBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(url);
        }
    }

    /**
     * Runs the same steps as loadImage.
     */
    public void loadImageInto(String url, ImageView imageView) {
        if (cancelPotentialLoad(url, imageView)) {
            final ImageLoadTask task = new ImageLoadTask(imageView);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(),
                    defaultBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(url);
        }
    }


    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        defaultBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_pic))
                .getBitmap();

        // Example: a 256 MB heap limit is 262144 KB, so the cache holds 32768 KB, in the same
        // units that sizeOf returns.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        Logger.logError("LruCache", "cacheSize=" + cacheSize);
        memoryCache = new BitmapLruCache(cacheSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed must be set before evictAll, or every evicted bitmap would be copied back into
        // weakCache.
        destroyed = true;
        weakCache.clear();
        memoryCache.evictAll();
    }


}
