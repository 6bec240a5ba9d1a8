/*
 * Holds one shared instance with a four-thread fixed pool, a cached pool that adds threads as
 * needed, and a Handler that posts to the main looper, all created when the class loads.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools for background and UI-thread scheduling.
 */
public final class ThreadPools {

    public static final ThreadPools INSTANCE = new ThreadPools();

    public final ExecutorService fixedPool = Executors.newFixedThreadPool(4);

    public final ExecutorService cachedPool = Executors.newCachedThreadPool();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
