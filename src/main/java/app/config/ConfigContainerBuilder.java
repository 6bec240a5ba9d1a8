/*
 * Collects the six fields of a config container and passes them to the ConfigContainer constructor
 * in build. Fields left unset go through as null, or as zero for templateVersion.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class ConfigContainerBuilder {
    public long templateVersion;
    public JSONObject config;
    public JSONArray abtExperiments;
    public Date fetchTime;
    public JSONObject personalization;
    public JSONArray ruleset;

    public final ConfigContainer build() throws JSONException {
        return new ConfigContainer(this.config, this.fetchTime, this.abtExperiments, this.personalization, this.templateVersion, this.ruleset);
    }
}
