/*
 * Stand-in for the analytics SDK's entry class, kept under its name (the SDK is not rebuilt
 * here): it logs each call under the tag "Analytics".
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

public class b {

    public static void a(Context context, String event) {
        Log.i("Analytics", "event " + event + " from " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.i("Analytics", "resume " + context.getClass().getSimpleName());
    }

    public static void a(Context context) {
        Log.i("Analytics", "pause " + context.getClass().getSimpleName());
    }
}
