/*
 * Starts one retry of a config refresh while holding the ConfigStore monitor. It asks the store's
 * fetch handler for an attempt and the config fetch handler for its shared task, then attaches a
 * ConfigActivationContinuation on the store's scheduler with the decremented attempt count and the
 * start time.
 */
package app.config;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.store.ConfigStore;

import java.util.concurrent.ScheduledExecutorService;

public final class ConfigRefreshRunnable implements Runnable {
    public final ConfigStore owner;
    public final int attempt;
    public final long startMillis;

    public ConfigRefreshRunnable(ConfigStore owner, int attempt, long startMillis) {
        this.owner = owner;
        this.attempt = attempt;
        this.startMillis = startMillis;
    }

    @Override
    public final void run() {
        final ConfigStore configStore = this.owner;
        int i = this.attempt;
        long j = this.startMillis;
        synchronized (configStore) {
            FetchHandler fetchHandler = (FetchHandler) configStore.fetchHandler;
            int remaining = i - 1;
            // The argument counts up as attempts count down: attempt 3 gives fetchAttempt(1), and
            // attempt 1 gives fetchAttempt(3).
            Task<FetchResponse> task = fetchHandler.fetchAttempt(3 - remaining);
            Task<ConfigContainer> fetchTask = ((ConfigFetchHandler) configStore.configFetchHandler).getFetchTask();
            Tasks
                    .f(task, fetchTask)
                    .j(
                            (ScheduledExecutorService) configStore.scheduler,
                            new ConfigActivationContinuation(configStore, task, fetchTask, j, remaining));
        }
    }
}
