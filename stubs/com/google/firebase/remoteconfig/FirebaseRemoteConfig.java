// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig, which no registry serves. Written
// from the app's callers (SplashFragment, WebFragment, UserAddressFragment, LectureManagerFragment).
// There is no remote config server here: fetch() reads the values from this machine instead, from
//   - a Java properties file named by the system property  firebase.remoteconfig.file  and
//   - system properties  firebase.remoteconfig.<key>  (these win over the file),
// e.g. -Dfirebase.remoteconfig.service_domain=http://127.0.0.1:8080/ . The app reads the keys
// build_number, expire_build_number, service_flag, service_message, service_domain, terms_url,
// privacy_url, daum_post and ticket_manager_count. With neither configured (or the file unreadable) the
// fetch completes unsuccessfully, as with no network, and the app keeps its defaults. activate() makes
// the fetched values current; getString/getLong give "" and 0 for a key with no current value.
// Each fetch reads the sources again (a local read needs no throttling), so the minimum fetch interval
// is kept but does not delay a fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    /** System property naming the properties file. */
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";
    /** Prefix of the system properties that carry single values. */
    public static final String PROPERTY_PREFIX = "firebase.remoteconfig.";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mFetched;
    private Map<String, String> mActive = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            mSettings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Reads the configured values; they become current with activate(). */
    public Task<Void> fetch() {
        Map<String, String> values = new HashMap<>();
        boolean configured = false;
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                return Tasks.forException(new IOException("remote config file " + file + " cannot be read", e));
            }
            for (String name : properties.stringPropertyNames()) values.put(name, properties.getProperty(name));
            configured = true;
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX) && !name.equals(FILE_PROPERTY)) {
                values.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
                configured = true;
            }
        }
        if (!configured) {
            return Tasks.forException(new IOException("no remote config source (" + FILE_PROPERTY + " or "
                    + PROPERTY_PREFIX + "<key>) is configured"));
        }
        synchronized (this) {
            mFetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values current; the result tells whether there were new values. */
    public Task<Boolean> activate() {
        synchronized (this) {
            if (mFetched == null) return Tasks.forResult(false);
            boolean changed = !mFetched.equals(mActive);
            mActive = mFetched;
            mFetched = null;
            return Tasks.forResult(changed);
        }
    }

    public synchronized String getString(String key) {
        String value = mActive.get(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        String value = mActive.get(key);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
