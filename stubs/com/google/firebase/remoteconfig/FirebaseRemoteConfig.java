// Stand-in for Firebase Remote Config's FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Remote config with no server. The values are those of the JSON object in the file named by the
 * system property "remoteconfig.file", read again at every getInstance(); a value that is not a
 * string is given as its JSON text. With no property, no file or a file that does not parse, every
 * key gives "", as an empty config does.
 */
public final class FirebaseRemoteConfig {
    /** System property naming the JSON file that holds the config values. */
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private volatile JSONObject values = new JSONObject();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        instance.values = readValues();
        return instance;
    }

    private static JSONObject readValues() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return new JSONObject();
        }
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return new JSONObject();
            }
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored.
        return Tasks.forResult(null);
    }

    /** The values are already there, so the task is complete and successful. */
    public Task<Boolean> fetchAndActivate() {
        // Always true in this stub; in Firebase the task gives false when the fetched values were
        // already active.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        Object value = values.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }
}
