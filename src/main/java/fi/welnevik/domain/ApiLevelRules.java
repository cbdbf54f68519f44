package fi.welnevik.domain;

import android.os.Build;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class ApiLevelRules extends HashMap<String, ApiLevelConfig> {
	// Entries are keyed by the device's API level, e.g. "v21".
	@Nullable
	public ApiLevelConfig getApiLevelConfig() {
		// Returns null when no entry exists for this device's level.
		return this.get("v" + Build.VERSION.SDK_INT);
	}
}
