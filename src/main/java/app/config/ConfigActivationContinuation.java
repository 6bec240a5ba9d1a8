/*
 * Runs after a scheduled config refresh, once the fetch task and the activated-config task have
 * both settled, and decides whether the fetched config is recent enough to compare. A stale result
 * goes to ConfigStore.updateRetryState with the remaining retry count and the start time. A fresh
 * result that carries a config is compared key by key with the activated config.
 * ConfigRefreshRunnable builds this continuation and runs it on the store's scheduler, and both
 * hold the ConfigStore monitor while they work.
 */
package app.config;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.fetch.ConfigException;
import app.store.ConfigStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigActivationContinuation implements Continuation {
    public final ConfigStore configStore;
    public final Task fetchTask;
    public final Task activateTask;
    /**
     * Start of the refresh. A fetched config counts as fresh only if its fetchTimeMillis is at or
     * after this value.
     */
    public final long fetchTimestamp;
    /**
     * Retries left, already decremented by ConfigRefreshRunnable before it is stored here.
     */
    public final int retryCount;

    public ConfigActivationContinuation(ConfigStore configStore, Task fetchTask, Task activateTask, long fetchTimestamp, int retryCount) {
        this.configStore = configStore;
        this.fetchTask = fetchTask;
        this.activateTask = activateTask;
        this.fetchTimestamp = fetchTimestamp;
        this.retryCount = retryCount;
    }

    @Override
    public final Object then(Task resolvedTask) throws JSONException {
        ConfigStore configStore = this.configStore;
        Task fetchAttempt = this.fetchTask;
        Task activatedAttempt = this.activateTask;
        long fetchStartTime = this.fetchTimestamp;
        int retryCount = this.retryCount;

        // The fetch task is checked before the activated task, so when both fail only the fetch
        // message and its cause are reported.
        if (!fetchAttempt.o()) {
            return Tasks.d(new ConfigException("Failed to auto-fetch config update.", fetchAttempt.k()));
        } else if (!activatedAttempt.o()) {
            return Tasks.d(new ConfigException("Failed to get activated config for auto-fetch", activatedAttempt.k()));
        } else {
            FetchResponse fetchResponse = (FetchResponse) fetchAttempt.l();
            ConfigContainer activatedConfig = (ConfigContainer) activatedAttempt.l();
            // Without a config, freshness depends on status 1 alone. Example: with a start of
            // 1000, a fetchTimeMillis of 900 is stale and 1000 is fresh.
            boolean isFresh = fetchResponse.config != null ? fetchResponse.config.fetchTimeMillis >= fetchStartTime : fetchResponse.status == 1;

            if (!isFresh) {
                configStore.updateRetryState(retryCount, fetchStartTime);

                return Tasks.e(null);

            } else {
                // A fresh response with status 1 and no config ends here, with nothing compared.
                if (fetchResponse.config != null) {
                    if (activatedConfig == null) {
                        // With nothing activated, an empty container takes its place, so every
                        // fetched key counts as added.
                        activatedConfig = ConfigContainer.newBuilder().build();
                    }
                    ConfigContainer fetchedConfig = fetchResponse.config;
                    JSONObject fetchedJsonObject = fetchedConfig.config;
                    // A deep copy made by a JSON round trip, so removing unchanged keys from its
                    // parameters below leaves fetchedConfig as it was.
                    ConfigContainer fetchedCopy = ConfigContainer.fromJson(new JSONObject(fetchedJsonObject.toString()));

                    Map<String, Map<String, String>> abtMap = activatedConfig.getAbtExperiments();
                    Map<String, Map<String, String>> fetchedAbtMap = fetchedConfig.getAbtExperiments();
                    HashSet detectedKeyChange = new HashSet();
                    JSONObject params = activatedConfig.parameters;
                    Iterator keys = params.keys();
                    JSONObject copiedParams = fetchedCopy.parameters;

                    // A key counts as changed if it is missing from the fetched parameters, if its
                    // value differs, if its personalization entry appears, disappears or differs
                    // as a JSON string, or if its ABT experiment entry appears, disappears or
                    // differs as a map. Only a key that passes every check is removed from the
                    // copy.
                    while(keys.hasNext()) {

                        String paramKey  = (String) keys.next();
                        JSONObject fetchedParams = fetchedConfig.parameters;
                        if (!fetchedParams.has(paramKey)) {
                            detectedKeyChange.add(paramKey);
                        } else if (!params.get(paramKey).equals(fetchedParams.get(paramKey))) {
                            detectedKeyChange.add(paramKey);
                        } else {
                            JSONObject personalization = activatedConfig.personalization;
                            if (personalization.has(paramKey) && !fetchedConfig.personalization.has(paramKey) || !personalization.has(paramKey) && fetchedConfig.personalization.has(paramKey)) {
                                detectedKeyChange.add(paramKey);
                            }
                            else if (personalization.has(paramKey) && fetchedConfig.personalization.has(paramKey) && !personalization.getJSONObject(paramKey).toString().
                                    equals(fetchedConfig.personalization.getJSONObject(paramKey).toString())) {
                                detectedKeyChange.add(paramKey);
                            }
                            else if (abtMap.containsKey(paramKey) != fetchedAbtMap.containsKey(paramKey)) {
                                detectedKeyChange.add(paramKey);
                            }
                            else if (abtMap.containsKey(paramKey) && fetchedAbtMap.containsKey(paramKey) && !((Map) abtMap.get(paramKey)).equals((Map) fetchedAbtMap.get(paramKey))) {
                                detectedKeyChange.add(paramKey);
                            }
                            else {
                                copiedParams.remove(paramKey);
                            }
                        }
                    }

                    // The copy now holds the changed keys, which are already recorded, and the
                    // keys only the fetch has; the set drops duplicates. Example: activated {a:1,
                    // b:2} and fetched {a:1, c:3} give {b, c}.
                    Iterator paramKeys = copiedParams.keys();
                    while (paramKeys.hasNext()) {
                        detectedKeyChange.add((String) paramKeys.next());
                    }

                    // With no change, the listeners are never touched.
                    if (detectedKeyChange.isEmpty()) {
                        return Tasks.e(null);
                    }
                    ConfigStore configStoreLock = configStore;
                    // Takes the same ConfigStore monitor that ConfigRefreshRunnable.run holds
                    // while it schedules this continuation.
                    synchronized (configStoreLock) {
                        Iterator listeners = ((LinkedHashSet)configStoreLock.listeners).iterator();
                        while (listeners.hasNext()) {
                            ((ConfigUpdateListener) listeners.next()).getClass();
                            }
                        }
                    return Tasks.e(null);
                    }
                return Tasks.e(null);
                }
        }
    }
}
