// Sustituto de NativeAdView de Google Mobile Ads: el contenedor del nativo. Al recibir el anuncio le pone
// encima la marca "Ad".
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAd(NativeAd nativeAd) {
        TextView marca = new TextView(getContext());
        marca.setText("Ad");
        marca.setTextColor(Color.BLACK);
        marca.setBackgroundColor(Color.rgb(255, 213, 79));
        addView(marca, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
