/*
 * Keeps the signed-in account's values in one private SharedPreferences file, opened by name on
 * every static call, so no state is held in memory here. Each write uses apply, so it is visible
 * to reads at once and reaches disk in the background. Tokens are stored under a key built from
 * the provider name. getAuthorizationHeaderForProvider builds the same key to read a token back
 * and turn it into a header value.
 */
package app.belmeren;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account: provider, user id, profile flag and one token per provider. The file is the
 * one CompleteProfileActivity.writeAllFallbackFlags writes first, and it also holds Prefs' session.
 */
public final class PreferencesUtil {
    private static final String PREFS = "app.belmeren.PREFS";

    private PreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveProvider(Context context, String provider) {
        prefs(context).edit().putString("provider", provider).apply();
    }

    public static String getProvider(Context context) {
        return prefs(context).getString("provider", null);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    /**
     * Same effect as saveUserId: both names write the "user_id" key.
     */
    public static void setUserId(Context context, String userId) {
        saveUserId(context, userId);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("user_id", null);
    }

    public static void setProfileCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean("profile_completed", completed).apply();
    }

    public static boolean isProfileCompleted(Context context) {
        return prefs(context).getBoolean("profile_completed", false);
    }

    /**
     * The key is "token_" plus the provider. savePhoneToken passes "phone", giving "token_phone",
     * which getAuthorizationHeaderForProvider(context, "phone") reads back.
     */
    public static void saveTokenForProvider(Context context, String provider, String token) {
        prefs(context).edit().putString("token_" + provider, token).apply();
    }

    public static void savePhoneToken(Context context, String token) {
        saveTokenForProvider(context, "phone", token);
    }

    public static void saveDefaultToken(Context context, String token) {
        prefs(context).edit().putString("default_token", token).apply();
    }

    /** "Bearer " and the provider's saved token, or null when none is saved. */
    public static String getAuthorizationHeaderForProvider(Context context, String provider) {
        // A null provider returns null without reading the file.
        String token = provider == null ? null : prefs(context).getString("token_" + provider, null);
        // An empty saved token counts as none, so the result is either null or "Bearer " followed
        // by at least one character.
        return token == null || token.isEmpty() ? null : "Bearer " + token;
    }

    public static void clearAll(Context context) {
        // Removes every key in this file at once: provider, user id, profile flag and all tokens.
        prefs(context).edit().clear().apply();
    }
}
