/*
 * Builds in code a scrolling vertical list with one full-width image per entry of resIds. A tap on
 * image i returns i as extra_wallpaper in the result when the launching intent carried that extra;
 * otherwise it stores i under key_wallpaper in the default preferences. The screen then closes.
 */
package com.smart.mobile.lin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

/**
 * Shows the bundled wallpapers; a tap either returns the index to the caller or makes it the
 * lock screen wallpaper.
 */
public class Wallpaper extends Activity {

    /**
     * The order fixes each wallpaper's index, both in stored preferences and in results;
     * CropActivity looks images up in this same array.
     */
    public static Integer[] resIds = { R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: at a density of 3.0 the padding is 24 pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < resIds.length; i++) {
            // Copied to a final local so the listener keeps this iteration's value.
            final int index = i;
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(resIds[i]);
            // With adjustViewBounds, each image's height follows its aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            list.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    private void select(int index) {
        // Only the presence of the extra matters here, not its value.
        if (getIntent().hasExtra("extra_wallpaper")) {
            setResult(RESULT_OK, new Intent().putExtra("extra_wallpaper", index));
        } else {
            PrefUtils.PreferenceUtils.putInt(this, "key_wallpaper", index);
        }
        finish();
    }
}
