// Sustituto de AdLoadCallback de Google Mobile Ads, base de los avisos de carga de los anuncios
// a pantalla completa.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
