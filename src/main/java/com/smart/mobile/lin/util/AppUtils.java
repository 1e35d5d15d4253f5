package com.smart.mobile.lin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;

import com.common.lib.util.prefs.data.store.PrefUtils.PreferenceUtils;
import com.smart.mobile.lin.activity.Wallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Settings, fonts, screen, image and file helpers shared by the lock screen and the settings
 * screens.
 */
public final class AppUtils {

    public static final String TIME_FORMAT_24 = "HH:mm";
    /**
     * Shared and mutable; it starts as the 24 hour pattern.
     */
    public static String customTimeFormat = TIME_FORMAT_24;

    private static final int BLUR_RADIUS = 6;

    /**
     * Notification times follow the clock's 24 hour setting.
     */
    public static boolean is24HourFormat(Context context) {
        // Read from the app's own preference, true when unset.
        return PreferenceUtils.getBoolean(context, "key_24_hours_format", true);
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getNumberTypeface(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static Typeface getLetterTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static int getTextColor(Context context) {
        return PreferenceUtils.getInt(context, "key_text_color", Color.WHITE);
    }

    public static int getTextStyle(Context context) {
        return PreferenceUtils.getInt(context, "key_text_style", 0);
    }

    /**
     * The clock's date line, e.g. "Saturday, December 12".
     */
    public static String formatDate(Calendar calendar, Context context) {
        // The best pattern orders the fields for the locale, so the order inside the skeleton does
        // not matter.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd");
        return DateFormat.format(pattern, calendar).toString();
    }

    /**
     * Cuts the text to the characters that fit in maxWidth.
     */
    public static String fitText(Paint paint, String text, int maxWidth) {
        // breakText counts the leading characters that fit; when none fit, the result is an empty
        // string.
        int count = paint.breakText(text, true, maxWidth, null);
        return text.substring(0, count);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Lays the lock view out full screen, with the status and navigation bars hidden.
     */
    public static void applyWindowFlags(View view) {
        // With sticky immersive mode a swipe shows the bars briefly, and they hide again without
        // further calls.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without Wi-Fi can return null here.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * The same rule as the service's supportsSecure: secure lock support from API 23.
     */
    public static boolean isSecureMode(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The length of the stored PIN, 0 when none is set.
     */
    public static int getPinType(Context context) {
        // An unset PIN is stored as the empty string, so its length is 0.
        return PreferenceUtils.getString(context, "key_pin", "").length();
    }

    /**
     * 1 when a PIN is stored, else 0.
     */
    public static int getLockType(Context context) {
        return getPinType(context) > 0 ? 1 : 0;
    }

    public static boolean isExtrasEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "key_extras", true);
    }

    public static boolean isEffectsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "key_effects", true);
    }

    public static boolean isPhotoKeypadEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "key_photo_keypad", false);
    }

    public static boolean isForegroundNotificationEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "key_foreground_notification", true);
    }

    public static boolean isEmojiSupported(Context context) {
        return isExtrasEnabled(context) && isPhotoKeypadEnabled(context);
    }

    /**
     * True when some key has a stored photo path.
     */
    public static boolean useCustomImages(Context context) {
        for (String key : PinImageKeys.KEYS) {
            // An empty path means no photo; checkCustomImages writes the empty string, never null.
            if (!"".equals(PreferenceUtils.getString(context, key, ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the keys whose photo file is gone.
     */
    public static void checkCustomImages(Context context) {
        for (String key : PinImageKeys.KEYS) {
            String path = PreferenceUtils.getString(context, key, "");
            // Only paths that are set are checked; a missing file resets the key to empty, so
            // useCustomImages stops counting it.
            if (!"".equals(path) && !new File(path).exists()) {
                PreferenceUtils.putString(context, key, "");
            }
        }
    }

    /**
     * The digits "0" to "n-1" in random order.
     */
    public static String[] randomDigits(int n) {
        List<String> digits = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            digits.add(String.valueOf(i));
        }
        // n of 0 gives an empty array; n above 10 gives strings with several digits, such as "10".
        Collections.shuffle(digits);
        return digits.toArray(new String[n]);
    }

    /**
     * A size x size copy of the bitmap, cut to a circle.
     */
    public static Bitmap cropToCircle(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as the mask; SRC_IN then keeps bitmap pixels only inside it.
        // In the other order the full square would be drawn.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched into size x size, so a source that is not square is
        // squeezed, not trimmed.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The bundled wallpaper chosen in Wallpaper, decoded; null when none was chosen.
     */
    public static Bitmap getWallpaperBitmap(Context context) {
        int index = PreferenceUtils.getInt(context, "key_wallpaper", -1);
        // -1 is the unset default; any index outside resIds gives null.
        if (index < 0 || index >= Wallpaper.resIds.length) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), Wallpaper.resIds[index]);
    }

    /**
     * A blurred copy: a box blur across the rows, then across the columns.
     */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Two buffers: the first pass reads pixels and writes turned, and the second writes back
        // into pixels, which undoes the transpose.
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, turned, width, height);
        // Width and height are swapped because turned holds the image transposed.
        boxBlur(turned, pixels, height, width);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on its row and writes the result
     * transposed, so a second pass over the output blurs the columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                int from = Math.max(0, x - BLUR_RADIUS);
                // The window is clipped at the edges, so edge pixels average fewer values: with
                // radius 6, x=0 averages 7 pixels and a middle pixel 13.
                int to = Math.min(width - 1, x + BLUR_RADIUS);
                for (int k = from; k <= to; k++) {
                    int c = in[y * width + k];
                    // >>> keeps alpha unsigned; >> would sign-extend opaque pixels to negative
                    // values.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                int n = to - from + 1;
                // Writing at x*height+y transposes the image. Each sum is at most 13*255, well
                // inside int.
                out[x * height + y] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static void launchAndFinish(Activity activity, Class<?> target, boolean finish) {
        activity.startActivity(new Intent(activity, target));
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Keeps the screen portrait, like the lock screen.
     */
    public static void prepareScreen(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static String buildPhotoName(String digit) {
        return "pin_photo_" + digit + ".png";
    }

    public static String newPhotoName() {
        // A millisecond timestamp, so each new photo gets its own file name.
        return "pin_photo_" + System.currentTimeMillis() + ".png";
    }

    /**
     * The photo's path in the app's external files folder, or its internal one when there is no
     * external storage.
     */
    public static String getPhotoFilePath(Context context, String name) {
        // getExternalFilesDir returns null when external storage is not available.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The extras of a com.android.camera.action.CROP request: a w x h PNG written to output.
     */
    public static void applyCropExtras(Intent intent, Uri output, int width, int height) {
        // crop is passed as the string "true", not a boolean.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // The result is written to output rather than returned inside the Intent.
        intent.putExtra("return-data", false);
    }
}
