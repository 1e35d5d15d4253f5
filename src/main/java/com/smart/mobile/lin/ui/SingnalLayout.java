/*
 * A status layout that shows the battery percentage and bar, a charge icon, a Wi-Fi icon, a phone
 * signal icon and the operator name. While attached it is the listener of a SignalListener and a
 * PhoneStateMonitor. Their callbacks post message 100, carrying battery status and level, or
 * message 101, carrying signal strength, to a Handler that updates the child views. Each callback
 * first removes any pending message of its kind, so only the latest reading is applied.
 * onFinishInflate must run before any message is handled, because the handler uses the views it
 * finds there.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.util.prefs.data.store.PrefUtils;
import com.smart.mobile.lin.monitor.PhoneStateMonitor;
import com.smart.mobile.lin.monitor.SignalListener;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.keypad.lock.screen.emoji.R;

public class SingnalLayout extends RelativeLayout implements SignalListener.Listener, PhoneStateMonitor.Listener {
    /**
     * Assigned only in onFinishInflate, where it is set true. The charge icon therefore shows
     * whenever the reported status is charging.
     */
    private boolean charging;

    private TextView batteryValueView;
    private ImageView phoneSignalIcon;

    private ImageView chargeIcon;
    private ImageView wifiIcon;
    private BatteryLayout batteryLayout;

    private TextView operatorNameView;

    private SignalListener signalListener;
    private PhoneStateMonitor phoneStateMonitor = null;

    private boolean hasLayerSupport;
    private Context context;
    private Handler handler;

    /**
     * Five signal drawables, of which the handler uses only the last one.
     */
    private static final int[] signalIcons = new int[]{R.drawable.phone_signal1,
            R.drawable.phone_signal2,
            R.drawable.phone_signal3,
            R.drawable.phone_signal4,
            R.drawable.phone_signal5
    };

    public SingnalLayout(Context context) {
        super(context);
        // The handler runs on the looper of the constructing thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 100: {
                        // arg1 holds a BatteryManager status and arg2 the level. For example,
                        // charging at 3 shows "3%" and a green bar, which BatteryLayout raises to
                        // 5.
                        if (message.arg1 == BatteryManager.BATTERY_STATUS_CHARGING) {
                            if (charging) {
                                chargeIcon.setVisibility(VISIBLE);
                            }
                        } else {
                            chargeIcon.setVisibility(GONE);
                        }
                        batteryValueView.setText(message.arg2 + "%");
                        batteryLayout.setLevel(message.arg2, message.arg1 == BatteryManager.BATTERY_STATUS_CHARGING);
                        break;
                    }
                    case 101: {
                        SignalStrength signal = (SignalStrength) (message.obj);

                        if (hasLayerSupport && signal != null && !signal.isGsm()) {
                        }
                        // The icon does not depend on signal strength: the fifth drawable is
                        // always shown.
                        int icon = signalIcons[4];

                        // replace icon
                        phoneSignalIcon.setImageResource(icon);

                        // A null or empty operator name hides both the name and the signal icon
                        // with INVISIBLE, which keeps their space in the layout. Exceptions from
                        // the monitor are printed.
                        try {
                            String operatorName = phoneStateMonitor.getOperatorName();
                            if (operatorName == null || operatorName.equals("")) {
                                operatorNameView.setVisibility(INVISIBLE);
                                phoneSignalIcon.setVisibility(INVISIBLE);
                            } else {
                                operatorNameView.setText(operatorName);
                                operatorNameView.setVisibility(VISIBLE);
                                phoneSignalIcon.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };
        init(context);
    }

    public SingnalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same handling as the one-argument constructor, so a change to one handler must also be
        // made to the other.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 100: {
                        if (message.arg1 == BatteryManager.BATTERY_STATUS_CHARGING) {
                            if (charging) {
                                chargeIcon.setVisibility(VISIBLE);
                            }
                        } else {
                            chargeIcon.setVisibility(GONE);
                        }
                        batteryValueView.setText(message.arg2 + "%");
                        batteryLayout.setLevel(message.arg2, message.arg1 == BatteryManager.BATTERY_STATUS_CHARGING);
                        break;
                    }
                    case 101: {
                        SignalStrength signal = (SignalStrength) (message.obj);

                        if (hasLayerSupport && signal != null && !signal.isGsm()) {
                        }
                        int icon = signalIcons[4];

                        // replace icon
                        phoneSignalIcon.setImageResource(icon);

                        try {
                            String operatorName = phoneStateMonitor.getOperatorName();
                            if (operatorName == null || operatorName.equals("")) {
                                operatorNameView.setVisibility(INVISIBLE);
                                phoneSignalIcon.setVisibility(INVISIBLE);
                            } else {
                                operatorNameView.setText(operatorName);
                                operatorNameView.setVisibility(VISIBLE);
                                phoneSignalIcon.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };
        init(context);
    }

    /**
     * The two objects are only created here. They start in onAttachedToWindow.
     */
    private void init(Context context) {
        // store context
        this.context = context;

        // create listener
        signalListener = new SignalListener();
        phoneStateMonitor = new PhoneStateMonitor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        batteryLayout = (BatteryLayout) findViewById(R.id.battery_layout);
        chargeIcon = (ImageView) findViewById(R.id.battery_charge);

        // charging is forced true, so the battery bar is always made visible at inflate.
        charging = true;
        batteryLayout.setVisibility(charging ? VISIBLE : GONE);

        batteryValueView = (TextView) findViewById(R.id.battery_value);

        // The bar's interior edges come from scanning this drawable's pixels, so it must be a
        // bitmap.
        batteryLayout.setImageResource(R.drawable.battery);

        wifiIcon = (ImageView) findViewById(R.id.wifi_status);
        // The Wi-Fi view may be absent from the layout. It is made visible only if Wi-Fi is
        // connected at inflate time, and nothing in this class changes it afterwards.
        if (wifiIcon != null) {
            if (AppUtils.isWifiConnected(context)) {
                wifiIcon.setVisibility(VISIBLE);
            }
        }

        phoneSignalIcon = (ImageView) findViewById(R.id.phone_status);
        operatorNameView = (TextView) findViewById(R.id.operator_name);

        hasLayerSupport = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; // SDK 4.0 and above.
        // White is the default when unset.
        int textColor = PrefUtils.PreferenceUtils.getInt(context, "key_text_color", Color.WHITE);
        batteryValueView.setTextColor(textColor);
        operatorNameView.setTextColor(textColor);

        Typeface font = AppUtils.getTypeface(context);
        batteryValueView.setTypeface(font);
        operatorNameView.setTypeface(font);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is set before starting, so any callback raised while starting already has a
        // target.
        if (phoneStateMonitor != null) {
            phoneStateMonitor.setListener(this);
            phoneStateMonitor.start(context);
        }

        if (signalListener != null) {
            signalListener.setListener(this);
            signalListener.register(context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Exceptions from either step are printed rather than thrown, so detaching continues.
        try {
            if (signalListener != null) {
                signalListener.unregister(context);
            }

            if (phoneStateMonitor != null) {
                phoneStateMonitor.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBatteryLevel(int status, int level) {
        // obtainMessage(100, status, level) fills arg1 and arg2, which the handler reads as the
        // status and the percentage.
        handler.removeMessages(100);
        handler.obtainMessage(100, status, level).sendToTarget();
    }

    @Override
    public final void onSignalStrength(SignalStrength signal) {
        // Null signals are dropped here, so a message 101 sent from this method always carries a
        // SignalStrength.
        if (signal != null) {

            handler.removeMessages(101);
            handler.obtainMessage(101, signal).sendToTarget();
        }

    }
}
