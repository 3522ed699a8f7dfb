/*
 * Stand-in for the ad network SDK's loader (the SDK is not rebuilt here). With no ad network a
 * load answers onError, unless a test has handed it ads with serve(); destroy() stops answers.
 */
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class ADNatived {

    private static List<AD> servedAds;

    private final String placementId;
    private final int count;
    private ADListener listener;
    private boolean destroyed;

    public ADNatived(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    /** Later loads deliver these ads; null makes them fail. */
    public static void serve(List<AD> ads) {
        servedAds = ads;
    }

    public void loadAd(ADListener adListener) {
        listener = adListener;
        final List<AD> ads = servedAds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (ads == null) {
                    listener.onError(new ADError("no ad network"), placementId);
                } else {
                    listener.onLoaded(ads.subList(0, Math.min(count, ads.size())), placementId);
                }
            }
        });
    }

    public void registerViewForInteraction(final AD ad, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ad, placementId);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
