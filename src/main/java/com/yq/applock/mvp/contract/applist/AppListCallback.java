/*
 * Takes the app list a presenter has built, once per load.
 */
package com.yq.applock.mvp.contract.applist;

import com.yq.applock.bean.CommLockInfo;

import java.util.List;

public interface AppListCallback {

    void onAppsLoaded(List<CommLockInfo> data);
}
