/*
 * Decodes a bitmap and shows it in a cropper; when both extra_width and extra_height are positive,
 * the crop box is locked to their ratio. The done button crops the image and scales the result to
 * exactly that size. It then writes a PNG to the path AppUtils builds from extra_photo_path and
 * reports RESULT_OK or RESULT_CANCELED. If nothing decodes, the activity cancels and closes at
 * once.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.AppUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image in the data Uri, or a bundled wallpaper, to the key's aspect and saves it as
 * the key's photo file.
 */
public class CropActivity extends Activity implements View.OnClickListener {

    private CropImageView cropImageView;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);
        cropImageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.crop_done).setOnClickListener(this);

        Intent intent = getIntent();
        width = intent.getIntExtra("extra_width", 0);
        height = intent.getIntExtra("extra_height", 0);
        Bitmap bitmap = null;
        try {
            if (intent.getData() != null) {
                // The data Uri wins over extra_wallpaper when both are given.
                InputStream in = getContentResolver().openInputStream(intent.getData());
                try {
                    // decodeStream returns null for data it cannot decode, which leads to the
                    // cancel below.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } else if (intent.hasExtra("extra_wallpaper")) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                    Wallpaper.resIds[intent.getIntExtra("extra_wallpaper", 0)]);
            }
        } catch (Exception e) {
            // A failure to open or decode ends like an undecodable image.
            e.printStackTrace();
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        // With either size missing or zero, the crop box is free-form and the saved file keeps the
        // crop's own size.
        if (width > 0 && height > 0) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(width, height);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            if (width > 0 && height > 0) {
                // Example: width 300 and height 400 give a 3:4 crop box, then exactly 300 by 400
                // pixels.
                cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
            }
            String path = AppUtils.getPhotoFilePath(this, getIntent().getStringExtra("extra_photo_path"));
            FileOutputStream out = new FileOutputStream(path);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // The activity closes after every save attempt, whether it worked or not.
        finish();
    }
}
