/*
 * Cargador calls this once its loading screen has its layout.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;

public interface CargandoListener {
    void onPantallaCargaMostrada(Activity activity);
}
