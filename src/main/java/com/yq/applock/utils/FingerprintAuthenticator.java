/*
 * Relays the framework's four authentication callbacks, success, unmatched read, error and help,
 * one to one to a FingerprintCallback. Each authenticate call makes a new CancellationSignal that
 * cancel then acts on, so cancel needs an authenticate call first, as the field is null until
 * then.
 */
package com.yq.applock.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/** Starts a fingerprint authentication and forwards its results to the callback. */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    private FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(Context context) {
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    /** Results come through the main looper, after the caller has set the callback. */
    public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        // Flags 0 and a null handler; the fresh signal means an earlier cancel can't stop this
        // session.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancel() {
        cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that didn't match; unlike an error, the session keeps listening.
        callback.onFailed();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        callback.onError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        callback.onHelp(helpString);
    }
}
