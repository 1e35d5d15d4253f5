/*
 * A clock layout that shows the time, the date and an AM/PM label in child views, styled with the
 * app's typeface and text color. While attached, it listens for time tick, time, time zone and
 * locale broadcasts, and it observes system settings. Broadcasts post a runnable that refreshes
 * both the time and the date. Settings changes recompute the format and the time. onFinishInflate
 * must run first, since it finds the views and creates the AM/PM helper and the calendar that
 * updateTime and updateFormat use. A stored preference picks 12 or 24 hour display, with 24 hour
 * as the default.
 */
package com.smart.mobile.lin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

    /**
     * This class contains all the specifics for handling the view/prefs for
     * AM/PM. It is only used by the Clock widget.
     * We hide and show the AM/PM strings based on the time format.
     */
    private static final class AmPmView {
        private TextView amView;
        private String pmText;
        private String amText;

        /**
         * The parent must hold a TextView with id clock_am. Index 0 of the default locale's AM/PM
         * strings is AM and index 1 is PM.
         */
        AmPmView(View parent, Typeface font, int color) {
            amView = (TextView) parent.findViewById(R.id.clock_am);
            if (font != null) {
                amView.setTypeface(font);
            }
            amView.setTextColor(color);
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            amText = amPmStrings[0];
            pmText = amPmStrings[1];
        }

        final void setAmPmVisible(boolean visible) {
            amView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        final void setAmPmText(boolean isAm) {
            amView.setText(isAm ? amText : pmText);
        }

        /**
         * Runs on every time update, so a locale change shows new AM/PM strings without rebuilding
         * the view.
         */
        final void reloadAmPmStrings() {
            String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
            amText = amPmStrings[0];
            pmText = amPmStrings[1];
        }
    }

    /**
     * Observes everything under system settings, descendants included. Its Handler uses the looper
     * of the thread that builds it, which is onAttachedToWindow's thread.
     */
    final class SettingsObserver extends ContentObserver {
        /**
         * Instantiates a new instance of SettingsObserver
         */
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            updateFormat();
            updateTime();
        }
    }

    private TextView timeView;
    private TextView dateView;
    private AmPmView amPmView;
    private Calendar calendar;
    private String format;
    private Runnable tickRunnable;
    private final Handler handler = new Handler();
    private ContentObserver settingsObserver;
    private Context context;
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // After a time zone change a fresh Calendar is needed, since the old instance keeps
            // the old zone. Every action then posts the tick runnable to refresh the time and the
            // date.
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                calendar = Calendar.getInstance();
            } else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            }
            handler.post(tickRunnable);
        }
    };

    private void updateDate() {
        dateView.setText(AppUtils.formatDate(this.calendar, this.context));
    }

    public DigitalClock(Context context) {
      this(context, null);
      this.context = context;
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built before attachment, since the receiver posts it on every broadcast.
        tickRunnable = new Runnable() {
            @Override
            public final void run() {
                DigitalClock.this.updateTime();
                DigitalClock.this.updateDate();
            }
        };
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.clock_time);
        dateView = (TextView) findViewById(R.id.display_date);
        Typeface typeface = AppUtils.getTypeface(context);
        timeView.setTypeface(typeface);
        dateView.setTypeface(typeface);

        int textcolor = AppUtils.getTextColor(context);
        timeView.setTextColor(textcolor);
        dateView.setTextColor(textcolor);
        amPmView = new AmPmView(this, typeface, textcolor);
        calendar = Calendar.getInstance();
        updateFormat();
        updateDate();
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);

        // Registers with the context stored at construction. onDetachedFromWindow unregisters both
        // the receiver and the observer.
        context.registerReceiver(timeReceiver, filter);
        settingsObserver = new SettingsObserver();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

      updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // An exception during unregistering is printed rather than thrown, so detaching continues.
        try {
          context.unregisterReceiver(timeReceiver);
          context.getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    public final void updateTime() {
        // Sets the calendar to now and rereads the format preference and the AM/PM strings on
        // every call, so changes appear on the next tick.
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateFormat();
        amPmView.reloadAmPmStrings();
        CharSequence text = DateFormat.format(format, calendar);
        timeView.setText(text);
        // AM or PM is taken from the calendar whatever the format, so the label text is kept
        // current even while it is hidden in 24 hour mode.
        boolean am = this.calendar.get(Calendar.AM_PM) == Calendar.AM;
        amPmView.setAmPmText(am);
    }

    private void updateFormat() {
      boolean use_24_hour_format = PrefUtils.PreferenceUtils.getBoolean(context, "key_24_hours_format", true);
      // 12 hour mode uses "h:mm" and shows the AM/PM label, so 14:05 displays as 2:05 with the PM
      // string.
      String timeFormat = use_24_hour_format ? AppUtils.TIME_FORMAT_24 : "h:mm";
      amPmView.setAmPmVisible(!use_24_hour_format);
        this.format = timeFormat;
    }
}
