// Stand-in for the Google Mobile Ads SDK's LoadAdError (the ad service is not rebuilt): the reason
// a load failed, as a plain message.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
