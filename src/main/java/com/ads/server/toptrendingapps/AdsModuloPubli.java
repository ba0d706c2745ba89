/*
 * Contract for an ad network module. Banners and natives go straight into a ViewGroup.
 * Interstitial, rewarded and startup ads are loaded first and shown later, and each show call
 * carries its cascade position.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface AdsModuloPubli {
    String getNombreRed();
    void mostrarBanner(Activity a, ViewGroup vg, String indice_tta, int indice_cascada);
    void mostrarNativo(Activity a, ViewGroup vg, int indice_cascada, String indice_tta);
    void cargarInterstitial(Activity a);
    void mostrarInterstitial(Activity a, String indice_tta, int indice_cascada);
    void cargarIncentivado(Activity a);
    boolean isIncentivadoReady(Activity a);
    void setIncentivadoListener(IncentivadoListener l);
    void mostrarIncentivado(Activity a, String indice_tta, int indice_cascada);
    /**
     * Cargador calls this on each AdsModuloPubli module while its loading screen is showing.
     */
    void cargarAnuncioCarga(MyApplication app);
    void mostrarAnuncioCarga(Context c, int indice_cascada);
    boolean isAnuncioCargaListo(Context c);
}
