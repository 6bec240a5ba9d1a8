package app.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import androidx.fragment.app.FragmentTransaction;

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
import app.media.AppUtils;
import app.media.MediaStoreUtils;
import app.player.MediaPlayerHost;
import app.playback.binder.MainClickListener;
import app.playback.binder.MessageHandler;
import app.playlist.PlaylistManager;
import app.queue.SerialExecutor;
import app.subtitle.Caption;
import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleSync;
import app.ui.BaseFragment;
import app.ui.list.ListFragment;
import app.util2.PermissionUtils;

import aby.slidinguu.panel.ClickHandler;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

/**
 * One Runnable type whose behaviour depends on kind. target and payload are cast to the types that
 * kind expects, so a mismatched pair throws ClassCastException in run.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;
    public Object payload;

    public DelayedAction(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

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
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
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
                    CoroutineLogger.handleException(EmptyCoroutineContext.INSTANCE, th);
                }
                DispatchedTask dispatchedTask = (DispatchedTask) target;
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
                    return;
                }
                }
            }
            case 2: {
                // Plays every song id in the cursor, starting at a random position. Any exception
                // is printed and swallowed.
                Cursor cursor = (Cursor) payload;
                ClickHandler clickHandler = (ClickHandler) target;

                    try {
                        Context context = ((ListFragment)clickHandler.target).getContext();
                        ((ListFragment)clickHandler.target).getContext();
                        long[] values = MediaStoreUtils.getAllSongIds(cursor);
                        int total = cursor.getCount();
                        int shadowColor = AppUtils.SHADOW_COLOR;
                        int idx;
                        // Random.nextInt throws for a bound of 0, so an empty cursor starts at
                        // index 0.
                        if (total <= 0) {
                            idx = 0;
                        } else {
                            idx = new Random().nextInt(total);
                        }

                        MediaStoreUtils.playSongs(context, values, idx, false);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                return;
            }
        case 3: {
                MainActivity  activity = (MainActivity) target;
                // Nothing is replaced once the activity is finishing.
                if (!activity.isFinishing()) {
                    try {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container_body, (BaseFragment) payload, "myfragmenttag");
                        // The commit still goes through after state has been saved, but it can be
                        // lost if that state is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                        activity.getSupportActionBar().setTitle(activity.title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 4:{
                MainClickListener mainClickListener = (MainClickListener)this.target;

                long[] longs;
                longs = (long[])payload;
                PlaylistManager.addTracks(mainClickListener.activity, longs);
                return;
            }
        case 5: {
                CompletionCallback completionCallback = (CompletionCallback) this.target;
                final ImageTask task = (ImageTask) this.payload;
                // A task whose url already has an existing disk-cache file goes to cachedPool, and
                // any other task goes to fixedPool.
                File file = completionCallback.config.diskCache.get(task.url);
                boolean cacheExist = file != null && file.exists();


                LoaderConfig config = completionCallback.config;
                boolean fixedLock = config.fixedLocked;
                int bgTasks = config.poolKeepAlive;
                int core = config.poolMax;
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
        default: {
            // Picks the caption for the current playback time and posts it to the handler. With no
            // player or no document, nothing happens.
            SubtitleSync subtitleSync = (SubtitleSync) this.target;
            MediaPlayerHost mediaPlayer = (MediaPlayerHost) subtitleSync.player;
            if (mediaPlayer != null) {
                SubtitleDocument subtitle = (SubtitleDocument) subtitleSync.document;
                if (subtitle != null) {
                    // offset shifts the player position: a position of 1000 with an offset of 200
                    // gives playerTime 1200.
                    int playerTime = (int) mediaPlayer.getPosition()  +  subtitleSync.offset;
                    // currentKey must already map to a caption, or the range check below throws
                    // NullPointerException.
                    Caption currentCaption = (Caption) subtitle.captions.get((Integer) subtitleSync.currentKey);
                    if (playerTime < currentCaption.start.millis || playerTime > currentCaption.end.millis) {
                        Integer nextKey = (Integer) subtitleSync.currentKey;
                        NavigableSet keys = (NavigableSet) this.payload;
                        // The common case is advancing to the caption after the current one, so
                        // that one is tried before any scan.
                        Integer nextKey1 = (Integer) keys.higher(nextKey);
                        if (nextKey1 != null ) {
                            Caption captionOfNextKey = (Caption) subtitle.captions.get(nextKey1);
                            if (playerTime >= captionOfNextKey.start.millis && playerTime <= captionOfNextKey.end.millis) {
                                subtitleSync.currentKey = nextKey1;
                                currentCaption = captionOfNextKey;
                            } else if (playerTime > currentCaption.end.millis && playerTime < captionOfNextKey.start.millis) {
                                // playerTime falls in the gap between two captions, so nothing is
                                // shown.
                                currentCaption = null;
                            } else {
                                // Full scan in ascending key order. Keys above playerTime are
                                // passed over, and the first caption whose range holds playerTime
                                // wins.
                                Caption foundCaption = null;
                                Iterator it = keys.iterator();
                                while (it.hasNext()) {
                                    int position = ((Integer) it.next()).intValue();
                                    if (playerTime >= position) {
                                        Caption tempCaption = (Caption) subtitle.captions.get(position);
                                        if (playerTime >= tempCaption.start.millis && playerTime <= tempCaption.end.millis) {
                                            foundCaption = tempCaption;
                                            subtitleSync.currentKey = Integer.valueOf(position);
                                            break;
                                        }
                                    }
                                }
                                currentCaption = foundCaption;
                            }
                        } else {
                            currentCaption = null;
                        }
                    }
                    MessageHandler handler = (MessageHandler) subtitleSync.handler;
                    if (currentCaption != null ) {
                        // A message is posted only when the key changes, so the same caption is
                        // not re-sent on every tick. With no caption, null content is posted on
                        // every call.
                        if (subtitleSync.lastKey != ((Integer) subtitleSync.currentKey).intValue()) {
                            subtitleSync.lastKey = (Integer) subtitleSync.currentKey;
                            Spanned htmlText = Html.fromHtml(currentCaption.html);
                            Message message = Message.obtain(handler);
                            message.getData().putCharSequence("MSG_SUBTITLE_CONTENT", htmlText);
                            message.sendToTarget();
                        }
                    } else {
                        Message message = Message.obtain(handler);
                        message.getData().putCharSequence("MSG_SUBTITLE_CONTENT", null);
                        message.sendToTarget();
                    }
                }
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
    public DelayedAction(EventLogger logger) {
        kind = 6;
        target = logger;
        payload = new ConfigHolder(21);
    }
    /**
     * payload stays null until drainQueue polls the first task.
     */
    public DelayedAction(SerialExecutor serialExecutor) {
        kind = 7;
        target = serialExecutor;
        }
    public DelayedAction(PendingResult pendingResult, TaskCallback callback) {
        kind = 0;
        this.payload = pendingResult;
        this.target = callback;
    }

}
