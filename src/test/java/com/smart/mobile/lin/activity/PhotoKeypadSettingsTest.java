/*
 * Tests the photo keypad screens: PhotoKeypadSettings with its toggles, and UnlockPhotoSettings,
 * where each PIN key gets a photo. A key press asks for an image with startActivityForResult. The
 * test answers through the activity shadow with a result code and a data Uri. The screen then asks
 * for a crop into the key's file and finally stores that path under the key's entry in
 * PinImageKeys.KEYS. asked and answer chain these steps, each returning the screen's next request,
 * or null when it made none.
 */
package com.smart.mobile.lin.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PinImageKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoKeypadSettingsTest {

    /**
     * The application's default preferences, read to check what the screens stored.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static Intent asked(Activity photos) {
        ShadowActivity.IntentForResult asked = shadowOf(photos).getNextStartedActivityForResult();
        // The next startActivityForResult request, or null when the screen made none.
        return asked == null ? null : asked.intent;
    }

    /** Answers the asked intent; returns what the screen asks next. */
    private static Intent answer(Activity photos, Intent asked, int result, String uri) {
        // The data Uri is set on every answer, including cancelled ones.
        shadowOf(photos).receiveResult(asked, result, new Intent().setData(Uri.parse(uri)));
        return asked(photos);
    }

    private static Intent press(Activity photos, int key) {
        photos.findViewById(key).performClick();
        return asked(photos);
    }

    // From the launcher, turn the photo keypad on, its border off, and put a cropped photo on key 3.
    @Test
    public void photoOnAKey() {
        MainActivityTest.click(MainActivityTest.main(), "key_open_photo_keypad");
        // UnlockModeTest.next checks that the launcher entry opened PhotoKeypadSettings and
        // returns that screen.
        PhotoKeypadSettings settings = UnlockModeTest.next(PhotoKeypadSettings.class);
        MainActivityTest.tap(settings, "key_photo_keypad");
        MainActivityTest.tap(settings, "show_photo_border");
        assertTrue(prefs.getBoolean("key_photo_keypad", false));
        assertFalse(prefs.getBoolean("show_photo_border", true));
        MainActivityTest.tap(settings, "key_set_photos");
        Activity photos = UnlockModeTest.next(UnlockPhotoSettings.class);

        // Pressing key 3 first asks for an image with ACTION_PICK.
        Intent pick = press(photos, R.id.pin_btn3);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String image = "content://media/external/images/media/7";
        Intent crop = answer(photos, pick, RESULT_OK, image);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(image, crop.getData().toString());
        // The crop's outputX must equal the laid-out width of a key button; checking the width is
        // positive first keeps a width of 0 from matching an outputX of 0.
        int width = photos.findViewById(R.id.pin_btn0).getWidth();
        assertTrue(width > 0);
        assertEquals(width, crop.getIntExtra("outputX", 0));
        // The crop writes straight to key 3's photo file, named by buildPhotoName("3").
        String path = AppUtils.getPhotoFilePath(photos, AppUtils.buildPhotoName("3"));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(path, output.getPath());
        answer(photos, crop, RESULT_OK, output.toString());
        // Answering the crop stores that file's path under key 3's preference key.
        assertEquals(path, prefs.getString(PinImageKeys.KEYS[3], null));
    }

    private static Activity photos() {
        return Robolectric.buildActivity(UnlockPhotoSettings.class).setup().get();
    }

    // A cancelled pick or crop stores nothing; with no picker, ACTION_GET_CONTENT (request 5)
    // takes a file image to the crop into the key's file, and a content Uri with no file path nowhere.
    @Test
    public void cancelsStoreNothingAndGetContentIsTheFallback() throws Exception {
        Activity photos = photos();
        // A cancelled pick leads to no further request.
        assertNull(answer(photos, press(photos, R.id.pin_btn5), RESULT_CANCELED, "file:///a.png"));
        Intent crop = answer(photos, press(photos, R.id.pin_btn5), RESULT_OK, "file:///a.png");
        // A cancelled crop, the last step for key 5, stores nothing.
        answer(photos, crop, RESULT_CANCELED, "file:///a.png");
        assertNull(prefs.getString(PinImageKeys.KEYS[5], null));

        ShadowPackageManager pm = shadowOf(photos.getPackageManager());
        ComponentName gallery = new ComponentName("g", "g.Get");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addAction("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(gallery, filter);
        // From here a start that nothing resolves throws, so pressing a key falls back to
        // ACTION_GET_CONTENT.
        shadowOf(photos.getApplication()).checkActivities(true);
        Intent get = press(photos, R.id.pin_btn2);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // A content Uri with no file path leads to no crop request.
        assertNull(answer(photos, get, RESULT_OK, "content://x/1"));
        crop = answer(photos, get, RESULT_OK, "file:///b.png");
        assertEquals("file:///b.png", crop.getData().toString());
        // Key 2's file is named "pin_photo_2.png", the name that buildPhotoName("2") is expected
        // to give.
        assertEquals(Uri.fromFile(new java.io.File(AppUtils.getPhotoFilePath(photos, "pin_photo_2.png"))),
                crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    private static int centrePixel(Activity photos, int key) {
        // Assumes the key's ImageView holds a BitmapDrawable, and reads its middle pixel.
        Bitmap shown = ((BitmapDrawable) ((ImageView) photos.findViewById(key)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    // After the crop the key shows its stored photo, and again when the screen opens; a key
    // without one keeps its placeholder.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyShowsItsPhoto() throws Exception {
        Activity photos = photos();
        Intent crop = answer(photos, press(photos, R.id.pin_btn4), RESULT_OK, "content://media/external/images/media/7");
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Writes a 20 by 20 red PNG to the crop's output path, as a crop app would, before the
        // crop is answered.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(photos, crop, RESULT_OK, output.toString());
        assertEquals(Color.RED, centrePixel(photos, R.id.pin_btn4));
        // A new screen instance loads the photo from the stored path again.
        photos = photos();
        assertEquals(Color.RED, centrePixel(photos, R.id.pin_btn4));
        // Key 5 has no stored photo, so its drawable is still created from emoji5.
        assertEquals(R.drawable.emoji5,
                shadowOf(((ImageView) photos.findViewById(R.id.pin_btn5)).getDrawable()).getCreatedFromResId());
    }

    // Up and back return to PhotoKeypadSettings.
    @Test
    public void upAndBackReturnToPhotoKeypadSettings() {
        // The home item is the up button; both up and back must start PhotoKeypadSettings.
        shadowOf(photos()).clickMenuItem(android.R.id.home);
        UnlockModeTest.next(PhotoKeypadSettings.class);
        photos().onBackPressed();
        UnlockModeTest.next(PhotoKeypadSettings.class);
    }
}
