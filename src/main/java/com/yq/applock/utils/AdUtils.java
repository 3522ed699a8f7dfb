/*
 * Reads the ad switch from the default preferences; false until set.
 */
package com.yq.applock.utils;

public class AdUtils {

    public static boolean isAdDisabled() {
        return PreferenceHelper.getInstance().getBoolean("ad_disabled");
    }
}
