// Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest): it carries nothing and fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
