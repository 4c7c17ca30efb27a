package com.belrorio.simalert.mailsender;

import android.content.Context;

import com.belrorio.simalert.util.Globals;

/**
 * Stores the account name and auth token in the "preferences" file; a missing key reads back as
 * the supplied default "".
 */
public class AuthPreferences {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER = "email_account";
    /**
     * Sets the user name.
     */
    public static void setUser(String value, Context context) {
        Globals.savePreferences(KEY_USER, value, "preferences", context,"");
    }
    /**
     * Sets the auth token.
     */
    public static void setToken(String value, Context context) {
        Globals.savePreferences(KEY_TOKEN, value, "preferences", context,"");
    }
    /**
     * Returns the user name.
     */
    public static String getUser(Context context) {
        return Globals.loadStringPreferences(KEY_USER, "preferences", context,"");
    }
    /**
     * Returns the auth token.
     */
    public static String getToken(Context context) {
        return Globals.loadStringPreferences(KEY_TOKEN, "preferences", context,"");
    }

    /**
     * Clears the stored user name and auth token.
     */
    public static void reset(Context context) {
        // Writes empty values instead of removing the keys.
        setUser("",context);
        setToken("",context);
    }
    /**
     * Returns whether a user name is stored.
     */
    public static boolean available(Context context) {
        // Only the user name is checked, so this can return true with no token stored.
        return Globals.isValidValue(getUser(context));
    }
}
