/*
 * Stand-in for the ad network SDK's listener (the SDK is not rebuilt here).
 */
package com.mobi.sdk;

import java.util.List;

public interface ADListener {

    void onLoaded(List<AD> ads, String placementId);

    void onError(ADError error, String placementId);

    void onClick(AD ad, String placementId);

    void onShowed(AD ad, String placementId);
}
