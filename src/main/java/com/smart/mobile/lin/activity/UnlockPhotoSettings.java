/*
 * Lets the user give each of the ten keypad digits its own photo. Tapping a digit records the
 * digit and a photo name, then opens an image picker. The picker result (requests 5, 6 or 7) is
 * turned into a system crop intent that writes the app's photo file at the size of pin_btn0, and
 * the finished crop (request 8) is stored under that digit's preference key. Dialog 1 and requests
 * 1 and 3 take a separate path that crops through the system (request 4) or hands off to
 * CropActivity (request 2). selectedDigit, photoName and the measured size are fields shared
 * across these round trips.
 */
package com.smart.mobile.lin.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.util.prefs.data.store.PrefUtils.PreferenceUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.ui.ShapeView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.PinImageKeys;
import com.smart.mobile.lin.util.UriPaths;

import java.io.File;
import java.util.List;

public class UnlockPhotoSettings extends PreferenceActivity implements View.OnClickListener {

    /**
     * Index i holds the button for digit i, so buttonIds[selectedDigit] finds the tapped button
     * again when the crop returns.
     */
    private final int[] buttonIds = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
        R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7,
        R.id.pin_btn8, R.id.pin_btn9};

    /**
     * Range 0 to 9; set in onClick and read when request 8 comes back.
     */
    private int selectedDigit;
    /**
     * Zero means not yet measured; onActivityResult measures lazily, after layout has given the
     * buttons a size.
     */
    private int photoWidth;
    private int photoHeight;
    private String photoName;
    /**
     * Once found true it is also stored under "key_crop_photo", so later launches skip the package
     * query.
     */
    private boolean cropSupported = false;

    /**
     * Dialog id 1 offers two choices: the Wallpaper screen (request 3) or a gallery pick.
     */
    @Override @Deprecated protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.pref_set_photo_keypad)
                    .setSingleChoiceItems(new CharSequence[]{
                        getString(R.string.wallpaper),
                        getString(R.string.gallery)}, 0,
                        new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(UnlockPhotoSettings.this, Wallpaper.class);
                                    intent.putExtra("extra_wallpaper", true);
                                    startActivityForResult(intent, 3);
                                    dialog.dismiss();
                                } else {
                                    try {
                                        dialog.dismiss();
                                        try {
                                            Intent intent = new Intent(
                                                Intent.ACTION_PICK,
                                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            intent.setType("image/*");
                                            // On Android N and later the gallery pick uses request
                                            // 7, which resolves a file path through a cursor;
                                            // older versions use request 6, which crops the
                                            // content URI directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                startActivityForResult(intent, 7);
                                            } else {
                                                startActivityForResult(intent, 6);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Fallback when no ACTION_PICK handler exists: request
                                            // 5, whose URI is turned into a path by UriPaths.
                                            Intent intent = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                            intent.setType("image/*");
                                            startActivityForResult(intent, 5);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    )
                    .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_settings);

        ActionBar bar = getActionBar();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);

        AppUtils.prepareScreen(this);
        // Exactly ten buttons, one per digit; reloadImages refreshes each one from its stored
        // photo.
        for (int i = 0; i < 10; i++) {
            ShapeView shapeView = (ShapeView) findViewById(buttonIds[i]);
            shapeView.reloadImages();
            shapeView.setOnClickListener(this);
        }

        // The crop probe runs only with effects on. A false result isn't stored, so the query
        // repeats on every create until a crop activity turns up.
        if (AppUtils.isEffectsEnabled(this)) {
            cropSupported = PreferenceUtils.getBoolean(this, "key_crop_photo", false);
            if (!cropSupported) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setType("image/*");
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if (list != null && list.size() > 0) {
                    cropSupported = true;
                    PreferenceUtils.putBoolean(this, "key_crop_photo", true);
                }
            }
        }
    }

    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves for PhotoKeypadSettings rather than going back in the stack.
                AppUtils.launchAndFinish(this, PhotoKeypadSettings.class, true);
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pin_btn1:
                selectedDigit = 1;
                break;
            case R.id.pin_btn2:
                selectedDigit = 2;
                break;
            case R.id.pin_btn3:
                selectedDigit = 3;
                break;
            case R.id.pin_btn4:
                selectedDigit = 4;
                break;
            case R.id.pin_btn5:
                selectedDigit = 5;
                break;
            case R.id.pin_btn6:
                selectedDigit = 6;
                break;
            case R.id.pin_btn7:
                selectedDigit = 7;
                break;
            case R.id.pin_btn8:
                selectedDigit = 8;
                break;
            case R.id.pin_btn9:
                selectedDigit = 9;
                break;
            case R.id.pin_btn0:
                selectedDigit = 0;
                break;
        }
        // Example: tapping pin_btn3 sets selectedDigit to 3 and builds the name from "3". An id
        // matching no case keeps the previous digit, which starts as 0.
        photoName = AppUtils.buildPhotoName("" + selectedDigit);
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // The request codes are chosen by platform version; any failure falls back to
            // ACTION_GET_CONTENT with request 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                startActivityForResult(intent, 6);
            else
                startActivityForResult(intent, 7);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new
                    Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 5);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Requests 1 and 3 go to the else branch below; every other code needs non-null data
            // to do anything.
            if (requestCode != 1 && requestCode != 3) {
                if (data != null) {
                    // Only pin_btn0 is measured, and that size is used for every digit's crop.
                    if (photoWidth == 0) {
                        ImageView pinButton = (ImageView) findViewById(R.id.pin_btn0);
                        photoWidth = pinButton.getWidth();
                        photoHeight = pinButton.getHeight();
                    }
                    switch (requestCode) {
                        case 5: {
                            // A null path, when the URI can't be mapped to a file, stops here and
                            // no crop starts.
                            String path = UriPaths.getPath(this, data.getData());
                            if (path != null) {
                                try {
                                    startActivityForResult(buildCropIntent(path, photoName), 8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case 6:
                            if (data.getData() != null) {
                                try {
                                    Uri imageUri = data.getData();
                                    // The crop output goes to the file for photoName, the same
                                    // path that request 8 later stores.
                                    Uri output = Uri
                                        .fromFile(new File(AppUtils.getPhotoFilePath(this, photoName)));
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.setDataAndType(imageUri, "image/*");
                                    AppUtils.applyCropExtras(intent, output, photoWidth, photoHeight);
                                    startActivityForResult(intent, 8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 7:
                            if (data.getData() != null) {
                                try {
                                    Uri uri = data.getData();
                                    String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};

                                    // Calling loadInBackground directly runs the MediaStore query
                                    // on this thread. The finally closes the cursor even when the
                                    // column lookup throws; that exception is caught below and no
                                    // crop starts.
                                    CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
                                    Cursor cursor = loader.loadInBackground();

                                    String pickedPath;
                                    try {
                                        int columnIndex = cursor
                                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        cursor.moveToFirst();

                                        pickedPath = cursor.getString(columnIndex);
                                    } finally {
                                        cursor.close();
                                    }
                                    startActivityForResult(buildCropIntent(pickedPath, photoName), 8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Request 8 is a finished crop: the file path is saved under this digit's
                        // key and that key shows the photo.
                        case 8:
                            try {
                                String path = AppUtils.getPhotoFilePath(this, photoName);
                                // Example: selectedDigit 3 writes the path under
                                // PinImageKeys.KEYS[3] and reloads buttonIds[3].
                                PreferenceUtils.putString(this, PinImageKeys.KEYS[selectedDigit], path);
                                ((ShapeView) findViewById(buttonIds[selectedDigit])).reloadImages();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (data != null) {
                Intent intent;
                if (photoWidth == 0) {
                    ImageView pinButton = (ImageView) findViewById(R.id.pin_btn0);
                    photoWidth = pinButton.getWidth();
                    photoHeight = pinButton.getHeight();
                }
                if (requestCode == 1) {
                    // With a system crop available, request 1 crops straight into a photo file,
                    // making a new name if none is set. The return skips the CropActivity hand-off
                    // below.
                    if (cropSupported) {
                        String path = UriPaths.getPath(this, data.getData());
                        if (path != null) {
                            if (photoName == null)
                                photoName = AppUtils.newPhotoName();
                            startActivityForResult(buildCropIntent(path, photoName), 4);
                        }
                        return;
                    } else {
                        // Without a crop activity, the picked URI goes to the app's own
                        // CropActivity.
                        intent = new Intent(this, CropActivity.class);
                        intent.setData(data.getData());
                    }
                } else {
                    intent = new Intent(this, CropActivity.class);
                    // A Wallpaper result forwards its "extra_wallpaper" int to CropActivity when
                    // present.
                    if (data.hasExtra("extra_wallpaper")) {
                        intent.putExtra("extra_wallpaper",
                            data.getIntExtra("extra_wallpaper", 0));
                    }
                }
                // Both hand-offs pass the measured size and photoName (under "extra_photo_path")
                // and wait on request 2.
                intent.putExtra("extra_width", photoWidth);
                intent.putExtra("extra_height", photoHeight);
                intent.putExtra("extra_photo_path", photoName);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override public void onBackPressed() {
        AppUtils.launchAndFinish(this, PhotoKeypadSettings.class, true);
    }

    /**
     * Builds a crop intent from a file path and writes the result to the app's photo file for
     * outputName, at the button's size.
     */
    private Intent buildCropIntent(String sourcePath, String outputName) {
        // The source is wrapped as a file URI, so sourcePath must be a filesystem path. The size
        // comes from whatever photoWidth and photoHeight hold at call time; onActivityResult
        // measures them before calling.
        String outputPath = AppUtils.getPhotoFilePath(this, outputName);
        Uri output = Uri.fromFile(new File(outputPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
        AppUtils.applyCropExtras(intent, output, photoWidth, photoHeight);
        return intent;
    }
}
