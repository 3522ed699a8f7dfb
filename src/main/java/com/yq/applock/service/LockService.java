/*
 * Polls usage events about once a second on a main-thread handler and starts the lock screen in a
 * new task when a locked app newly reaches the front. Two fields carry state between polls: the
 * last package seen in front and the package the unlock broadcast last named. onCreate starts the
 * receiver and polling, onDestroy stops them.
 */
package com.yq.applock.service;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.yq.applock.module.lock.GestureUnlockActivity;
import com.yq.applock.utils.PreferenceHelper;

/**
 * Shows the lock screen over locked apps coming to the front; the app just unlocked stays open
 * until the user moves to another app.
 */
public class LockService extends Service {

    private final Handler handler = new Handler();
    /**
     * A poll that finds the same package does nothing, so a locked app isn't locked again every
     * second.
     */
    private String foregroundApp;
    private String lastUnlockedApp;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            // Rescheduled after each check, so checks run about 1 s apart plus the time each
            // takes.
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastUnlockedApp = intent.getStringExtra("LOCK_SERVICE_LASTAPP");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(unlockReceiver, new IntentFilter("UNLOCK_ACTION"));
        handler.post(pollTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    private void checkForeground() {
        // The last app moved to the front in the last 10 s.
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) getSystemService(USAGE_STATS_SERVICE)).queryEvents(now - 10000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        // Starting from the last known app, a window without foreground events counts as no
        // change.
        String top = foregroundApp;
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Events come oldest first, so the last match wins; e.g. A then B within the
                // window gives B.
                top = event.getPackageName();
            }
        }
        if (top == null || top.equals(foregroundApp)) {
            return;
        }
        foregroundApp = top;
        // Reaching this app, as the lock screen itself does, or the app just unlocked updates
        // foregroundApp but keeps the unlock.
        if (top.equals(getPackageName()) || top.equals(lastUnlockedApp)) {
            return;
        }
        // The user left the app last unlocked: it locks again; an open lock screen closes.
        lastUnlockedApp = null;
        sendBroadcast(new Intent("finish_unlock_this_app").setPackage(getPackageName()));
        // The locked set is read again each time, so a toggle counts from the next change of app.
        if (PreferenceHelper.getInstance().getLockedApps().contains(top)) {
            Intent lock = new Intent(this, GestureUnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lock.putExtra("lock_package_name", top).putExtra("lock_from", "lock_from_finish"));
        }
    }
}
