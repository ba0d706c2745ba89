package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Muestra el anuncio de inicio cuando la app vuelve a primer plano: cuenta las activities arrancadas y,
 * cuando la primera vuelve a arrancar, pide la cascada de anuncios de carga. Los bloqueos (modo pro,
 * publi de inicio bloqueada mientras se elige una imagen...) los mira CommonAds.
 * Se crea dos veces (CommonAds y Modulo_Admob): sólo se registra una vez en cada Application, para que
 * no salgan dos anuncios.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private static Application registradoEn;
    private static int activitiesArrancadas = 0;
    // Un giro de pantalla para y vuelve a arrancar la activity sin que la app salga de primer plano
    private static boolean cambioDeConfiguracion = false;

    public AppOpenManager(MyApplication application) {
        if (application != null && application != registradoEn) {
            registradoEn = application;
            activitiesArrancadas = 0;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activitiesArrancadas++;
        if (activitiesArrancadas == 1 && !cambioDeConfiguracion) {
            DebugMenu.addLog("Ads:AppOpenManager", "App en primer plano");
            CommonAds.mostrarSiguienteAnuncioDeCarga(activity, 0);
        }
        cambioDeConfiguracion = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        cambioDeConfiguracion = activity.isChangingConfigurations();
        if (activitiesArrancadas > 0) {
            activitiesArrancadas--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
