/*
 * Builds the list on the calling thread and hands it to the callback before loadAppInfo returns.
 * The locked set is read once at the start, so each row's lock state is the saved one at load
 * time.
 */
package com.yq.applock.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.yq.applock.bean.CommLockInfo;
import com.yq.applock.mvp.contract.applist.AppListCallback;
import com.yq.applock.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Loads the installed apps that have a launcher entry, this app left out, with their lock state. */
public class AppListPresenter {

    private final AppListCallback callback;

    public AppListPresenter(AppListCallback callback, Context context) {
        this.callback = callback;
    }

    public void loadAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        Set<String> locked = PreferenceHelper.getInstance().getLockedApps();
        Set<String> seen = new HashSet<>();
        // Seeded with this app's own package, so it never makes the list.
        seen.add(context.getPackageName());
        // An ArrayList, as the fragments put it in a Bundle.
        ArrayList<CommLockInfo> apps = new ArrayList<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            // An app with several launcher activities resolves once per activity; add returns
            // false after the first, so each package appears once, in the package manager's order.
            if (seen.add(info.packageName)) {
                apps.add(new CommLockInfo(info.packageName, info.loadLabel(pm).toString(),
                        (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0, locked.contains(info.packageName)));
            }
        }
        callback.onAppsLoaded(apps);
    }
}
