/*
 * Chooses the first screen and finishes itself so it leaves no entry behind on back. With a saved
 * pattern the lock screen opens for this app's own package, tagged as from the main activity;
 * without one the main screen opens directly.
 */
package com.yq.applock.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yq.applock.module.lock.GestureUnlockActivity;
import com.yq.applock.module.main.MainActivity;
import com.yq.applock.utils.PatternVerifier;

/** The launcher's entry: the lock screen once a pattern is saved, else the main screen. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (new PatternVerifier(this).hasPattern()) {
            intent = new Intent(this, GestureUnlockActivity.class).putExtra("lock_package_name", getPackageName())
                    .putExtra("lock_from", "lock_from_lock_main_activity");
        }
        startActivity(intent);
        finish();
    }
}
