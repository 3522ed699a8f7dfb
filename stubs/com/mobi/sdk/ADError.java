/*
 * Stand-in for the ad network SDK's error (the SDK is not rebuilt here).
 */
package com.mobi.sdk;

public class ADError {

    private final String message;

    public ADError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
