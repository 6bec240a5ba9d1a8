package asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The worker threads of {@link BaseAsyncTask} and the main-thread handler its results go through. */
public final class TaskRunner {
    public static final TaskRunner instance = new TaskRunner();

    /**
     * Bound to the main looper, so everything posted here runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads or starts new ones, so several tasks can run at once.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskRunner() {
    }
}
