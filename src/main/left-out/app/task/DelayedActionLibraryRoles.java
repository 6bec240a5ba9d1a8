/*
 * Runs one of several task roles chosen by kind, with target and payload holding what each role
 * needs. Kind 0 waits for a pending result and reports the outcome to a callback. Kind 1 runs
 * dispatched coroutine tasks in a loop, and kind 5 routes an image task to one of two thread
 * pools. Kind 6 logs one queued post per run, and kind 7 drains a SerialExecutor queue. toString
 * describes kinds 0 and 7 and falls back to the default text for every other kind.
 */
package app.task;

// Moved aside from DelayedAction (this file stays out of the build): its library roles, copied
// internals that only other library copies reach: kind 0 Guava Futures callback listener, kind 1
// kotlinx LimitedDispatcher worker, kind 5 Universal-Image-Loader task submit, kind 6 EventBus
// AsyncPoster, kind 7 Guava SequentialExecutor worker (drainQueue, toString), and their constructors.
import app.background.ConfigHolder;
import app.coroutines.EmptyCoroutineContext;
import app.dispatch.CoroutineDispatcher;
import app.dispatch.CoroutineLogger;
import app.dispatch.DispatchedTask;
import app.image.loader.CompletionCallback;
import app.image.loader.ImageLoader;
import app.image.loader.ImageTask;
import app.image.loader.LoaderConfig;
import app.logging.EventLogger;
import app.logging.PendingPost;
import app.queue.SerialExecutor;
import app.util2.PermissionUtils;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

