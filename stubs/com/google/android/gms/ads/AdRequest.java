// Sustituto de AdRequest de Google Mobile Ads: una petición vacía hecha con su Builder.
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
