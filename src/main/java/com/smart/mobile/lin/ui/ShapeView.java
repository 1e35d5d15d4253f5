/*
 * A keypad key that shows one digit's image. The digit comes from the layout attribute
 * keypad_number. Depending on a stored preference, which defaults to on, the image is either a
 * plain PIN background or an emoji. In emoji mode a touch dims the key to 0.3 alpha until release.
 * setKeypadNumber switches the key to another digit and updates any sibling label tied to it.
 * reloadImages replaces the image with a photo stored for the digit, if there is one.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.util.PinImageKeys;

public class ShapeView extends ImageView {
    /**
     * Both arrays are indexed by digit, so keypadNumber must be 0 to 9 wherever it is used as an
     * index.
     */
    private static int[] pinDrawables = new int[] {
      R.drawable.pin_0_bg,
            R.drawable.pin_1_bg,
            R.drawable.pin_2_bg,
            R.drawable.pin_3_bg,
            R.drawable.pin_4_bg,
            R.drawable.pin_5_bg,
            R.drawable.pin_6_bg,
            R.drawable.pin_7_bg,
            R.drawable.pin_8_bg,
            R.drawable.pin_9_bg
    };

    private static int[] emojiDrawables = new int[] {
            R.drawable.emoji0,
            R.drawable.emoji1,
            R.drawable.emoji2,
            R.drawable.emoji3,
            R.drawable.emoji4,
            R.drawable.emoji5,
            R.drawable.emoji6,
            R.drawable.emoji7,
            R.drawable.emoji8,
            R.drawable.emoji9};

    private int keypadNumber;
    private boolean emojiMode;
    private float restAlpha = 1f;

    public static void resume() {
    }

    public static void pause() {
    }

    public static void release() {
    }

    public static void prepare() {
    }

    public static void getUserImage() {
    }

    public static void getDrawImage() {
    }

    public ShapeView(final Context context, AttributeSet attrs) {
      super(context, attrs);
      // The namespace is null, so the layout must write the attribute without a prefix. attrs must
      // be non-null here.
      keypadNumber = attrs.getAttributeIntValue(null, "keypad_number", -1);
      emojiMode = PrefUtils.PreferenceUtils.getBoolean(context, "key_use_emj", true);
      if (emojiMode == false) {
        setBackgroundResource(pinDrawables[keypadNumber]);
      } else {
        // Build.VERSION.SDK holds the API level as a string. From Honeycomb on, the key is drawn
        // in a software layer. Older versions instead get a 0.98 resting alpha and a transparent
        // background.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
          restAlpha = 0.98f;
          // restAlpha is where the touch feedback below returns after the key is released.
          setAlpha(restAlpha);
          setBackgroundColor(Color.TRANSPARENT);
        }
        setImageResource(emojiDrawables[keypadNumber]);
      }
    }

    /**
     * Shows another digit's image in place of the layout's keypad_number, and that digit on the
     * label the layout ties to this key.
     */
    public void setKeypadNumber(int number) {
      keypadNumber = number;
      if (emojiMode == false) {
        setBackgroundResource(pinDrawables[number]);
      } else {
        setImageResource(emojiDrawables[number]);
      }
      // The key must have a ViewGroup parent. Each TextView sibling whose labelFor matches this
      // view's id is given the digit, for example "7".
      ViewGroup parent = (ViewGroup) getParent();
      for (int i = 0; i < parent.getChildCount(); i++) {
        View label = parent.getChildAt(i);
        if (label instanceof TextView && label.getLabelFor() == getId()) {
          ((TextView) label).setText(String.valueOf(number));
        }
      }
    }

    /**
     * Shows the photo stored for this key's digit, the file the lock's drawn keypad uses. A key
     * without one, or whose file does not decode, keeps its placeholder.
     */
    public void reloadImages() {
      // KEYS is indexed by the current digit. With the empty default no file is decoded, and the
      // placeholder stays.
      String path = PrefUtils.PreferenceUtils.getString(getContext(), PinImageKeys.KEYS[keypadNumber], "");
      Bitmap photo = path.equals("") ? null : BitmapFactory.decodeFile(path);
      if (photo != null) {
        setImageBitmap(photo);
      }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onTouchEvent(MotionEvent event) {
      if (emojiMode) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // Both up and cancel restore restAlpha, so an interrupted press does not leave the key
            // dimmed.
            setAlpha(0.3f);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            setAlpha(restAlpha);
            break;
        }
      }
      return super.onTouchEvent(event);
    }
}
