// Sustituto de NativeAdOptions de Google Mobile Ads: opciones vacías hechas con su Builder.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
