/*
 * Contract every library module fulfils: it reports its name, version and date, starts up from an
 * Activity, fills its debug submenu, and lists its checks and external libraries.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

public interface AdsModulo {
    String getNombreModulo();
    String getVersionModulo();
    String getFechaModulo();
    void inicializarModulo(Activity a);
    void onClickMenuDebug(Activity a, FrameLayout submenu, int color);
    boolean isModuloInicializado();
    ArrayList<DebugTester> getComprobacionesConfiguradas();
    DebugMenu.LibreriaExterna[] getLibreriasExternas();
}
