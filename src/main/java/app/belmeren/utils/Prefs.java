/*
 * Static helpers over two SharedPreferences files. The session file holds the login flag, the JWT
 * and the last phone request time, and the language is read from a separate file. Every write uses
 * apply, so the value is visible in memory at once and reaches disk in the background.
 */
package app.belmeren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values: the chosen language (in "planet_prefs", where LanguageActivity writes it) and the
 * login state, stored with PreferencesUtil's values so that PreferencesUtil.clearAll ends the session.
 */
public final class Prefs {
    private static final String SESSION_PREFS = "app.belmeren.PREFS";

    private Prefs() {
    }

    private static SharedPreferences session(Context context) {
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
    }

    public static String getLang(Context context) {
        // With nothing stored the language is "en".
        return context.getSharedPreferences("planet_prefs", Context.MODE_PRIVATE).getString("key_lang", "en");
    }

    public static boolean isLoggedIn(Context context) {
        return session(context).getBoolean("logged_in", false);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        session(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static String getJwtToken(Context context) {
        // Gives null when no token is stored; clearJwtToken removes the key, so this returns null
        // again.
        return session(context).getString("jwt_token", null);
    }

    public static void setJwtToken(Context context, String token) {
        session(context).edit().putString("jwt_token", token).apply();
    }

    public static void clearJwtToken(Context context) {
        session(context).edit().remove("jwt_token").apply();
    }

    public static long getLastPhoneRequestTime(Context context) {
        // Gives 0 when no request time has been stored yet.
        return session(context).getLong("last_phone_request_time", 0L);
    }

    public static void setLastPhoneRequestTime(Context context, long time) {
        session(context).edit().putLong("last_phone_request_time", time).apply();
    }
}
