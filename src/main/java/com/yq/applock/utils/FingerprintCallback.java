/*
 * What a fingerprint session reports back to the screen using it.
 */
package com.yq.applock.utils;

public interface FingerprintCallback {

    void onSuccess();

    void onFailed();

    void onError(CharSequence errString);

    void onHelp(CharSequence helpString);
}
