package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import asynctask.TaskRunner;
import standin.media.MediaStandIns;

/**
 * The Android host's part for tests and the start command, under Robolectric: media files in a
 * folder indexed by the media store stand-in, services that start and bind as the system would
 * (each started or bound service class gets one ServiceController), and a pump that runs the main
 * looper and the app's task threads until both are idle.
 */
public final class Host {
    /**
     * One controller per service class, dropped when a new test's Application appears.
     */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesApp;
    private static Application routerApp;

    /**
     * Kept in a static field so the logger, and the OFF level set on it, is not garbage-collected
     * and recreated at default level.
     */
    private static final java.util.logging.Logger TAGGER_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(java.util.logging.Level.OFF);
    }

    private Host() {
    }

    /**
     * A new test's application is a new process: it starts with a new media router (androidx.mediarouter keeps
     * one per process, over the framework's, which Robolectric renews for each test). The old one is dropped, not
     * reset: its receivers went with its application.
     */
    public static Application app() {
        // Application identity marks a new test, since Robolectric makes a new one per test.
        Application app = RuntimeEnvironment.getApplication();
        if (routerApp != app) {
            routerApp = app;
            try {
                // Clearing sGlobal makes the next MediaRouter use build a new router. Throws
                // IllegalStateException if the field cannot be reached.
                java.lang.reflect.Field router = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
                router.setAccessible(true);
                router.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return app;
    }

    /** A mono 8 kHz 16-bit WAV of the given length, tagged (jaudiotagger) as given. */
    public static File wav(File dir, String name, int millis, String title, String artist, String album,
                           String genre, int year, int track) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // At 8 kHz there are 8 frames per ms, 2 bytes each: 3000 ms gives 24000 frames, 48000
        // bytes.
        int frames = 8 * millis;
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // A sine of 220 + 40 × track Hz at amplitude 8000 of 32767. Track 1 gives 260 Hz,
            // track 2 gives 300 Hz.
            short v = (short) (8000 * Math.sin(i * 2 * Math.PI * (220 + 40 * track) / 8000.0));
            // Low byte first, matching bigEndian = false in the format below.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        // 8000 Hz, 16-bit, mono, signed, little-endian.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames), AudioFileFormat.Type.WAVE, f);
        // The tags are written after the WAV exists; commit rewrites the file with them.
        AudioFile af = AudioFileIO.read(f);
        Tag tag = af.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.YEAR, String.valueOf(year));
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        af.commit();
        return f;
    }

    /** Two albums by two artists: a.wav (3 s, "Alpha"), b.wav (4 s, "Beta") and c.wav (70 s, "Gamma"). */
    public static File library(File dir) throws Exception {
        wav(dir, "a.wav", 3000, "Alpha", "Ann", "First", "Rock", 2001, 1);
        wav(dir, "b.wav", 4000, "Beta", "Ann", "First", "Rock", 2001, 2);
        wav(dir, "c.wav", 70000, "Gamma", "Bob", "Second", "Jazz", 2002, 1);
        return dir;
    }

    /** Indexes the folder with the media store stand-in. */
    public static void media(File dir) {
        // The state of an earlier test is dropped before the folder is registered with this test's
        // application.
        newTest();
        MediaStandIns.register(app(), dir);
    }

    /**
     * A new test (a new Application) starts with no services and a new default EventBus: screens and services of
     * earlier tests stay registered on the old one, as if their process had ended.
     */
    private static void newTest() {
        if (servicesApp != app()) {
            services.clear();
            servicesApp = app();
            // The old bus is kept to ask whether the application had registered on it.
            org.greenrobot.eventbus.EventBus old = org.greenrobot.eventbus.EventBus.getDefault();
            try {
                java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                // With defaultInstance null, the next getDefault builds a new bus.
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // the application of this test registered itself in onCreate, before the test began
            if (old.isRegistered(app())) {
                org.greenrobot.eventbus.EventBus.getDefault().register(app());
            }
        }
    }

    /** The controller of a service class, created (onCreate) on first use; its binder answers bindService. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> ServiceController<T> service(Class<T> cls) {
        newTest();
        ServiceController<T> sc = (ServiceController<T>) services.get(cls);
        if (sc == null) {
            // create() runs onCreate only; onStartCommand is delivered by pump() for started
            // intents.
            sc = Robolectric.buildService(cls).create();
            services.put(cls, sc);
            // onBind is called once, with an explicit intent. Its binder answers every later
            // bindService for this class.
            IBinder binder = sc.get().onBind(new Intent(app(), cls));
            // Robolectric keeps one answer for all binds: a service that binds nothing must not replace it
            if (binder != null) {
                shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), binder);
            }
        }
        return sc;
    }

    /** Binds the given service classes as the system would when the app asks for them. */
    public static void bindable(Class<? extends Service>... classes) {
        for (Class<? extends Service> c : classes) {
            service(c);
        }
    }

    /** Runs the main looper, started services and the task threads until all are idle (at most 10 s). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pump() {
        newTest();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskRunner.instance.executor;
        ShadowApplication sa = shadowOf(app());
        // Ten seconds at most; pump returns even if work never settles, without failing.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Three idle rounds in a row are required, at least about 15 ms, so work posted just after
        // a check is still seen.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            boolean busy = false;
            Intent started;
            while ((started = sa.getNextStartedService()) != null) {
                busy = true;
                try {
                    // Only explicit intents can be delivered: getComponent() is null for an
                    // implicit one.
                    Class cls = Class.forName(started.getComponent().getClassName());
                    // Every start is delivered with flags 0 and start id 1.
                    service(cls).withIntent(started).startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.idleMainLooper();
            // Busy while a task runs, waits in the queue, or sits with a worker that has not begun
            // it.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || workerStarting(pool)) {
                busy = true;
            }
            // also when idle: a task just handed to a starting worker is not counted active yet
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on to its time limit.
                Thread.currentThread().interrupt();
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static String workerPrefix;

    /**
     * A thread of the pool that does not wait for work: a task handed to it that it has not begun
     * (a new or just-woken worker), which getActiveCount does not count yet.
     */
    private static boolean workerStarting(ThreadPoolExecutor pool) {
        if (workerPrefix == null) {
            // A thread made by the pool's factory but never started gives the naming scheme:
            // "worker-12" gives the prefix "worker-". It is computed once, so the executor's
            // factory must not change.
            String name = pool.getThreadFactory().newThread(() -> { }).getName();
            workerPrefix = name.substring(0, name.lastIndexOf('-') + 1);
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // Any pool thread not inside getTask counts as busy, running a task as well as
            // starting one. The stack traces are one snapshot, so this can lag.
            if (e.getKey().getName().startsWith(workerPrefix)) {
                boolean waiting = false;
                for (StackTraceElement frame : e.getValue()) {
                    waiting |= frame.getMethodName().equals("getTask");
                }
                if (!waiting) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the main looper's clock run for millis (players advance, handlers fire), then pumps. */
    public static void advance(long millis) {
        // Moves the main looper's clock forward by millis, running what falls due, then pump()
        // settles services and task threads.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        pump();
    }
}
