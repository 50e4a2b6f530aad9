/*
 * Stores and reads the mail account name and its auth token as string preferences in the
 * "preferences" store, using an empty string as the default, and reports whether an account is
 * set.
 */
package com.belrorio.photoscheduler.mailsender;

import android.content.Context;

import com.belrorio.photoscheduler.util.Globals;

public class AuthPreferences {
	public static final String KEY_USER = "email_account";
	public static final String KEY_TOKEN = "token";

	public static void setUser(String username, Context context) {
		Globals.savePreferences(KEY_USER, username, "preferences", context, "");
	}

	public static void setToken(String token, Context context) {
		Globals.savePreferences(KEY_TOKEN, token, "preferences", context, "");
	}

	public static String getUser(Context context) {
		return Globals.loadStringPreferences(KEY_USER, "preferences", context, "");
	}

	public static String getToken(Context context) {
		return Globals.loadStringPreferences(KEY_TOKEN, "preferences", context, "");
	}

	/**
	 * Clears both values by writing empty strings, so whether available() then reports an account
	 * depends on how Globals.isValidValue judges an empty name.
	 */
	public static void reset(Context context) {
		setUser("", context);
		setToken("", context);
	}

	/**
	 * Returns true only when the stored user name passes Globals.isValidValue.
	 */
	public static boolean available(Context context) {
		String username = AuthPreferences.getUser(context);
		if (Globals.isValidValue(username)) {
			return true;
		} else {
			return false;
		}
	}
}
