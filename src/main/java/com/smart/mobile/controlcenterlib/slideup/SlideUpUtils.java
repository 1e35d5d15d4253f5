/*
 * Empty final class with no members, so it has no behavior.
 */
package com.smart.mobile.controlcenterlib.slideup;

public final class SlideUpUtils {
}
