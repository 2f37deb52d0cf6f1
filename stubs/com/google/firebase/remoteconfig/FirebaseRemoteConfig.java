// Stand-in for Firebase Remote Config: the "server" is the JSON file named by -Dremote.config.file.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Map<String, String> active = new HashMap<>();
    /**
     * Zero until settings are set, so fetches are not throttled, unlike Firebase, whose default
     * minimum interval is twelve hours.
     */
    private long intervalMillis;
    private long lastFetch = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        intervalMillis = settings.minimumFetchIntervalInSeconds * 1000;
    }

    /** Completes true when the fetched values differ from the active ones and were activated. */
    public Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        if (lastFetch >= 0 && now - lastFetch < intervalMillis) {
            return new Task<>(false, null);
        }
        try {
            // Read on the calling thread, unlike Firebase, which fetches from its servers in the
            // background.
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("remote.config.file"))), StandardCharsets.UTF_8);
            Map<String, String> fetched = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                fetched.put(e.getKey(), e.getValue().getAsString());
            }
            lastFetch = now;
            boolean changed = !fetched.equals(active);
            active = fetched;
            return new Task<>(changed, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public String getString(String key) {
        return active.getOrDefault(key, "");
    }
}
