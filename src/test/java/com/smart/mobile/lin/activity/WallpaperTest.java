package com.smart.mobile.lin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.*;

import com.smart.mobile.lin.LockFixture;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void tap(Activity wallpaper, int index) {
        // Expects the content's first child to be a scroll container whose first child holds one
        // item per wallpaper, in index order.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) wallpaper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Only the centre pixel is compared. The tests expect it to match across the stored, scaled
     * and blurred copies.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int centre(int wallpaper) {
        // wallpaper is an index into Wallpaper.resIds and must be in range.
        return centre(BitmapFactory.decodeResource(app.getResources(), Wallpaper.resIds[wallpaper]));
    }

    /** The centre of what the lock view's background draws. */
    private static int drawn(RootView lock, int id) {
        View view = lock.findViewById(id);
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.getBackground().draw(new Canvas(b));
        return centre(b);
    }

    // A wallpaper chosen from the launcher becomes the lock screen's background and blurred copy.
    @Test
    public void chosenWallpaperIsTheLockBackground() {
        MainActivityTest.click(MainActivityTest.main(), "key_open_wallpaper");
        Activity wallpaper = UnlockModeTest.next(Wallpaper.class);
        tap(wallpaper, 2);
        // Picking from the launcher stores the choice and finishes the picker.
        assertTrue(wallpaper.isFinishing());
        assertEquals(centre(2), centre(AppUtils.getWallpaperBitmap(app)));
        RootView lock = LockFixture.lockView(LockFixture.boot());
        assertEquals(centre(2), drawn(lock, R.id.bg));
        assertEquals(centre(2), drawn(lock, R.id.bg2));
    }

    // With none chosen the lock shows the first bundled wallpaper; asked for a choice
    // (extra_wallpaper), Wallpaper returns the index and stores nothing.
    @Test
    public void noChoiceUsesTheFirstAndARequestReturnsTheIndex() {
        // Each test runs with a fresh application, so no wallpaper is stored yet.
        assertNull(AppUtils.getWallpaperBitmap(app));
        assertEquals(centre(0), drawn(LockFixture.lockView(LockFixture.boot()), R.id.bg));
        Activity wallpaper = Robolectric.buildActivity(Wallpaper.class,
                new Intent(app, Wallpaper.class).putExtra("extra_wallpaper", true)).setup().get();
        tap(wallpaper, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
        assertEquals(1, shadowOf(wallpaper).getResultIntent().getIntExtra("extra_wallpaper", -1));
        // With extra_wallpaper set, the choice is only returned, never written to preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("key_wallpaper"));
    }

    /** Crops to c.png at 60x90, tapping Done if there is an image; returns the saved centre. */
    private int crop(Intent intent, int result) {
        intent.setClass(app, CropActivity.class).putExtra("extra_width", 60)
                .putExtra("extra_height", 90).putExtra("extra_photo_path", "c.png");
        Activity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // With no image, CropActivity finishes during setup, so Done is tapped only while it stays
        // open.
        if (!crop.isFinishing()) {
            crop.findViewById(R.id.crop_done).performClick();
        }
        assertEquals(result, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(AppUtils.getPhotoFilePath(app, "c.png"));
        // No saved file reads as 0. A fully transparent centre would also read 0.
        if (saved == null) {
            return 0;
        }
        assertEquals(60, saved.getWidth());
        assertEquals(90, saved.getHeight());
        return centre(saved);
    }

    // CropActivity saves a bundled wallpaper or a picked image at the size asked, to the
    // path asked; with no image it cancels.
    @Test
    public void cropSavesTheImageAtTheSizeAsked() {
        assertEquals(0, crop(new Intent(), Activity.RESULT_CANCELED));
        assertEquals(centre(1), crop(new Intent().putExtra("extra_wallpaper", 1), Activity.RESULT_OK));
        // A resource URI stands as the picked image, so it should crop to the same centre as
        // wallpaper 2.
        Uri picked = Uri.parse("android.resource://" + app.getPackageName() + "/" + Wallpaper.resIds[2]);
        assertEquals(centre(2), crop(new Intent().setData(picked), Activity.RESULT_OK));
    }
}
