/*
 * Lets AsyncTask subclasses run on a shared, unbounded thread pool of their own instead of the
 * platform's default executor.
 */
package com.talnevo.photocompressor.util;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final static int cpuCount = Runtime.getRuntime().availableProcessors();

    private static final ThreadFactory threadFactory = new DefaultThreadFactory();

    static {
        new LinkedBlockingQueue<Runnable>(512);
        new SerialExecutor();
    }

    /**
     * Runs submitted tasks one after another on threadPoolExecutor. Each runnable is wrapped so
     * that, when it finishes or throws, the next queued one starts. active is null only when
     * nothing is running, and that is when execute starts the chain.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        public synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPoolExecutor.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * Below API 11 this falls back to AsyncTask's own execute. From API 11 on, every call runs on
     * threadPoolExecutor, so tasks started this way do not wait for one another.
     */
    public final AsyncTask<Params, Progress, Result> executeOnPool(Params... args) {
        if (Build.VERSION.SDK_INT < 11) {
            return super.execute(args);
        }
        return super.executeOnExecutor(threadPoolExecutor, args);
    }

    /**
     * Names threads MyAsyncTask #1, #2 and so on; the counter is atomic because threads may be
     * created from several callers at once.
     */
    static class DefaultThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MyAsyncTask #" + threadNumber
                    .getAndIncrement());
        }
    }

    /**
     * The pool has no core threads and no upper bound, and its SynchronousQueue holds nothing.
     * Each task goes straight to an idle thread, or a new thread starts for it, so tasks never
     * queue. Threads idle for 5 seconds exit.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
}
