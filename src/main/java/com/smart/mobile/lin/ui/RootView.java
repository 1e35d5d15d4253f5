/*
 * Builds the lock screen: a ViewPager of three pages over a wallpaper and a blurred copy of it.
 * The pages are the PIN page (or a blank page), the main slide page and an empty page.
 * onFinishInflate builds the pages and wires the controls; onAttachedToWindow registers the
 * screen, phone and music receivers and binds KeyguardManagerService; onDetachedFromWindow removes
 * posted runnables, recycles bitmaps and undoes those registrations. Quick actions either run at
 * once and unlock, or, when a PIN exists, set a pending flag on UnlockPinView and move to the PIN
 * page. Unlocking runs through runUnlockAnimation, UnlockAnimator and UnlockCallback until the
 * LockScreenController is released, and the nested classes and helper listeners share RootView's
 * fields and its one Handler.
 */
package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils.PreferenceUtils;
import com.smart.mobile.controlcenterlib.slideup.DeviceSettings;
import com.smart.mobile.controlcenterlib.slideup.MediaControl;
import com.smart.mobile.controlcenterlib.slideup.SdkVersion;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.helper.LibViewHelper;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;
import com.smart.mobile.lin.notification.NotificationCallback;
import com.smart.mobile.lin.notification.NotificationInfo;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;
import com.smart.mobile.lin.controller.LockScreenController;
import com.smart.mobile.lin.unlock.UnlockAnimator;
import com.smart.mobile.lin.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RootView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
        ThreeStateButton.OnStateChangeListener, ToggleImageButton.OnCheckedChangeListener, NotificationCallback {

    /**
     * 监听锁屏广播，并做相应处理
     */
    final class ScreenStateReceiver extends BroadcastReceiver {

        private RootView rootView;

        /**
         * Handles the three actions registered in onAttachedToWindow; any exception is printed and
         * swallowed, so it does not propagate out of the receiver.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Invalidating makes the notification rows rebuild from the current list when
                    // the screen comes back on; it is skipped when there is no adapter (no
                    // notification service) or the list is empty.
                    if (rootView.notificationAdapter != null && rootView.notificationAdapter.getCount() > 0) {
                        rootView.notificationAdapter.notifyDataSetInvalidated();
                    }
                    rootView.updateLibView(true);
                    // Below Android O, screen-on starts the call-state poll: callStateRunnable
                    // rechecks every callCheckDelay (500 ms) and reposts itself while the screen
                    // stays on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && rootView.unlockListener != null
                            && rootView.callStateRunnable != null) {
                        rootView.handler.postDelayed(rootView.callStateRunnable, rootView.callCheckDelay);
                    }

                } else if (Intent.ACTION_SCREEN_OFF
                        .equals(action)) {
                    // Detaching on screen-off pairs with the attach on screen-on, so LibViewHelper
                    // only holds the text view while the screen is lit.
                    rootView.updateLibView(false);
                } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED
                        .equals(action)) {
                    // Any state other than IDLE hides the lock view and IDLE shows it. On failure
                    // the code falls back to showing it.
                    try {
                        // The call state is read from TelephonyManager when the broadcast arrives,
                        // not from the intent's extras.
                        if (((TelephonyManager) rootView.context
                                .getSystemService(Context.TELEPHONY_SERVICE))
                                .getCallState() == TelephonyManager.CALL_STATE_IDLE) {

                            if (rootView.unlockListener != null) {
                                rootView.unlockListener.setPhoneState(View.VISIBLE);
                            }
                        } else {
                            if (rootView.unlockListener != null) {
                                rootView.unlockListener.setPhoneState(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (rootView.unlockListener != null) {
                            rootView.unlockListener.setPhoneState(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ScreenStateReceiver() {
            super();
            this.rootView = RootView.this;
        }
    }


    /**
     * 监听音乐广播，并做相应处理
     */
    final class MusicReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                // Three extra keys are tried in order, and the first one present with a non-null
                // value wins; an intent carrying both track and TRACK_NAME shows the track value.
                String track = null;
                if (intent.hasExtra("track")) {
                    track = intent.getStringExtra("track");
                }
                if (track == null && intent.hasExtra("TRACK_NAME")) {
                    track = intent.getStringExtra("TRACK_NAME");
                }
                if (track == null && intent.hasExtra("com.amazon.mp3.track")) {
                    track = intent.getStringExtra("com.amazon.mp3.track");
                }

                // When none of the keys is present, the shown title is left as it was.
                if (track != null) {
                    final String title = track;
                    // The text change is posted on the view's Handler, so it runs on the looper of
                    // the thread that constructed the view.
                    handler.post(new Runnable() {

                        @Override
                        public final void run() {

                            getRootView().musicNameView.setText(title);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * @return rootView的值
         */
        private RootView getRootView() {
            return RootView.this;
        }

        private MusicReceiver() {
        }

    }

    final class WallpaperPagerAdapter extends PagerAdapter {

        /**
         * Removes the view held in pages at that position; the adapter's item keys are the page
         * views themselves.
         */
        @Override
        public final void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public final int getCount() {
            // Three after onFinishInflate, and zero once onDetachedFromWindow clears pages.
            return pages.size();
        }

        /**
         * Adds the page view to the pager and returns that same view as the item key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public final Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private WallpaperPagerAdapter() {
            super();
        }
    }

    final class PageChangeListener
            implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        /**
         * 页面滑动中的状态，实际起作用的是pin页面的背景色改变
         */
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any horizontal scroll while the slide-up panel is even partly open collapses it and
            // resets slideHidden and slideCollapsed, so paging and an open panel do not coexist.
            if (rootView.slideLayout.getSlideOffset() > 0.0f) {
                rootView.slideHidden = false;
                rootView.slideCollapsed = false;
                rootView.slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
            }
            try {
                // Overlay alpha shrinks as the pager moves off a page boundary: with
                // maxOverlayAlpha 0.6 and positionOffset 0.25 the multiplier is 0.75, alpha is
                // 0.45 and the color's alpha byte is (int)(255 * 0.45) = 114.
                float multiplierValue = 1.0f - Math.abs(positionOffset);
                float alpha = rootView.maxOverlayAlpha * multiplierValue;
                if (rootView.hasPin) {
                    // show covers a drag from the PIN page position with the offset strictly
                    // between 0 and 1, plus the case of currentPage 1 with an offset of exactly 1.
                    boolean show = ((position == pinPageIndex)
                            && (positionOffset > 0.0f)
                            && (positionOffset < 1.0f))
                            | ((currentPage == 1)
                            && (positionOffset == 1.0f));
                    // fromMsg is the PIN page position with the offset at or past 1; it starts the
                    // timed fade instead of tracking the finger.
                    boolean fromMsg = (position == pinPageIndex)
                            && (positionOffset >= 1.0f);
                    int color = Color.argb((int) (255.0f * alpha), 0, 0, 0);
                    if (show) {
                        // The custom PIN view takes the alpha directly, while the standard one
                        // gets a black background carrying that alpha.
                        if (rootView.useCustomPinView) {
                            ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setFadeAlpha(alpha);
                        } else {
                            pages.get(pinPageIndex).findViewById(R.id.password).setBackgroundColor(color);
                        }
                        pages.get(1).findViewById(R.id.backgroud)
                                .setBackgroundColor(color);
                        // While the finger drives the overlay, the fade runnable is halted and
                        // given the current alpha, so a later fade continues from this value
                        // instead of from zero.
                        rootView.overlayFadeRunnable.stopped = true;
                        rootView.overlayFadeRunnable.alpha = alpha;
                        // The blurred wallpaper becomes more visible as the offset falls toward 0;
                        // setViewAlpha may skip this when its own conditions fail.
                        rootView.setViewAlpha(rootView.blurredBackgroundView, 1.0f - positionOffset);
                    } else if (fromMsg) {
                        // Removing before posting keeps at most one fade chain queued; the chain
                        // then steps every 10 ms until it reaches targetAlpha.
                        rootView.handler.removeCallbacks(rootView.overlayFadeRunnable);
                        rootView.overlayFadeRunnable.stopped = false;
                        rootView.handler.postDelayed(rootView.overlayFadeRunnable, 10L);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 页面切换时调整背景透明度，并清除pin页面的待处理标记
         */
        @Override
        public final void onPageSelected(int position) {
            try {
                // Three cases: the empty page snaps back to the slide page; the PIN page unlocks
                // at once when there is no PIN; any other page drops the pending PIN actions set
                // by quick buttons, the camera gesture or openNotification, and hides the blurred
                // layer.
                if (position == emptyPageIndex) {
                    rootView.viewPager.setCurrentItem(1);
                    rootView.setViewAlpha(rootView.blurredBackgroundView, 0.0f);
                } else if (position == pinPageIndex) {
                    // Without a PIN the PIN slot holds a blank page, so reaching it unlocks
                    // directly.
                    if (!rootView.hasPin) {
                        rootView.unlock();
                    }
                } else if (position != pinPageIndex) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).clearPending();
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setPendingCamera(false);
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setPendingNotification(false);
                    rootView.setViewAlpha(rootView.blurredBackgroundView, 0.0f);

                    // With auto unlock on, arriving at the slide page from another page schedules
                    // idleRunnable after 100 ms, replacing any earlier post.
                    if (autoUnlock
                            && (position == 1)
                            && (currentPage != position)) {
                        handler.removeCallbacks(idleRunnable);
                        handler.postDelayed(idleRunnable, 100L);
                    }
                }
                rootView.slideHidden = false;
                // currentPage is updated last, so the check above compares against the page being
                // left.
                currentPage = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        private PageChangeListener() {
        }


        /**
         * 私有变量rootView
         */
        private RootView rootView = RootView.this;

    }

    /**
     * Steps the overlay alpha of the PIN page and of the slide page background toward targetAlpha,
     * reposting itself every 10 ms; the public stopped flag and alpha let PageChangeListener pause
     * the chain and hand it a starting value.
     */
    final class OverlayFadeRunnable implements Runnable {

        /**
         * 逐渐从透明色-》maxoverlayalpha
         */
        @Override
        public final void run() {
            // Does nothing if halted or already at the target; this also ends a chain that was
            // stopped between posts.
            if ((stopped) || (alpha >= targetAlpha)) {
                return;
            }
            // Steps of 0.05 mean a fade from 0 to 0.6 takes 12 runs, about 120 ms at 10 ms apart
            // plus scheduling delay.
            alpha += 0.05f;

            // Clamping keeps the last step from overshooting: an alpha of 0.58 plus 0.05 becomes
            // 0.6, not 0.63.
            if (alpha >= targetAlpha) {
                alpha = targetAlpha;
            }
            int color = Color.argb((int) (255.0f * (alpha)), 0, 0, 0);
            if (rootView.useCustomPinView) {
                ((UnlockPinView) rootView.pages.get(pinPageIndex)
                        .findViewById(R.id.password)).setFadeAlpha(alpha);
            } else {
                rootView.pages.get(pinPageIndex)
                        .findViewById(R.id.password).setBackgroundColor(
                        color);
            }
            rootView.pages.get(1)
                    .findViewById(R.id.backgroud).setBackgroundColor(color);

            // Checked again after drawing, so the chain ends on the run that reaches the target.
            if ((stopped) || (alpha >= targetAlpha)) {
                return;
            }
            rootView.handler.postDelayed(this, 10L);
        }

        OverlayFadeRunnable() {
            this.stopped = false;
            this.rootView = RootView.this;
            // targetAlpha is copied once, so this object must be created after maxOverlayAlpha has
            // its final value, as onFinishInflate does.
            this.targetAlpha = rootView.maxOverlayAlpha;
        }

        /**
         * 是否已经结束
         */
        public boolean stopped;
        private RootView rootView;
        /**
         * Current overlay alpha, written by PageChangeListener during drags so the fade resumes
         * from there.
         */
        public float alpha;
        float targetAlpha;
    }

    /**
     * 壁纸绘制
     */
    final class WallpaperDrawable extends Drawable {

        /**
         * The destination rectangle follows the measured view size once onSizeChanged has run, and
         * the whole bitmap is stretched into it; a 270x480 blurred bitmap fills a 1080x1920 view.
         */
        @Override
        public final void draw(Canvas canvas) {
            if ((rootView.viewHeight > 0)
                    && (this.dstRect.bottom != rootView.viewHeight)) {
                this.dstRect.bottom = rootView.viewHeight;
            }
            if ((rootView.viewWidth > 0)
                    && (this.dstRect.right != rootView.viewWidth)) {
                this.dstRect.right = rootView.viewWidth;
            }
            // After clearBitmap the drawable draws nothing.
            if (this.wallpaperBitmap != null) {
                canvas.drawBitmap(this.wallpaperBitmap, this.srcRect,
                        this.dstRect, this.paint);
            }
        }

        @Override
        public final int getOpacity() {
            // Reported as opaque, matching the SRC transfer mode that writes over whatever is
            // underneath.
            return PixelFormat.OPAQUE;
        }

        /**
         * The alpha, color filter, dither and filter setters all throw
         * UnsupportedOperationException, so this drawable must not be handed to code that calls
         * them.
         */
        @Override
        public final void setAlpha(int alpha) {
            throw new UnsupportedOperationException(
                    "Not supported with this drawable");
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
            throw new UnsupportedOperationException(
                    "Not supported with this drawable");
        }

        @Override
        public final void setDither(boolean dither) {
            throw new UnsupportedOperationException(
                    "Not supported with this drawable");
        }

        @Override
        public final void setFilterBitmap(boolean filter) {
            throw new UnsupportedOperationException(
                    "Not supported with this drawable");
        }

        /**
         * Bounds from the host view are ignored; the drawing area comes only from dstRect.
         */
        @Override
        public final void setBounds(int left, int top, int right, int bottom) {
        }

        @Override
        public final int getIntrinsicWidth() {
            // Intrinsic and minimum sizes report the portrait screen size, or the view size if it
            // was known at construction.
            return this.width;
        }

        @Override
        public final int getIntrinsicHeight() {
            return this.height;
        }

        @Override
        public final int getMinimumWidth() {
            return this.width;
        }

        @Override
        public final int getMinimumHeight() {
            return this.height;
        }

        /**
         * Drops the bitmap reference so later draws are no-ops; RootView recycles the bitmap
         * itself in onDetachedFromWindow.
         */
        public final void clearBitmap(Bitmap preserve) {
            this.wallpaperBitmap = null;
        }

        private WallpaperDrawable(Bitmap wallpaper, Context context) {
            super();
            this.rootView = RootView.this;
            this.wallpaperBitmap = wallpaper;

            this.width = AppUtils.getScreenWidth(context);
            this.height = AppUtils.getScreenHeight(context);

            // 保证宽度不大于高度
            if (this.width > this.height) {
                // Swaps the two values without a temporary: 1920x1080 becomes width 3000 and
                // height 1920, then width 1080, giving 1080x1920.
                this.width += this.height;
                this.height = (this.width - this.height);
                this.width -= this.height;
            }

            // A view size already known from onSizeChanged overrides the screen size.
            if ((rootView.viewWidth > 0) && (rootView.viewHeight > 0)) {
                this.width = rootView.viewWidth;
                this.height = rootView.viewHeight;
            }

            // The bitmap must be non-null here; its full area is the source rectangle.
            this.srcRect = new Rect(0, 0, this.wallpaperBitmap.getWidth(),
                    this.wallpaperBitmap.getHeight());
            this.dstRect = new Rect(0, 0, this.width, this.height);

            this.paint = new Paint();
            // SRC mode writes the bitmap pixels as they are, ignoring what is under them.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        private Rect srcRect;
        private Rect dstRect;

        private final Paint paint;
        private int width;
        private int height;
        private RootView rootView;

        private Bitmap wallpaperBitmap;
    }

    /**
     * Only the context is stored here; pages, controls and the wallpaper are set up in
     * onFinishInflate, once the child views exist.
     */
    public RootView(Context context) {
        super(context);
        this.context = context;
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppUtils.applyWindowFlags(this);

        this.powerManager = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE));
        this.telephonyManager = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE));
        //设置是否为安全模式
        this.isSecure = AppUtils.isSecureMode(this.context);

        // A PIN type other than 0 puts UnlockPinView on the PIN page; 0 puts a blank layout there,
        // and unlocking then needs no code.
        this.hasPin = (AppUtils.getPinType(this.context) != 0);
        this.pinEnabled = false;

        View slide = View.inflate(this.context, R.layout.slide_time_screen, null);
        View emptyView = View.inflate(this.context, R.layout.empty, null);

        // These assignments replace the static starting values: PIN page 0, slide page 1, empty
        // page 2, and the adds below rely on this order.
        pinPageIndex = 0;
        emptyPageIndex = 2;

        View pinView;
        if (hasPin) {
            pinView = View.inflate(this.context, R.layout.pin_screen, null);
            ((UnlockPinView) pinView.findViewById(R.id.password))
                    .setCallback(this);
        } else {
            pinView = View.inflate(this.context, R.layout.empty, null);
        }


        // Insertion at indices 0, 1 and 2 lines up with pinPageIndex, the slide page and
        // emptyPageIndex; other code fetches the slide page as pages.get(1).
        this.pages.add(pinPageIndex, pinView);
        this.pages.add(1, slide);
        this.pages.add(emptyPageIndex, emptyView);


        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new WallpaperPagerAdapter());
        // Starts on the slide page, between the PIN page and the empty page.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        this.audioManager = ((AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE));


        musicNameView = slide.findViewById(R.id.music_name);


        slide.findViewById(R.id.quick_flash).setOnClickListener(this);
        slide.findViewById(R.id.quick_calculator).setOnClickListener(this);
        slide.findViewById(R.id.quick_clock).setOnClickListener(this);

        ((ToggleImageButton) slide
                .findViewById(R.id.ctr_wifi)).setChecked(
                DeviceSettings.isWifiEnabled(this.context));
        ((ToggleImageButton) slide
                .findViewById(R.id.ctr_bluetooth)).setChecked(DeviceSettings.isBluetoothEnabled());
        ((ToggleImageButton) slide
                .findViewById(R.id.ctr_orientation)).setChecked(
                DeviceSettings.isAutoRotateEnabled(this.context));

        ((ToggleImageButton) slide.findViewById(R.id.ctr_wifi)).setOnCheckedChangeListener(this);
        ((ToggleImageButton) slide.findViewById(R.id.ctr_bluetooth))
                .setOnCheckedChangeListener(this);
        ((ToggleImageButton) slide.findViewById(R.id.ctr_orientation))
                .setOnCheckedChangeListener(this);
        // Above Android M the mute control is a two-state toggle for vibrate or normal; on older
        // versions it is a three-state ringer button.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ((ToggleImageButton) slide.findViewById(R.id.ctr_mute))
                    .setChecked(DeviceSettings.isVibrateMode(getContext()));
            ((ToggleImageButton) slide.findViewById(R.id.ctr_mute)).setOnCheckedChangeListener(this);
        } else {
            ((ThreeStateButton) slide.findViewById(R.id.ctr_mute)).setOnStateChangeListener(this);
            ((ThreeStateButton) slide.findViewById(R.id.ctr_mute)).setState(DeviceSettings
                    .getRingerMode(getContext()));
        }
        slide.findViewById(R.id.music_prev).setOnClickListener(this);
        this.musicPlayButton = slide.findViewById(
                R.id.music_play);

        this.musicPlayButton.setOnClickListener(this);
        slide.findViewById(R.id.music_next).setOnClickListener(this);



        slide.findViewById(R.id.quick_camera).setOnClickListener(this);


        this.volumeSeekBar = slide.findViewById(R.id.seekbar_volumn);
        // The volume bar's range matches the music stream's own maximum, so its progress is a raw
        // stream volume.
        this.volumeSeekBar.setMax(this.audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        this.volumeSeekBar.setProgress(this.audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        this.volumeSeekBar.setOnSeekBarChangeListener(this);


        this.brightnessSeekBar = slide.findViewById(R.id.ctr_slideup_brightness);

        // Brightness runs from 0 to 255, and changes go to LockScreenController.setBrightness.
        this.brightnessSeekBar.setMax(255);
        this.brightnessSeekBar.setProgress(DeviceSettings.getScreenBrightness(this.context));
        this.brightnessSeekBar.setOnSeekBarChangeListener(this);

        this.slideLayout = slide.findViewById(R.id.sliding_layout);
        this.slideLayout.setPanelSlideListener(new SlideStateListener(this));
        this.slideLayout.setOnOverlayClickListener(new CollapseClickListener(this));
        this.libView = slide.findViewById(R.id.libView);
        this.libViewHelper = new LibViewHelper();
        this.libView.setTextColor(Color.GRAY);
        this.libView.setStyle(AppUtils.getTextStyle(this.context));
        this.libView.setTypeface(AppUtils.getTypeface(this.context));


        // The hint text defaults to the slide_to_unlock string; a non-empty text gets a "> "
        // prefix and is then fitted to the screen width.
        String text = PreferenceUtils.getString(this.context,"key_your_text",this.context.getString(R.string.slide_to_unlock));

        if (!"".equals(text)) {
            text = "> " + text;
        }

        text = AppUtils.fitText(this.libView.getPaint(), text,
                AppUtils.getScreenWidth(this.context));

        this.libView.setText(text);
        this.libView.applyTextEffect();
        // Auto unlock is read once here; a later change of the preference needs a new view.
        this.autoUnlock = PreferenceUtils.getBoolean(this.context,"key_auto_unlock",false);
        this.backgroundView = findViewById(R.id.bg);
        loadWallpaper();
        // If the screen is already on at inflate time, no SCREEN_ON broadcast will come for it, so
        // libView is attached here.
        if (((PowerManager) this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            updateLibView(true);
        }
        this.cameraView = slide.findViewById(R.id.camera);
        //按设置显示或隐藏相机入口
        this.cameraView.setVisibility(PreferenceUtils.getBoolean(this.context,"key_camera",true) ? View.VISIBLE : View.INVISIBLE);
        // View alpha is treated as available from API 14, parsed from the Build.VERSION.SDK
        // string.
        this.supportsTransparency = (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);

        updateMessageView();

        // maxOverlayAlpha is 0.6 by default, 0.3 when secure with transparency, and 0.6 again when
        // the custom PIN view is used; secure mode, emoji supported and key_use_emj false ends at
        // 0.6.
        if ((this.supportsTransparency) && (this.isSecure)) {
            this.maxOverlayAlpha = 0.3F;
        }
        boolean emojiTypeface = PreferenceUtils.getBoolean(this.context,"key_use_emj",true);
        this.useCustomPinView = (
                (this.isSecure) && (AppUtils.isEmojiSupported(this.context)) && (!emojiTypeface)
        );

        if (this.useCustomPinView) {
            this.maxOverlayAlpha = 0.6F;
        }
        // Created after maxOverlayAlpha is settled, because the runnable copies it as its target.
        this.overlayFadeRunnable = new OverlayFadeRunnable();
        // Notification support starts at KitKat; when the service instance is null the message
        // list gets no adapter or listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.notificationService = NotificationService
                    .getInstance();

        }
        if (this.notificationService != null) {
            // The service's list is cleared, so only notifications that arrive after this point
            // show up, through onNotification.
            this.notificationService.clearNotifications();
            this.notificationAdapter = new NotificationAdapter(this.context);
            NotyListView swipeListView = slide.findViewById(R.id.msgView);
            //设置adapter,设置item监听事件
            swipeListView.setAdapter(this.notificationAdapter);
            swipeListView.setOnItemClickListener(this);
            swipeListView.setSwipeEnabled(true);
            swipeListView.setDismissListener(new NotificationItemListener(this));
            // Registering this view as listener routes notifications to onNotification;
            // onDetachedFromWindow sets the listener back to null.
            this.notificationService.setListener(this);
        }
    }

    /**
     * 启动相机
     *
     * @param pendingIntent 未使用
     */
    public final void launchCamera(String pendingIntent) {
        // Starts the still-image camera in a new task, which a non-activity context requires;
        // failures such as no camera app are printed and ignored.
        try {
            Intent cameraIntent = new Intent(
                    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            cameraIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            this.context.startActivity(cameraIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启动设置界面配置
     *
     * @param extraEt 是否跳转到密码设置界面
     */
    public final void launchSettings(boolean extraEt) {
        Intent intent = new Intent(this.context, SetActivity.class);
        if (extraEt) {
                // Only the presence of the extra_et key carries the request for the password
                // screen.
                intent.putExtra("extra_et","extra_et");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.context.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        // System-high priority puts this receiver ahead of lower-priority ones for ordered
        // broadcasts.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered on every attach and unregistered in onDetachedFromWindow; the two must stay
        // paired, since unregistering a receiver that is not registered throws.
        this.context.registerReceiver(this.screenReceiver, intentFilter);
        try {
            // The connection is undone in onDetachedFromWindow.
            this.context.bindService(new Intent(this.context,
                    KeyguardManagerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All player actions go into one filter; a failure here is printed and leaves the screen
        // receiver and service binding already in place.
        try {
            // register music playback listener
            IntentFilter intentFilterMusic = new IntentFilter();
            // music player
            intentFilterMusic.addAction("com.android.music.metachanged");
            intentFilterMusic.addAction("com.android.music.playstatechanged");
            intentFilterMusic.addAction("com.android.music.playbackcomplete");
            intentFilterMusic.addAction("com.android.music.queuechanged");
            // winamp player
            intentFilterMusic.addAction("com.nullsoft.winamp.metachanged");
            // amazon mp3
            intentFilterMusic.addAction("com.amazon.mp3.metachanged");
            intentFilterMusic.addAction("com.sonyericsson.music.metachanged");
            // samsung music player
            intentFilterMusic
                    .addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            // apollo music player
            intentFilterMusic.addAction("com.andrew.apollo.metachanged");
            // htc stuff
            intentFilterMusic.addAction("com.htc.music.playstatechanged");
            intentFilterMusic.addAction("com.htc.music.playbackcomplete");
            intentFilterMusic.addAction("com.htc.music.metachanged");
            // miui
            intentFilterMusic.addAction("com.miui.player.playstatechanged");
            intentFilterMusic.addAction("com.miui.player.playbackcomplete");
            intentFilterMusic.addAction("com.miui.player.metachanged");
            // real player
            intentFilterMusic.addAction("com.real.IMP.playstatechanged");
            intentFilterMusic.addAction("com.real.IMP.playbackcomplete");
            intentFilterMusic.addAction("com.real.IMP.metachanged");
            // Sony Ericsson
            intentFilterMusic.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
            intentFilterMusic.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
            intentFilterMusic.addAction("com.sonyericsson.music.TRACK_COMPLETED");
            intentFilterMusic.addAction("com.sonyericsson.music.metachanged");
            intentFilterMusic.addAction("com.sonyericsson.music.playbackcomplete");
            intentFilterMusic.addAction("com.sonyericsson.music.playstatechanged");
            // rdio
            intentFilterMusic.addAction("com.rdio.android.metachanged");
            intentFilterMusic.addAction("com.rdio.android.playstatechanged");
            // samsung
            intentFilterMusic.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
            intentFilterMusic.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
            intentFilterMusic.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            // general sec
            intentFilterMusic.addAction("com.sec.android.app.music.playstatechanged");
            intentFilterMusic.addAction("com.sec.android.app.music.playbackcomplete");
            intentFilterMusic.addAction("com.sec.android.app.music.metachanged");
            // winamp
            intentFilterMusic.addAction("com.nullsoft.winamp.playstatechanged");
            // spotify
            intentFilterMusic.addAction("com.spotify.music.metadatachanged");
            // amazon
            intentFilterMusic.addAction("com.amazon.mp3.playstatechanged");
            // rhapsody
            intentFilterMusic.addAction("com.rhapsody.playstatechanged");
            // maxmpz
            intentFilterMusic.addAction("com.maxmpz.audioplayer.playstatechanged");
            // last.fm
            intentFilterMusic.addAction("fm.last.android.metachanged");
            intentFilterMusic.addAction("fm.last.android.playbackpaused");
            intentFilterMusic.addAction("fm.last.android.playbackcomplete");
            intentFilterMusic.addAction("com.adam.aslfms.notify.playstatechanged");
            intentFilterMusic.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            this.context.registerReceiver(this.musicReceiver, intentFilterMusic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Pending runnables are removed first, so none runs after the pages and bitmaps below
            // are released.
            this.handler.removeCallbacks(this.overlayFadeRunnable);
            handler.removeCallbacks(this.flashRunnable);
            handler.removeCallbacks(this.wifiToggleRunnable);
            handler.removeCallbacks(this.bluetoothToggleRunnable);

            if (this.libViewHelper != null) {
                this.libViewHelper.release();
            }
            // Setting stopped also ends a fade chain that was between posts.
            this.overlayFadeRunnable.stopped = true;
            if (this.callStateRunnable != null) {
                this.handler.removeCallbacks(this.callStateRunnable);
                // Nulling the field ends the call-state poll, because the runnable reposts itself
                // only while this field is non-null.
                this.callStateRunnable = null;
            }
            Drawable background = this.backgroundView.getBackground();

            // The background is detached before the bitmap is recycled, so the view does not draw
            // a recycled bitmap.
            this.backgroundView.setBackgroundDrawable(null);
            if ((background instanceof WallpaperDrawable)) {
                ((WallpaperDrawable) background).clearBitmap(null);
            }
            if (this.wallpaperBitmap != null) {
                this.wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
            if (this.blurredBitmap != null) {
                this.blurredBitmap.recycle();
                blurredBitmap = null;
            }
            // Clearing pages empties the pager adapter, whose count comes from this list.
            this.pages.clear();

            this.context.unregisterReceiver(this.screenReceiver);
            this.context.unregisterReceiver(this.musicReceiver);
            this.context.unbindService(this.serviceConnection);

            this.keyguardService = null;
            if (this.camera != null) {
                // The camera opened by toggleFlash is released here.
                this.camera.release();
                this.camera = null;
            }



            if (this.notificationService != null) {
                this.notificationService.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super is called outside the try, so it runs even when cleanup throws.
        super.onDetachedFromWindow();
    }

    /**
     * Plays a 300 ms accelerating slide from fromY to the view's resting place after a 300 ms
     * start delay; the camera gesture uses it to bounce the view back.
     */
    private void animateTranslate(float fromY, float toY) {
        Animation translate = new TranslateAnimation(0.0F, 0.0F, fromY, 0.0F);
        translate.setDuration(300L);
        translate.setStartOffset(300L);
        translate.setFillEnabled(true);
        translate.setInterpolator(AnimationUtils.loadInterpolator(
                getContext(), android.R.anim.accelerate_interpolator));
        startAnimation(translate);
    }

    /*
     **摄像头管理（下拉）
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The camera gesture is only tracked when the camera entry is visible, the slide-up
            // panel is not fully open and the pager is not on the PIN page.
            if ((this.cameraView.getVisibility() != View.INVISIBLE)
                    && (!this.slideHidden)
                    && ((this.viewPager == null)
                    || (this.viewPager.getCurrentItem() != pinPageIndex))) {

                // The camera icon's bounds are captured on the first qualifying touch and reused;
                // viewHeight falls back to the screen height if no size change has been seen yet.
                if (this.touchRect == null) {
                    this.touchRect = new Rect();
                    this.cameraView.getGlobalVisibleRect(this.touchRect);
                    if (this.viewHeight == 0) {
                        this.viewHeight = AppUtils.getScreenHeight(this.context);
                    }
                }

                int action = event.getAction();

                this.lastTouchY = event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        this.touchDownY = event.getY();
                        float x = event.getX();
                        float y = event.getY();
                        // A gesture starts only on a down event strictly inside those bounds.
                        if ((this.touchRect != null) && (this.touchRect.left < x) && (this.touchRect.right > x) && (this.touchRect.top < y) && (this.touchRect.bottom > y)
                                ) {
                            this.touchStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (this.touchStarted) {
                            // Releasing past a third of the height triggers the camera action;
                            // with viewHeight 1920 the scroll must exceed 640 px.
                            if (getScrollY() > this.viewHeight / 3) {
                                scrollTo(0, 0);
                                // Same rules as the quick camera button: settings when secure with
                                // a PIN, a pending camera and the PIN page with a PIN outside
                                // secure mode, otherwise the camera plus unlock.
                                if (this.hasPin) {
                                    if (this.isSecure) {
                                        launchSettings(false);
                                    } else {
                                        ((UnlockPinView) this.pages.get(pinPageIndex)
                                                .findViewById(R.id.password)).setPendingCamera(true);

                                        this.viewPager.setCurrentItem(pinPageIndex);
                                    }
                                } else {
                                    launchCamera(null);
                                    unlock();
                                }
                            } else if (getScrollY() > 0) {
                                // A partial pull animates back from the current offset, while a
                                // touch without any pull plays a short 100 px bounce.
                                animateTranslate(-getScrollY(), 0.0f);
                                scrollTo(0, 0);
                            } else {
                                animateTranslate(-100.0f, 0.0f);
                            }

                        }

                        // Reset for every up or cancel, whether or not a gesture had started.
                        this.touchStarted = false;
                        this.lastTouchY = 0.0f;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.touchStarted) {
                            // dy is how far the finger has moved up from the down point, and
                            // scrollBy(dy - sy) makes the scroll equal dy; down at 900 and now at
                            // 600 gives dy 300 and scrollY 300.
                            int dy = (int) (this.touchDownY - this.lastTouchY);
                            int sy = getScrollY();
                            // At rest, a downward movement is ignored, so the view does not scroll
                            // below its place.
                            if ((sy == 0) && (dy - sy < 0)) {
                                break;
                            }
                            scrollBy(0, dy - sy);
                        }
                        break;
                    default:
                        break;
                }
                // Once a gesture has started every event is consumed, so child views such as the
                // pager do not see it.
                if (this.touchStarted) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean handled;
        try {
            // Exceptions from child dispatch are printed and the event is reported as unhandled.
            handled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false if the superclass throws.
        boolean handled = false;
        try {
            handled = super.onTouchEvent(event);
            return handled;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }


    /**
     * 设置解锁监听器
     *
     * @param listener 监听器
     */
    public final void setUnlockListener(LockScreenController listener) {
        // Must be set before unlocking, since runUnlockAnimation dereferences it for every
        // animation choice.
        this.unlockListener = listener;
    }


    /**
     * 解锁
     */
    public final void unlock() {
        try {
            // The PIN view's callback is cleared before the animation starts, so PIN input no
            // longer reaches this view during or after unlocking.
            if (this.hasPin) {
                ((UnlockPinView) this.pages.get(pinPageIndex).findViewById(
                        R.id.password)).setCallback(null);
            }
            runUnlockAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示解锁界面
     */
    public final void showUnlockPage() {
        // With a PIN this only moves to the PIN page; without one it unlocks at once.
        if (this.hasPin) {
            this.viewPager.setCurrentItem(pinPageIndex);
        } else {
            runUnlockAnimation();
        }
    }


    private void runUnlockAnimation() {

        // The pager and the blurred layer are hidden first, so only the lock view is left for the
        // exit animation.
        if (this.viewPager != null) {
            this.viewPager.setVisibility(View.GONE);
            if (this.supportsTransparency) {
                this.blurredBackgroundView.setAlpha(0.0F);
            }
        }
        // key_unlock_anim picks the exit: 0 releases at once, 1 to 4 pass that style number, 5 and
        // 7 are fades, 8 and 9 pass 0 and 1 to another overload, and any other value uses the
        // default 500 ms animation.
        int unlockAnim = PreferenceUtils.getInt(this.context,"key_unlock_anim",0);

        UnlockAnimator unlockAnimator = new UnlockAnimator(this.isSecure);
        // UnlockCallback releases the controller once an animation ends, so every case but 0
        // finishes there.
        unlockAnimator.setListener(new UnlockCallback(this));
        switch (unlockAnim) {
            case 0:
                // No animation: the controller is released and cleared immediately.
                this.unlockListener.release();
                this.unlockListener = null;
                break;
            case 1:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 500L, 0L, 1);
                break;
            case 2:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 500L, 0L, 2);
                break;
            case 3:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 500L, 0L, 3);
                break;
            case 4:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 500L, 0L, 4);
                break;
            case 5:
                unlockAnimator.runFadeAnimation(this.unlockListener.getLockView());
                break;
            case 6:
                unlockAnimator.runAnimation(this.unlockListener.getLockView());
                break;
            case 7:
                unlockAnimator.runFadeAnimation(this.unlockListener.getLockView(), 500L, 0L);
                break;
            case 8:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 0);
                break;
            case 9:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 1);
                break;
            default:
                unlockAnimator.runAnimation(this.unlockListener.getLockView(), 500L, 0L);
                break;
        }
    }

    void openNotification(int position) {
        try {
            // The index is kept so sendNotificationIntent can use it later, after the PIN is
            // entered when one exists.
            this.notificationIndex = position;
            if (this.hasPin) {
                ((UnlockPinView) this.pages.get(pinPageIndex).findViewById(R.id.password)).setPendingNotification(true);
                this.viewPager.setCurrentItem(pinPageIndex);
            } else {
                sendNotificationIntent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMessageView() {
        // In secure mode with transparency, the first notification shows the blurred wallpaper
        // fully; wallpaperShown is set afterwards, and from then on setViewAlpha leaves that layer
        // alone.
        if ((this.supportsTransparency) && (this.isSecure) && (this.notifications.size() > 0)) {
            setViewAlpha(this.blurredBackgroundView, 1.0F);
            this.wallpaperShown = true;
        }
    }

    /**
     * 根据屏幕亮灭挂接或解除libView
     * @param screenOn 屏幕是否点亮
     */
    private void updateLibView(boolean screenOn) {
        if (this.libViewHelper != null) {
            if (screenOn) {
                this.libViewHelper.attachView(this.libView);
            } else {
                this.libViewHelper.detachView(this.libView);
            }
        }
    }



    /**
     * 发送所选通知的PendingIntent并解锁
     */
    public final void sendNotificationIntent() {
        try {
            // If the index is out of range or the send fails, the error is printed and the screen
            // still unlocks.
            this.notifications.get(this.notificationIndex).contentIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
        unlock();
    }

    /**
     * 加载壁纸
     */
    private void loadWallpaper() {
        // Falls back to the first bundled wallpaper resource when no wallpaper bitmap is
        // available.
        this.wallpaperBitmap = AppUtils.getWallpaperBitmap(this.context);

        WallpaperDrawable backgroundDrawable;
        if (this.wallpaperBitmap != null) {
            backgroundDrawable = new WallpaperDrawable(this.wallpaperBitmap, this.context);
        } else {
            InputStream wallpaperInputStream = getResources().openRawResource(Wallpaper.resIds[0]);
            this.wallpaperBitmap = BitmapFactory.decodeStream(wallpaperInputStream);
            backgroundDrawable = new WallpaperDrawable(this.wallpaperBitmap, this.context);
            if (wallpaperInputStream != null) {
                try {
                    wallpaperInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.backgroundView.setBackgroundDrawable(backgroundDrawable);
        this.blurredBackgroundView = findViewById(R.id.bg2);
        if ((this.wallpaperBitmap != null) && (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            // The blur source is a quarter-size copy: a 1080x1920 wallpaper becomes 270x480, which
            // WallpaperDrawable stretches back to full size.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.wallpaperBitmap, this.wallpaperBitmap.getWidth() / 4, this.wallpaperBitmap.getHeight() / 4, true);
            this.blurredBitmap = AppUtils.blurBitmap(scaledBitmap, this.context);
            // createScaledBitmap can hand back the source when no scaling is needed, so the copy
            // is recycled only when it is a distinct bitmap.
            if (scaledBitmap != this.wallpaperBitmap) {
                scaledBitmap.recycle();
            }
            this.blurredBackgroundView.setBackgroundDrawable(new WallpaperDrawable(this.blurredBitmap, this.context));
            // The blurred layer starts invisible and is faded in by page scrolls, panel slides and
            // notifications through setViewAlpha.
            this.blurredBackgroundView.setAlpha(0.0F);
        }
    }

    void setViewAlpha(View view, float alpha) {


        // The alpha is applied only when notifications have not locked the blurred layer visible,
        // the panel is not fully open and the platform supports alpha.
        if ((view != null) && (!this.wallpaperShown) && (!this.slideHidden) && (this.supportsTransparency)) {
            view.setAlpha(alpha);
        }
    }




    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openNotification(position);
    }

    /**
     * @param newWidth  new width
     * @param newHeight new height
     */
    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // The stored sizes feed WallpaperDrawable's destination rectangle and the camera gesture
        // threshold.
        this.viewWidth = newWidth;
        this.viewHeight = newHeight;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void toggleFlash(boolean newState) {
        try {
            // The camera is opened on first use and kept until onDetachedFromWindow releases it;
            // any failure, such as the camera being busy, is printed.
            if (this.camera == null) {
                this.camera = Camera.open();
            }
            Camera.Parameters cameraParameters = this.camera.getParameters();

            if (!newState) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(cameraParameters);
                // Turning off sets the flash mode to off and then stops the preview.
                this.camera.stopPreview();
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(cameraParameters);
                if (SdkVersion.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    // From Honeycomb the preview gets a SurfaceTexture as its target before
                    // startPreview is called.
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                }
                this.camera.startPreview();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void launchCalculator() {
        Context context = this.context;

        PackageManager pm = context.getPackageManager();
        ArrayList<String> list = new ArrayList<>();
        try {
            // Candidates are installed packages whose lowercased name contains "calcul", in the
            // order the package manager returns them.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            Iterator<PackageInfo> iterator = packs.iterator();
            PackageInfo pack;
            while (iterator.hasNext()) {
                pack = iterator.next();
                String packageName = pack.packageName;
                packageName = packageName.toLowerCase(Locale.US);
                if (packageName.contains("calcul")) {
                    list.add(pack.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = null;
        try {
            if (list.size() > 0) {
                intent = pm.getLaunchIntentForPackage(list.get(0));
            }
            // Only the first two candidates are tried; the second is used when the first has no
            // launch intent.
            if ((intent == null) && (list.size() > 1)) {
                intent = pm.getLaunchIntentForPackage(list.get(1));
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlocks whether or not a calculator was found or started.
        unlock();
    }

    public final void launchAlarm() {
        try {
            Intent intent = new Intent(
                    AlarmClock.ACTION_SET_ALARM);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception ignored) {
        }
        // Unlocks even when no activity handles the alarm intent.
        unlock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_prev:
                MediaControl.sendCommand(this.context, "previous");

                // Removing then reposting means only the last of several quick taps refreshes the
                // play button, 3 s after that tap.
                this.handler.removeCallbacks(this.musicStateRunnable);
                this.handler.postDelayed(this.musicStateRunnable, 3000L);
                break;
            case R.id.music_next:
                MediaControl.sendCommand(this.context, "next");

                this.handler.removeCallbacks(this.musicStateRunnable);
                this.handler.postDelayed(this.musicStateRunnable, 3000L);
                break;
            case R.id.music_play:
                // Sends pause if music is already playing, otherwise play.
                String action = this.audioManager.isMusicActive() ? "pause"
                        : "play";
                MediaControl.sendCommand(this.context, action);
                break;
            case R.id.quick_flash:
                // Taps within toggleDelay (500 ms) collapse into one flash toggle; two taps 200 ms
                // apart toggle the torch once.
                this.handler.removeCallbacks(this.flashRunnable);
                this.handler.postDelayed(this.flashRunnable, this.toggleDelay);
                break;
            case R.id.quick_clock:
                // With a PIN the alarm is deferred: the PIN view gets a pending flag, the panel
                // collapses and the pager moves to the PIN page, as the calculator case does.
                if (hasPin) {
                    ((UnlockPinView) this.pages.get(pinPageIndex).findViewById(R.id.password)).setPendingAlarm(true);
                    this.slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);

                    if (this.viewPager != null) {
                        this.viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchAlarm();
                }
                break;
            case R.id.quick_calculator:
                if (hasPin) {
                    ((UnlockPinView) this.pages.get(pinPageIndex).findViewById(R.id.password)).setPendingCalculator(true);
                    this.slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);

                    if (this.viewPager != null) {
                        this.viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchCalculator();
                }
                break;
            case R.id.quick_camera:
                if (hasPin) {
                    // In secure mode with a PIN, the camera button opens the settings screen
                    // instead.
                    if (this.isSecure) {
                        launchSettings(false);
                    } else {
                        ((UnlockPinView) this.pages.get(pinPageIndex).findViewById(R.id.password)).setPendingCamera(true);
                        this.viewPager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    launchCamera(null);
                    unlock();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == this.volumeSeekBar) {
            // Flags 0 change the music volume without showing the system volume panel.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        } else if ((seekBar == this.brightnessSeekBar) && (this.unlockListener != null)) {
            // Brightness changes are ignored while no LockScreenController is set.
            this.unlockListener.setBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStateChanged(int audioRingerMode) {
        // Other values leave the icon unchanged.
        int resId = 0;
        // Silent shows the mute icon, vibrate the vibrate icon and normal the ring icon, on the
        // mute button found in the slide page at pages index 1.
        switch (audioRingerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                resId = R.drawable.mode_mute;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                resId = R.drawable.mode_vibrate;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                resId = R.drawable.mode_ring;
                break;
        }

        if (resId != 0) {
            ((ThreeStateButton) this.pages.get(1).findViewById(R.id.ctr_mute)).setImageResource(resId);
        }
    }

    /**
     * toggle图标的状态监听事件
     * @param toggleImageButton 图标view
     * @param checked 点亮状态
     */
    @Override
    public final void onCheckedChanged(ToggleImageButton toggleImageButton, boolean checked) {
        switch (toggleImageButton.getId()) {
            case R.id.ctr_wifi:
                // Only the desired state is stored and applied after toggleDelay; switching on
                // then off within 500 ms leaves a single call that disables Wi-Fi, and Bluetooth
                // works the same way.
                this.wifiChecked = checked;

                this.handler.removeCallbacks(this.wifiToggleRunnable);
                this.handler.postDelayed(this.wifiToggleRunnable, this.toggleDelay);
                break;
            case R.id.ctr_bluetooth:
                this.bluetoothChecked = checked;

                this.handler.removeCallbacks(this.bluetoothToggleRunnable);
                this.handler.postDelayed(this.bluetoothToggleRunnable, this.toggleDelay);
                break;
            case R.id.ctr_mute:
                try {
                    if (!DeviceSettings.isRingerChangeBlocked(this.context)) {
                        // Checked means vibrate and unchecked means normal. Nothing
                        // changes while DeviceSettings reports ringer changes as blocked.
                        DeviceSettings.setRingerMode(this.context, checked ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
                break;
            case R.id.ctr_orientation:
                // Auto-rotate changes apply at once, without the delay.
                DeviceSettings.setAutoRotate(this.context, checked);
                break;
            default:
                break;
        }
    }

    /**刷新播放按钮状态*/
    private Runnable musicStateRunnable = new Runnable() {
        @Override
        public final void run() {
            // Syncs the play button with whether music is actually playing.
            if (RootView.this.musicPlayButton != null)
                RootView.this.musicPlayButton.setChecked(RootView.this.audioManager.isMusicActive());
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a local binder from KeyguardManagerService is accepted, and its package list is
            // cleared on connect.
            if ((binder instanceof KeyguardManagerService.LocalBinder)) {
                RootView.this.keyguardService = ((KeyguardManagerService.LocalBinder) binder).getService();
                RootView.this.keyguardService.clearPackages();
            }
        }
    };

    {
        new Runnable() {
            @Override
            public final void run() {
                if (RootView.this.unlockListener != null) {
                    RootView.this.unlockListener.release();
                }
            }
        };
    }

    private Runnable idleRunnable = new Runnable() {
        @Override
        public final void run() {
        }
    };

    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    /**
     * Delay in ms shared by the flash, Wi-Fi and Bluetooth toggles.
     */
    private long toggleDelay = 500L;

    private Runnable flashRunnable = new Runnable() {
        @Override
        public final void run() {
            // flashOn flips after each toggle attempt, even when toggleFlash caught an error.
            RootView.this.toggleFlash(!RootView.this.flashOn);
            RootView.this.flashOn = (!RootView.this.flashOn);
        }
    };

    private Runnable wifiToggleRunnable = new Runnable() {
        @Override
        public final void run() {
            DeviceSettings.setWifiEnabled(RootView.this.context, RootView.this.wifiChecked);
        }
    };

    private Runnable bluetoothToggleRunnable = new Runnable() {
        @Override
        public final void run() {
            DeviceSettings.setBluetoothEnabled(RootView.this.bluetoothChecked);
        }
    };



    /**
     * Interval in ms between call-state polls.
     */
    private long callCheckDelay = 500L;

    private Runnable callStateRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                // Any non-idle call state hides the lock view; idle shows it.
                if (RootView.this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    if (RootView.this.unlockListener != null) {
                        RootView.this.unlockListener.setPhoneState(View.GONE);
                    }
                } else {
                    if (RootView.this.unlockListener != null) {
                        RootView.this.unlockListener.setPhoneState(View.VISIBLE);
                    }
                }
                // Reposts only while the screen is on and the field is still set; screen-off or
                // onDetachedFromWindow ends the loop, and the next screen-on below Android O
                // restarts it.
                if ((RootView.this.powerManager.isScreenOn()) && (RootView.this.callStateRunnable != null)) {
                    RootView.this.handler.postDelayed(RootView.this.callStateRunnable, RootView.this.callCheckDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    {
        String[] callLogProjection = {"number", "type", "name", "date"};
        String[] smsProjection = {"_id", "date", "body", "person", "address", "read", "type", "thread_id"};
    }

    private Context context;
    /**
     * Created with the view, so every post runs on the looper of the thread that constructed it;
     * all runnables and notification updates share this one Handler.
     */
    Handler handler = new Handler();

    private PowerManager powerManager;
    private KeyguardManagerService keyguardService;

    private TelephonyManager telephonyManager;

    AudioManager audioManager;

    private Camera camera;
    private boolean flashOn;
    private boolean wifiChecked;
    private boolean bluetoothChecked;
    //lock screen
    public static int pinPageIndex = 2;
    /**
     * Both page indices are static and shared by all instances; onFinishInflate sets the PIN page
     * to 0 and the empty page to 2, replacing these starting values.
     */
    private static int emptyPageIndex = 0;
    private boolean hasPin;
    boolean isSecure;

    private int notificationIndex;
    private View backgroundView;
    View blurredBackgroundView;
    private ViewPager viewPager;
    private TextView musicNameView;
    private View cameraView;
    ToggleImageButton musicPlayButton;

    // 为false时使用消息列表而非快捷密码视图
    final boolean enableother = false;
    SlideLayout slideLayout;
    /**
     * Set by SlideStateListener once the panel offset reaches 0 and cleared by page scrolls; while
     * it is false the blurred layer does not follow the panel.
     */
    boolean slideCollapsed = true;
    LockScreenController unlockListener;
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    private libView libView;
    private LibViewHelper libViewHelper;

    private boolean pinEnabled;

    private boolean autoUnlock;

    private List<View> pages = new ArrayList<>();

    private boolean useCustomPinView;

    /**
     * Default overlay darkness, lowered to 0.3 in secure mode with transparency unless the custom
     * PIN view is used.
     */
    private float maxOverlayAlpha = 0.6F;
    private int viewHeight;
    /**
     * True while the panel is fully open; it disables the camera gesture and setViewAlpha.
     */
    boolean slideHidden = false;
    private boolean touchStarted;
    private float touchDownY;
    private float lastTouchY;
    private boolean supportsTransparency;
    /**
     * Once true, setViewAlpha stops changing the blurred layer.
     */
    private boolean wallpaperShown = false;
    private Rect touchRect;
    private Bitmap wallpaperBitmap;
    private Bitmap blurredBitmap;
    private OverlayFadeRunnable overlayFadeRunnable;
    private MusicReceiver musicReceiver = new MusicReceiver();

    /**
     * Last selected pager page, starting at the slide page 1.
     */
    int currentPage = 1;

    private int viewWidth;
    private NotificationService notificationService;
    private NotificationAdapter notificationAdapter;
    /**
     * Changed only inside addNotification's posted runnable, on the handler thread.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList<>();

    /**
     * Shows RootView.notifications as message rows; items are addressed by position, and getItem
     * returns the position itself.
     */
    final class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * 在主线程中新增通知，或更新同一通知的内容
         */
        public final void addNotification(final NotificationInfo info, final boolean isNew) {
            // Posting keeps list changes and notifyDataSetChanged on the handler thread; isNew
            // appends, otherwise the first entry with the same package and id takes the new text.
            RootView.this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (RootView.this.notifications != null) {
                        if (isNew) {
                            RootView.this.notifications.add(info);
                        } else {
                            for (NotificationInfo existing : RootView.this.notifications) {
                                if (info.packageName.equals(existing.packageName) && info.id == existing.id) {
                                    existing.text = info.text;
                                    break;
                                }
                            }
                        }
                        notifyDataSetChanged();
                        RootView.this.updateMessageView();
                    }
                }
            });
        }

        public NotificationAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return RootView.this.notifications.size();
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup group) {


            ViewHolder holder;
            // Row views are reused through a ViewHolder stored as the tag, so the findViewById
            // lookups run once per inflated row.
            if (view == null) {
                view = this.inflater.inflate(R.layout.msg, null);

                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.msg_icon);
                holder.title = view.findViewById(R.id.msg_title);
                holder.subTitle = view.findViewById(R.id.msg_subTitle);
                holder.time = view.findViewById(R.id.msg_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                NotificationInfo notificationInfo = RootView.this.notifications.get(position);
                holder.icon.setImageDrawable(notificationInfo.icon);

                holder.title.setText(notificationInfo.title);
                holder.subTitle.setText(notificationInfo.text);
                holder.time.setText(notificationInfo.time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        final class ViewHolder {
            TextView subTitle;
            TextView title;
            ImageView icon;
            TextView time;

            ViewHolder() {
            }
        }
    }


    @Override
    public final void onNotification(final NotificationInfo info) {
        try {

            // Entries match by package name and id: no match adds the info, a match with different
            // non-null text updates that text, and a match with the same or a null text changes
            // nothing; stored (A, 5, hi) and incoming (A, 5, hello) updates the text to hello.
            boolean isNew = true;
            boolean updated = false;
            Iterator<NotificationInfo> iterator = this.notifications.iterator();
            while (iterator.hasNext()) {
                NotificationInfo existing = iterator.next();
                if (info.packageName.equals(existing.packageName) && info.id == existing.id) {
                    isNew = false;
                    if ((info.text != null) && (existing.text != null) && (!info.text.equals(existing.text))) {
                        this.notificationAdapter.addNotification(info, false);
                        updated = true;
                    }
                    break;
                }
            }
            if (isNew) {
                this.notificationAdapter.addNotification(info, true);
                return;
            }
            if (!updated) {
                // For an unchanged duplicate, the incoming object's icon reference is cleared,
                // while the stored entry keeps its own.
                info.icon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
