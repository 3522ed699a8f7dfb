/*
 * Launches the splash activity under Robolectric, follows the intent it starts, brings that
 * activity up visible and prints its class name and the text of each shown TextView in its window.
 */
package com.yq.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yq.applock.module.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does, and prints the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The shadow returns the first intent the splash started, or null if it started none.
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        // The intent is passed along so the opened screen receives its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        System.out.println("Screen: " + screen.getLocalClassName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden text is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
