// Sustituto de NativeAd de Google Mobile Ads: un anuncio nativo de prueba con textos fijos, un color liso
// como imagen principal y otro como icono.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {

    public String getHeadline() {
        return "Ad: anuncio de prueba";
    }

    public String getAdvertiser() {
        return null;
    }

    public String getBody() {
        return "Anuncio nativo del sustituto de AdMob";
    }

    public String getStore() {
        return "Google Play";
    }

    public String getCallToAction() {
        return "Instalar";
    }

    public MediaContent getMediaContent() {
        return new MediaContent(Color.rgb(144, 202, 249));
    }

    public Image getIcon() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(255, 213, 79));
            }
        };
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
