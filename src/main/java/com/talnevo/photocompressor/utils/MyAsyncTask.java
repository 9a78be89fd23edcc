/*
 * Extends AsyncTask with its own executors, so tasks started through exec run on a private pool
 * instead of the platform's default executor. Pool threads are named from a shared counter. A
 * serial executor built on the same pool runs submitted work one at a time, in submission order.
 */
package com.talnevo.photocompressor.utils;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 3 + 1;
    private static final int KEEP_ALIVE = 5;
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(512);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MyAsyncTask #" + mCount.getAndIncrement());
        }
    };

    public static final Executor MY_THREAD_POOL_EXECUTOR;

    static {
        // With zero core threads and a SynchronousQueue, each submission goes straight to an idle
        // thread or starts a new one, and idle threads end after KEEP_ALIVE seconds.
        MY_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                0, Integer.MAX_VALUE, KEEP_ALIVE,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), sThreadFactory);
    }


    public static final Executor MY_SERIAL_EXECUTOR = new MySerialExecutor();

    private static class MySerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;
        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A null mActive means nothing is running, so this submission starts the chain.
            if (mActive == null) {
                scheduleNext();
            }
        }
        public synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                MY_THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    public final AsyncTask<Params, Progress, Result> exec(Params... params) {
            // executeOnExecutor does not exist below API level 11, so the platform's own execute
            // is used there.
            if (Build.VERSION.SDK_INT<11){
                return super.execute(params);
            }else{
                return super.executeOnExecutor(MY_THREAD_POOL_EXECUTOR, params);
            }
    }
}
