// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (obfuscated name f_2 as the code calls it).
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import d.b.b.a.f.i;

/**
 * Remote config with no server. The values are those of the JSON object in the file named by the
 * system property "remoteconfig.file", read again at every getInstance (e()); a value that is not a
 * string is given as its JSON text. With no property, no file or a file that does not parse, every
 * key gives "", as an empty config does.
 */
public final class f_2 {
    /** System property naming the JSON file that holds the config values. */
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static f_2 instance;

    private volatile JSONObject values = new JSONObject();

    private f_2() {
    }

    /** getInstance. */
    public static synchronized f_2 e() {
        if (instance == null) {
            instance = new f_2();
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

    /** setConfigSettingsAsync. */
    public i n(k settings) {
        return new i(true);
    }

    /** fetchAndActivate: the values are already there, so the task is complete and successful. */
    public i d() {
        return new i(true);
    }

    /** getString. */
    public String g(String key) {
        Object value = values.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }
}
