/*
 * Forwards signal-strength updates from the telephony service to one replaceable callback.
 * register and unregister start and stop the updates through a single PhoneStateListener, and each
 * update reads the callback field when it arrives.
 */
package com.smart.mobile.lin.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Hands the phone's signal-strength changes to its listener while registered.
 */
public class SignalListener {

    public interface Listener {
        void onSignalStrength(SignalStrength signalStrength);
    }

    private Listener listener;

    /**
     * One instance for the object's life, so the LISTEN_NONE call in unregister names the same
     * listener that register added.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // An update that arrives before setListener, or after null was set, is dropped.
            if (listener != null) {
                listener.onSignalStrength(signalStrength);
            }
        }
    };

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void register(Context context) {
        telephony(context).listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public final void unregister(Context context) {
        telephony(context).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
