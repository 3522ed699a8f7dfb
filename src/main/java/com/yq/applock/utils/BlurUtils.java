/*
 * Helpers for a blurred view background: a drawable is drawn into a bitmap the view's size, shrunk
 * and box-averaged by blur, then set as the view's background; goHome opens the home screen.
 */
package com.yq.applock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BlurUtils {

    public static Bitmap drawableToBitmap(Drawable drawable, View view) {
        // A view not laid out yet has size 0, which createBitmap refuses; the max gives a 1x1
        // bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy scaled to an eighth, each pixel averaged with its neighbours up to 2 away. */
    public static Bitmap blur(Bitmap source) {
        // E.g. a 1080x1920 source gives 135x240; a side under 8 pixels becomes 1.
        int w = Math.max(1, source.getWidth() / 8);
        int h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int i = 0; i < in.length; i++) {
            // sum[0..3] hold the four 8-bit channels, blue at shift 0 up to alpha at 24; sum[4]
            // counts the pixels in the window.
            int[] sum = new int[5];
            // The window is clamped at the edges: a corner pixel averages 3x3 = 9 pixels, an inner
            // one 5x5 = 25.
            for (int y = Math.max(0, i / w - 2); y <= Math.min(h - 1, i / w + 2); y++) {
                for (int x = Math.max(0, i % w - 2); x <= Math.min(w - 1, i % w + 2); x++, sum[4]++) {
                    for (int c = 0; c < 4; c++) {
                        sum[c] += in[y * w + x] >>> (c * 8) & 0xff;
                    }
                }
            }
            for (int c = 0; c < 4; c++) {
                // Each average stays within 0..255, so the shifted channels never overlap in the
                // packed int.
                out[i] |= sum[c] / sum[4] << (c * 8);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public static void applyBackground(Context context, Bitmap bitmap, View view) {
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }

    public static void goHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
