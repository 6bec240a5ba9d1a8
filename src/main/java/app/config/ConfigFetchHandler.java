/*
 * Keeps one handler per storage namespace and shares a single SettingsCallable task among callers,
 * started on the handler's executor. loadConfig returns that task's result at once when the stored
 * task passes o(). Otherwise it blocks in await for up to five seconds and yields null on timeout,
 * interruption or task failure. updateCache runs an UpdateCallable on the same executor and chains
 * a continuation built with this handler and the container.
 */
package app.config;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.callback.DispatchListener;
import app.fetch.SettingsCallable;
import app.fetch.UpdateCallable;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ConfigFetchHandler {
  public static final androidx.arch.core.executor.a_2 mainExecutor = new androidx.arch.core.executor.a_2(2);
  public final Executor executor;

  public final ConfigSettings storage;
  public Task fetchTask;

  /**
   * Keyed by namespace and guarded by the class lock in getInstance.
   */
  public static final HashMap instances = new HashMap();

  public ConfigFetchHandler(Executor binderExecutor, ConfigSettings storage) {
    this.executor = binderExecutor;
    this.storage = storage;
    this.fetchTask = null;
  }

  public static Object await(Task task, TimeUnit timeUnit)
      throws InterruptedException, ExecutionException, TimeoutException {
      final DispatchListener listener = new DispatchListener(10);
      task.g(mainExecutor, listener);
      task.e(mainExecutor, listener);
      task.a(mainExecutor, listener);
      // The wait is always 5 in the given unit, so loadConfig waits at most five seconds.
      if (!((CountDownLatch) listener.target).await(5L, timeUnit)) {
        throw new TimeoutException("Task await timed out.");
      }
      if (task.o()) {
        return task.l();
      }
      throw new ExecutionException(task.k());

  }

  public static ConfigFetchHandler getInstance(Executor executor, ConfigSettings storage) {
    ConfigFetchHandler handler;
    synchronized (ConfigFetchHandler.class) {
      String namespace = storage.namespace;
      // The first handler made for a namespace is kept, so later calls with a different executor
      // or storage still get that first handler.
      if (!instances.containsKey(namespace)) {
        instances.put(namespace, new ConfigFetchHandler(executor, storage));
      }
      handler = (ConfigFetchHandler) instances.get(namespace);
    }
    return handler;
  }

  public final synchronized Task getFetchTask() {
    Task<?> i;
    i = this.fetchTask;
    // A new task is started only when none exists, or when the stored one passes n() but not o();
    // in every other case all callers share the stored task.
    if (i == null || (i.n() && !this.fetchTask.o())) {
      Executor executor = this.executor;
      ConfigSettings configStorage = this.storage;
      Objects.requireNonNull(configStorage);
      SettingsCallable callable = new SettingsCallable(1, configStorage);
      this.fetchTask = Tasks.c(executor, callable);
    }
    return this.fetchTask;
  }

  public final ConfigContainer loadConfig() {
    ConfigContainer container = null;
    synchronized (this) {
      Task<ConfigContainer> fetchDone = this.fetchTask;
      if (fetchDone != null && fetchDone.o()) {
        return (ConfigContainer) fetchTask.l();
      }
    }
    // The lock is released before waiting, so other threads can reach getFetchTask meanwhile. Any
    // of the three exceptions leaves container null.
    try {
      container = (ConfigContainer) await(getFetchTask(), TimeUnit.SECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException interruptedException) {
    }

    return container;
  }

  public final Task updateCache(ConfigContainer container) {
    UpdateCallable callable = new UpdateCallable(1, this, container);
    Executor executor = this.executor;
    return Tasks.c(executor, callable)
        .p(
            executor,
            new androidx.privacysandbox.ads.adservices.java.internal.a_2(
                5, this, container));
  }
}
