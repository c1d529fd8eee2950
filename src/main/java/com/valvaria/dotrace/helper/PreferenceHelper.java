package com.valvaria.dotrace.helper;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.valvaria.dotrace.model.Session;

import javax.inject.Inject;

/**
 * The store behind SessionRepo: the session as one JSON value and its expiry time.
 */
public class PreferenceHelper {

    private static final String KEY_SESSION = "session";
    private static final String KEY_SESSION_TIME = "session_time";

    private final SharedPreferences sharedPreferences;

    private final Gson gson = new Gson();

    @Inject
    public PreferenceHelper(SharedPreferences sharedPreferences, Utils utils) {
        this.sharedPreferences = sharedPreferences;
    }

    @Nullable
    public Session getSession() {
        String json = sharedPreferences.getString(KEY_SESSION, null);
        return json == null ? null : gson.fromJson(json, Session.class);
    }

    public void setSession(Session session) {
        sharedPreferences.edit().putString(KEY_SESSION, gson.toJson(session)).apply();
    }

    public long getSessionTime() {
        return sharedPreferences.getLong(KEY_SESSION_TIME, 0L);
    }

    public void setSessionTime(long time) {
        sharedPreferences.edit().putLong(KEY_SESSION_TIME, time).apply();
    }
}
