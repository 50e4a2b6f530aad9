package com.belrorio.photoscheduler.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the activities, the adapter and the mail sender. Preferences live in named
 * files ("preferences", "inapp") in private mode.
 */
public class Globals {

    public static final String TAG = "Globals";

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm";

    private static SharedPreferences getPreferences(String preferencesType, Context context) {
        return context.getSharedPreferences(preferencesType, Context.MODE_PRIVATE);
    }

    public static void savePreferences(String key, boolean value, String preferencesType, Context context) {
        getPreferences(preferencesType, context).edit().putBoolean(key, value).commit();
    }

    /**
     * A null value is stored as defaultValue.
     */
    public static void savePreferences(String key, String value, String preferencesType, Context context, String defaultValue) {
        getPreferences(preferencesType, context).edit().putString(key, value != null ? value : defaultValue).commit();
    }

    public static String loadStringPreferences(String key, String preferencesType, Context context, String defaultValue) {
        return getPreferences(preferencesType, context).getString(key, defaultValue);
    }

    public static boolean loadBooleanPreferences(String key, String preferencesType, Context context, boolean defaultValue) {
        return getPreferences(preferencesType, context).getBoolean(key, defaultValue);
    }

    public static int loadIntPreferences(String key, String preferencesType, Context context, int defaultValue) {
        return getPreferences(preferencesType, context).getInt(key, defaultValue);
    }

    /**
     * True only when PremiumActivity has saved the premium product for this user.
     */
    public static boolean isPremiumUser(Context context) {
        return loadBooleanPreferences("com.belrorio.photoscheduler.inapp.premium", "inapp", context, false);
    }

    public static boolean isValidValue(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isValidValue(Object[] values) {
        return values != null && values.length > 0;
    }

    public static String getStringFromResources(int id, Context context) {
        return context.getResources().getString(id);
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the date at [0] and the time at [1]; a null pattern takes DATE_PATTERN or
     * TIME_PATTERN.
     */
    public static String[] getTime(long timestamp, Context context, String datePattern, String timePattern) {
        Date date = new Date(timestamp);
        return new String[]{
                new SimpleDateFormat(datePattern != null ? datePattern : DATE_PATTERN, Locale.getDefault()).format(date),
                new SimpleDateFormat(timePattern != null ? timePattern : TIME_PATTERN, Locale.getDefault()).format(date)};
    }

    public static void startGenericActivity(Context context, Bundle extras, int flags, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void sendGenericBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
