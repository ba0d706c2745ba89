package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * ********************************************************* Modulo_Analytics_Firebase ***************************************************
 * Módulo de analíticas que envía eventos mediante Firebase Analytics.
 * *****************************************************************************************************************
 */
public class Modulo_Analytics_Firebase implements AdsModulo, AdsModuloAnalytics {

    /**
     * -> Versión del módulo
     */
    private static String VERS_MODULO = "1.0.1";
    private static String FECHA_MODULO = "17/05/2024";
    /**
     * Fixed text shown in the debug menu, not read from the library, so it matches the dependency
     * only if kept in step by hand.
     */
    private static String VERSION_LIB_FIREBASE = "33.1.0";

    /**
     * Null until inicializarModulo runs; isModuloInicializado and enviarEvento both depend on it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Obtiene el nombre del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getNombreModulo() {
        return "Analytics Firebase";
    }

    /**
     * Obtiene la version del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getVersionModulo() {
        return Modulo_Analytics_Firebase.VERS_MODULO;
    }

    /**
     * Obtiene la fecha del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getFechaModulo() {
        return Modulo_Analytics_Firebase.FECHA_MODULO;
    }

    /**
     * Inicializa el modulo
     *
     * @param activity Actividad desde donde inicializamos
     */
    @Override
    public void inicializarModulo(Activity activity) {
    // Obtener la instancia de Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Reached only after getInstance returns; errors from it are not caught here and go to the
        // caller.
        DebugMenu.addLog("Ads:Firebase", "Inicializado!");
    }

    /**
     * Metodo para poner una opción más al menu de anuncios. Utiliza DebugMenu.addItemBotonSubmenuDebug
     *
     * @param activity         Actividad en la que estamos
     * @param contenedorBotons Contenedor de los botones
     * @param color            Color del texto del menú debug
     */
    @Override
    public void onClickMenuDebug(final Activity activity, FrameLayout contenedorBotons, int color) {
        DebugMenu.addItemBotonSubmenuDebug(contenedorBotons, "Enviar evento de prueba", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //** Enviar un evento test por un valor de 1
                enviarEvento(activity, "evento_de_prueba", 1);

                // Mensaje Toast
                Toast.makeText(activity, "Evento enviado!", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Comprueba si se ha inicializado el módulo
     *
     * @return devuelve un booleano con el estado del modulo
     */
    @Override
    public boolean isModuloInicializado() {

        // True once getInstance has run, even if no event has been sent yet.
        if (mFirebaseAnalytics != null) return true;
        else return false;
    }

    /**
     * Envia el evento preparado (si hubiera)
     *
     * @param activity      Actividad desde donde enviamos el evento
     * @param nombre_evento Nombre del evento (sin caracteres especiales)
     * @param valor_evento  Valor del evento
     */
    @Override
    public void enviarEvento(Activity activity, String nombre_evento, float valor_evento) {
        try {

            // Events sent before initialization are dropped without a log line.
            if (mFirebaseAnalytics == null) return;
            Bundle bundle = new Bundle();
            // The float value is widened to double and stored under the standard VALUE parameter.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, valor_evento);

            mFirebaseAnalytics.logEvent(nombre_evento, bundle);
            DebugMenu.addLog("Ads:Firebase", "Enviando evento > " + nombre_evento + " (" + valor_evento + ") ");

        } catch (Exception e) {
            DebugMenu.addLog("Ads:Firebase", "Error enviando evento >" + e.toString(), true);
        }
    }

    /**
     * Metodo para devolver una lista de librerias externas utilizadas en el módulo (si hubiera)
     *
     * @return Devuelve un array de tipo DebugMenu.LibreriaExterna
     */
    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {

        ArrayList<DebugMenu.LibreriaExterna> librerias = new ArrayList<>();
        // Aquí puedes añadir todos los elementos que quieres que se vean en el menu de logs
        librerias.add(new DebugMenu.LibreriaExterna("Firebase", VERSION_LIB_FIREBASE));

        return librerias.toArray(new DebugMenu.LibreriaExterna[0]);
    }

    /**
     * Comprobaciones que se desprenden una vez se configura el módulo
     *
     * @return Devuelve una lista de comprobaciones
     */
    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        // No checks are defined, and null is returned rather than an empty list.
        return null;
    }
}
