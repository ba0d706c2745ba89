/*
 * Analytics modules send a named event with a float value.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;

public interface AdsModuloAnalytics {
    void enviarEvento(Activity activity, String nombre_evento, float valor_evento);
}
