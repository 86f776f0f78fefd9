// Stand-in for Google Mobile Ads, which no registry serves: an ad request that asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The answer a stand-in ad view gives every request: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
