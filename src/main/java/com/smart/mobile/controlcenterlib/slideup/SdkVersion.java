/*
 * Holds the device API level in a mutable static field that MediaControl reads.
 */
package com.smart.mobile.controlcenterlib.slideup;

import android.os.Build;

public final class SdkVersion {
    public static int sdkVersion = Build.VERSION.SDK_INT;
}
