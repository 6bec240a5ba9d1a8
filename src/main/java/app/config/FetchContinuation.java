/*
 * Runs the config fetch once the installation ID and auth token tasks are done, passing both, with
 * the fetch time and custom signals, to FetchHandler.fetchConfig. A response with status 0 has its
 * config written through ConfigFetchHandler.updateCache on the handler's executor before the
 * response is passed on. Any other status is returned directly. A FetchException from the fetch is
 * wrapped in the result rather than thrown.
 */
package app.config;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.fetch.ConfigException;
import app.fetch.FetchException;
import app.installations.InstallationTokenResult;

import java.util.Date;
import java.util.HashMap;

public final class FetchContinuation implements Continuation {
    public final FetchHandler handler;
    public final Task installationIdTask;
    public final Date fetchTime;
    public final HashMap customSignals;
    public final Task tokenTask;

    /**
     * Arguments come in the order handler, ID task, token task, time, signals, which differs from
     * the field order; callers must keep this order.
     */
    public FetchContinuation(FetchHandler handler, Task installationIdTask, Task tokenTask, Date fetchTime, HashMap customSignals) {
        this.handler = handler;
        this.installationIdTask = installationIdTask;
        this.tokenTask = tokenTask;
        this.fetchTime = fetchTime;
        this.customSignals = customSignals;
    }

    @Override
    public final Object then(Task fetchTask) {
        Date fetchTime = this.fetchTime;
        HashMap customSignals = this.customSignals;
        FetchHandler handler = this.handler;

        // The installation ID is checked first, so when both tasks fail only its error is
        // reported.
        if (!this.installationIdTask.o()) {
            return Tasks.d(new ConfigException("Firebase Installations failed to get installation ID for fetch.", this.installationIdTask.k()));
        } else if (!this.tokenTask.o()) {
            return Tasks.d(new ConfigException("Firebase Installations failed to get installation auth token for fetch.", this.tokenTask.k()));
        } else {
            String installationId  = (String) this.installationIdTask.l();
            String authToken  = ((InstallationTokenResult) this.tokenTask.l()).token;
            try {
                FetchResponse fetchResponse = this.handler.fetchConfig(installationId, authToken, fetchTime, customSignals);
                return (fetchResponse.status != 0) ? Tasks.e(fetchResponse) : handler.configFetchHandler.updateCache(fetchResponse.config).p(handler.executor, new androidx.constraintlayout.core.state.a_2(14, fetchResponse));
            } catch (FetchException invalidTokenException) {
                return Tasks.d(invalidTokenException);
            }
        }
    }
}
