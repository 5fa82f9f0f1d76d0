package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user that the app keeps in its shared preferences ("session", key
 * "user_id"); sign-in itself writes it and is not part of this code.
 */
public class SessionManager {
    private static final String PREFERENCES = "session";
    private static final String KEY_USER_ID = "user_id";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isRegestered(Context context) {
        return preferences(context).contains(KEY_USER_ID);
    }

    public static User getCurrentUser(Context context) {
        User user = new User();
        user.id = preferences(context).getInt(KEY_USER_ID, 0);
        return user;
    }
}
