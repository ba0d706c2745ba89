package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

/**
 * Pantalla de carga de anuncios al iniciar la app (la abre CommonAds.inicializar). Muestra el layout
 * AAAConfig.layoutCargando mientras las redes preparan su anuncio de inicio, como mucho
 * AAAConfig.TIEMPO_CARGA segundos o hasta que el de la primera red está listo. Después desbloquea la
 * publi de inicio, muestra el anuncio de carga y se cierra.
 */
public class Cargador extends Activity {

    // Lo pone CommonAds.setCargadorListener; recibe esta pantalla ya con su layout
    static CargandoListener cl;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long inicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int layout = getResources().getIdentifier(AAAConfig.layoutCargando, "layout", getPackageName());
        if (layout == 0) {
            layout = R.layout.cargando_vacio;
        }
        setContentView(layout);

        // Las redes preparan su anuncio de inicio mientras se ve la pantalla de carga
        for (int i = 0; i < CommonAds.modulos.size(); i++) {
            if (CommonAds.modulos.get(i) instanceof AdsModuloPubli) {
                ((AdsModuloPubli) CommonAds.modulos.get(i)).cargarAnuncioCarga(CommonAds.myApplication);
            }
        }

        if (cl != null) {
            cl.onPantallaCargaMostrada(this);
        }
        DebugMenu.addLog("Ads:Cargador", "Pantalla de carga mostrada");

        inicio = SystemClock.uptimeMillis();
        handler.post(comprobarCarga);
    }

    private final Runnable comprobarCarga = new Runnable() {
        @Override
        public void run() {
            boolean tiempoAgotado = SystemClock.uptimeMillis() - inicio >= AAAConfig.TIEMPO_CARGA * 1000L;
            if (CommonAds.primerAnuncioDeCargaListo() || tiempoAgotado) {
                DebugMenu.addLog("Ads:Cargador", tiempoAgotado ? "Tiempo de carga agotado" : "Anuncio de inicio listo");
                CommonAds.desbloquearPubliInicio();
                CommonAds.mostrarSiguienteAnuncioDeCarga(Cargador.this, 0);
                finish();
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };
}
