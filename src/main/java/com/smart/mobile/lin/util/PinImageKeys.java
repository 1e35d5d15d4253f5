package com.smart.mobile.lin.util;

/**
 * Preference keys of the photo on each keypad key, indexed by digit.
 */
public final class PinImageKeys {

    /**
     * Index i is the key for digit i; keep ten entries in digit order.
     */
    public static final String[] KEYS = {
            "key_pin_image_0", "key_pin_image_1", "key_pin_image_2", "key_pin_image_3",
            "key_pin_image_4", "key_pin_image_5", "key_pin_image_6", "key_pin_image_7",
            "key_pin_image_8", "key_pin_image_9"
    };
}
