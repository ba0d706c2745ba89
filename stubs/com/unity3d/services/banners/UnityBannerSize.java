// Sustituto de UnityBannerSize del SDK de Unity Ads: ancho y alto en dp.
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int ancho;
    final int alto;

    public UnityBannerSize(int ancho, int alto) {
        this.ancho = ancho;
        this.alto = alto;
    }
}