public final class DelayedActionLibraryRoles implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * The only slot that changes after construction. Kind 1 keeps its next task here, and kind 7
     * the task it is running.
     */
    public Object payload;

    /**
     * Runs queued tasks one at a time and returns at once if another worker already holds RUNNING.
     * The queue lock is held only while changing state and polling, never while a task runs.
     */
    public void drainQueue() {
        SerialExecutor serialExecutor = (SerialExecutor) target;
        boolean interrupted = false;
        boolean acquired = false;
        try {
            while (true) {
                // state and queue are read and changed only while this queue's monitor is held.
                synchronized (serialExecutor.queue) {
                    // acquired makes the RUNNING claim and the runCount increment happen once per
                    // drain, not once per task.
                    if (!acquired) {
                        int state = serialExecutor.state;
                        int RUNNING = 4; // state value of a running worker
                        if (state == RUNNING) {
                            return;
                        }
                        serialExecutor.runCount++;
                        serialExecutor.state = RUNNING;
                        acquired = true;
                    }
                    // poll returns null on an empty queue. The drain then marks the executor IDLE
                    // in the same locked step, so a task added after this sees IDLE rather than a
                    // worker about to stop.
                    Runnable next = (Runnable) serialExecutor.queue.poll();
                    // payload holds the current task so that toString can report it. It is cleared
                    // after each run.
                    payload = next;
                    if (next == null) {
                        serialExecutor.state = 1; // IDLE
                        return;
                    }
                }
                // Run task outside the lock.
                interrupted |= Thread.interrupted();
                // The interrupt flag was cleared just above so that one task's interrupt does not
                // reach the next task. It is restored once, on exit.
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and draining continues. An Error escapes to the
                    // handler in case 7.
                    SerialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) payload, e);
                } finally {
                    payload = null;
                }
            }
        } finally {
            if (interrupted) {
                // Restores an interrupt seen before or between tasks, so the caller's thread still
                // reports it after the drain.
                Thread.currentThread().interrupt();
            }
        }
    }

    public final void run() {
        switch (kind) {
            case 0: {
                TaskCallback callback = (TaskCallback) target;
                // ExecutionException is unwrapped so the callback sees the original cause.
                // onSuccess runs only when nothing was thrown.
                PendingResult pendingResult = (PendingResult) payload;
                try {
                    PermissionUtils.getUninterruptibly(pendingResult);
                } catch (ExecutionException e) {
                    // Example: a result that failed with an IOException reaches onFailure as that
                    // IOException, not as its ExecutionException wrapper.
                    callback.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess();
                return;
            }
            case 1: {
                // Runs dispatched tasks back to back on this thread. An exception goes to
                // CoroutineLogger and does not stop the loop.
                int processed = 0;
                while (true) {
                try {
                    ((Runnable) payload).run();
                } catch (Throwable th) {
                    // Catching Throwable, Error included, keeps one failing task from ending the
                    // worker.
                    CoroutineLogger.handleException(EmptyCoroutineContext.INSTANCE, th);
                }
                DispatchedTask dispatchedTask = (DispatchedTask) target;
                // next() is asked after every task, and a null result ends the loop and the
                // worker.
                Runnable next = dispatchedTask.next();
                if (next == null) {
                    return;
                }
                payload = next;
                processed++;
                // processed is never reset, so once 16 tasks have run, the dispatcher is asked
                // before every further task.
                if (processed < 16) {
                    continue;
                }
                // after 16 tasks, hand the loop back to the dispatcher if it asks for it
                 CoroutineDispatcher dispatcher = dispatchedTask.dispatcher;
                if (dispatcher.isDispatchNeeded(dispatchedTask)) {
                    // payload already holds the fetched next task, so the re-dispatched run
                    // resumes with it and the task is not lost.
                    dispatcher.dispatch(dispatchedTask, this);
                    // Returning here hands this Runnable to the dispatcher, which decides where
                    // the loop resumes. The current thread stops looping.
                    return;
                }
                }
            }
        case 5: {
                CompletionCallback completionCallback = (CompletionCallback) this.target;
                final ImageTask task = (ImageTask) this.payload;
                // A task whose url already has an existing disk-cache file goes to cachedPool, and
                // any other task goes to fixedPool.
                File file = completionCallback.config.diskCache.get(task.url);
                // A missing cache entry and an entry whose file was deleted both count as not
                // cached.
                boolean cacheExist = file != null && file.exists();


                LoaderConfig config = completionCallback.config;
                boolean fixedLock = config.fixedLocked;
                int bgTasks = config.poolKeepAlive;
                int core = config.poolMax;
                // A rebuilt pool gets poolMin, poolMax and poolKeepAlive, in that order, as its
                // sizes, and both pools use the same values.
                int max = config.poolMin;

                // A pool found shut down is rebuilt unless its locked flag is set. A locked,
                // shut-down pool stays as it is.
                if (!fixedLock && completionCallback.fixedPool.isShutdown()) {
                    completionCallback.fixedPool = PermissionUtils.newThreadPool(max, core, bgTasks);
                }
                if (!config.cachedLocked && completionCallback.cachedPool.isShutdown()) {
                    completionCallback.cachedPool = PermissionUtils.newThreadPool(max, core, bgTasks);
                }

                if (cacheExist) {
                    // Each task is submitted to exactly one pool, with no further check that the
                    // pool is running.
                    completionCallback.cachedPool.execute(task);
                } else {
                    completionCallback.fixedPool.execute(task);
                }
                return;
            }

        case 6: {
                ConfigHolder queue = (ConfigHolder) this.payload;
                // payload is the ConfigHolder that the EventLogger constructor created. Each run
                // logs exactly one dequeued post.
                PendingPost pendingPost = queue.dequeue();
                if (pendingPost != null) {
                    ((EventLogger) this.target).logEvent(pendingPost);
                    return;
                }
                // With an empty queue this throws, so runs must not outnumber the posts that were
                // queued.
                throw new IllegalStateException("No pending post available");
            }
        case 7: {
            // If an Error escapes the drain, state is reset to IDLE under the queue lock before
            // rethrowing. Without this, a stale RUNNING would make every later drainQueue return
            // at once.
            try {
                drainQueue();
                return;
            } catch (final Error e) {
                synchronized (((SerialExecutor) target).queue) {
                    ((SerialExecutor) target).state = 1; // IDLE
                }
                throw e;
            }
        }
        }
    }

    /**
     * Kind 7 shows the running task, or the state name between tasks. States 1 to 4 map to IDLE,
     * QUEUING, QUEUED and RUNNING, and any other value prints "null".
     */
    @Override
    public String toString() {
        String str;
        switch (this.kind) {
            case 0 : {
                // Builds the text through an ImageLoader, with the callback as the only entry.
                ImageLoader imageLoader = new ImageLoader(DelayedAction.class.getSimpleName());
                ConfigHolder configHolder = new ConfigHolder(17);
                ((ConfigHolder) imageLoader.tail).target = configHolder;
                imageLoader.tail = configHolder;
                configHolder.payload = (TaskCallback) this.target;
                return imageLoader.toString();
            }
            case 7: {
                Runnable concurrent = (Runnable) this.payload;
                // Example: while a task that prints as "T" runs, the text is
                // SequentialExecutorWorker{running=T}. Between tasks in state 1 it is
                // SequentialExecutorWorker{state=IDLE}.
                if (concurrent != null) {
                    str = "SequentialExecutorWorker{running=" + concurrent + "}";
                } else {
                    StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                    switch (((SerialExecutor) target).state) {
                        case 1: str = "IDLE";
                        break;
                        case 2: str  = "QUEUING";
                        break;
                        case 3: str = "QUEUED";
                        break;
                        case 4: str = "RUNNING";
                        break;
                        default:
                            str = "null";

                    }
                    sb.append(str).append("}");
                    str = sb.toString();
                }
                return str;
            }
            default: {
                str = super.toString();
                break;
            }
        }
        return str;
    }

    /**
     * Kind 6 builds its own post queue, which later runs dequeue from.
     */
    public DelayedActionLibraryRoles(EventLogger logger) {
        kind = 6;
        target = logger;
        payload = new ConfigHolder(21);
    }
    /**
     * payload stays null until drainQueue polls the first task.
     */
    public DelayedActionLibraryRoles(SerialExecutor serialExecutor) {
        kind = 7;
        target = serialExecutor;
        }
    /**
     * Kind 0: payload is the result that run waits on, and target is the callback that run reports
     * to.
     */
    public DelayedActionLibraryRoles(PendingResult pendingResult, TaskCallback callback) {
        kind = 0;
        this.payload = pendingResult;
        this.target = callback;
    }

}
