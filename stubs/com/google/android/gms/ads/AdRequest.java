// A stand-in for the ad service's request: ad services are not rebuilt here, and this request
// asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The real builder also takes keywords and other targeting before build; here only build
         * exists.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
