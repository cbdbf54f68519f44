// Stand-in for Firebase Remote Config (not served by any registry here): only the members this app calls.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** A set of config values (key to string value). */
public class ConfigContainer {
    private final JSONObject configs;

    private ConfigContainer(JSONObject configs) {
        this.configs = configs;
    }

    public JSONObject getConfigs() {
        return configs;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private JSONObject configs = new JSONObject();

        public Builder replaceConfigsWith(Map<String, String> configs) {
            this.configs = new JSONObject(configs);
            return this;
        }

        public Builder replaceConfigsWith(JSONObject configs) {
            try {
                this.configs = new JSONObject(configs.toString());
            } catch (JSONException e) {
                // A JSONObject always renders as JSON it can read back.
            }
            return this;
        }

        public ConfigContainer build() throws JSONException {
            return new ConfigContainer(new JSONObject(configs.toString()));
        }
    }
}
