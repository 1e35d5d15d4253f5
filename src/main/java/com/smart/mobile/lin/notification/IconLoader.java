package com.smart.mobile.lin.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Loads and caches the icon of the app that posted a notification.
 */
public final class IconLoader {

    private static final IconLoader instance = new IconLoader();

    /**
     * Keyed by package name. Only icons that were found are cached, so an unknown package is
     * looked up again on every call.
     */
    private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

    public static IconLoader getInstance() {
        return instance;
    }

    /**
     * The app's icon, or null when the package is unknown.
     */
    public synchronized Drawable getIcon(Context context, String packageName) {
        Drawable icon = icons.get(packageName);
        if (icon == null) {
            try {
                icon = context.getPackageManager().getApplicationIcon(packageName);
                icons.put(packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }
}
