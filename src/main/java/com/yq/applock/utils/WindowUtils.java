/*
 * Adds one window flag to the given activity; nothing else about the window changes.
 */
package com.yq.applock.utils;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {

    /** Lets the screen's content run under a translucent status bar. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
