/*
 * Static wrappers around the context's default SharedPreferences and the display metrics. Each
 * getter returns the given default when the key is absent. Each setter opens an editor, puts one
 * value and commits it before returning. The two converters turn dp or sp into pixels.
 */
package com.common.lib.util.prefs.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * The app's one preference helper: every value lives in the default SharedPreferences, the ones
 * the PreferenceActivity screens write.
 */
public final class PrefUtils {

    public static final class PreferenceUtils {

        /**
         * Every helper below fetches the preferences anew through this method, so all of them read
         * and write the same default store for the context.
         */
        public static SharedPreferences getPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }

        public static boolean getBoolean(Context context, String key, boolean defValue) {
            // A key stored under another type makes the SharedPreferences getter throw a
            // ClassCastException rather than return the default.
            return getPreferences(context).getBoolean(key, defValue);
        }

        public static void putBoolean(Context context, String key, boolean value) {
            // commit writes synchronously, so the value is stored when the call returns; its
            // boolean result is dropped.
            getPreferences(context).edit().putBoolean(key, value).commit();
        }

        public static String getString(Context context, String key, String defValue) {
            return getPreferences(context).getString(key, defValue);
        }

        public static void putString(Context context, String key, String value) {
            getPreferences(context).edit().putString(key, value).commit();
        }

        public static int getInt(Context context, String key, int defValue) {
            return getPreferences(context).getInt(key, defValue);
        }

        public static void putInt(Context context, String key, int value) {
            getPreferences(context).edit().putInt(key, value).commit();
        }

        public static float dpToPx(Context context, float dp) {
            // Example: at a density of 2.0, 16dp gives 32.0 pixels.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }

        public static float spToPx(Context context, float sp) {
            // sp also follows the user's font scale, so the same number can give more pixels here
            // than in dpToPx.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
