// Sustituto de AdSize de Google Mobile Ads: el banner adaptativo ocupa el ancho pedido y 50 dp de alto.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int anchoDp;
    final int altoDp;

    AdSize(int anchoDp, int altoDp) {
        this.anchoDp = anchoDp;
        this.altoDp = altoDp;
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int anchoDp) {
        return new AdSize(anchoDp, 50);
    }
}
