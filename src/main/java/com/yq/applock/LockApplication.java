/*
 * Sets up the preference helper before anything reads it through getInstance, then starts the
 * service that watches the foreground app.
 */
package com.yq.applock;

import android.app.Application;
import android.content.Intent;

import com.yq.applock.service.LockService;
import com.yq.applock.utils.PreferenceHelper;

public class LockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        startService(new Intent(this, LockService.class));
    }
}
