package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

/**
 * ********************************************************* Modulo_Analytics_Facebook ***************************************************
 * Módulo de analíticas que envía eventos mediante el SDK de Facebook.
 * *****************************************************************************************************************
 */
public class Modulo_Analytics_Facebook implements AdsModulo, AdsModuloAnalytics {

    /**
     * -> Versión del módulo
     */
    private static String VERS_MODULO = "1.0";
    private static String FECHA_MODULO = "26/02/2024";
    private static String NOMBRE_MODULO = "Analytics Facebook";

    /**
     * Obtiene el nombre del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getNombreModulo() {
        return Modulo_Analytics_Facebook.NOMBRE_MODULO;
    }

    /**
     * Obtiene la version del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getVersionModulo() {
        return Modulo_Analytics_Facebook.VERS_MODULO;
    }

    /**
     * Obtiene la fecha del modulo
     *
     * @return Devuelve un String
     */
    @Override
    public String getFechaModulo() {
        return Modulo_Analytics_Facebook.FECHA_MODULO;
    }

    /**
     * Comprobaciones que se desprenden una vez se configura el módulo
     *
     * @return Devuelve una lista de comprobaciones
     */
    @Override
    public ArrayList<DebugTester> getComprobacionesConfiguradas() {
        ArrayList<DebugTester> comprobaciones = new ArrayList<>();

        // The facebook_id string resource must be 15 or 16 characters long with no spaces;
        // otherwise a check that prints a red message is added for the debug menu.
        if (FacebookSdk.getApplicationContext().getString(R.string.facebook_id).length() < 15 || FacebookSdk.getApplicationContext().getString(R.string.facebook_id).length() > 16 || FacebookSdk.getApplicationContext().getString(R.string.facebook_id).contains(" ")) {
            //Error de Facebook ID
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity activity, TextView salida) {
                    salida.setText("[" + NOMBRE_MODULO + "] ");
                    salida.append("Facebook ID Incorrecto");
                    salida.setTextColor(Color.RED);
                }
            });
        }

        // The client token resource must be exactly 32 characters with no spaces.
        if (FacebookSdk.getApplicationContext().getString(R.string.facebook_client_token).length() != 32 || FacebookSdk.getApplicationContext().getString(R.string.facebook_client_token).contains(" ")) {
            //Error de Client Token
            comprobaciones.add(new DebugTester() {
                @Override
                public void iniciarComprobacion(Activity activity, TextView salida) {
                    salida.setText("[" + NOMBRE_MODULO + "] ");
                    salida.append("Facebook CLIENT TOKEN Incorrecto");
                    salida.setTextColor(Color.RED);
                }
            });
        }

        // Empty when both values pass.
        return comprobaciones;
    }

    /**
     * Inicializa el modulo
     *
     * @param activity Actividad desde donde inicializamos
     */
    @Override
    public void inicializarModulo(Activity activity) {
        try {
            // Auto init is switched on before the full initialization call. Any failure is only
            // logged and never reaches the caller.
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
            FacebookSdk.setIsDebugEnabled(true); // -> Activar mensajes DEBUG en el sdk de Facebook

            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            DebugMenu.addLog("Ads:FacebookSDK", "Inicializado!");

        } catch (Exception e) {
            DebugMenu.addLog("Ads:FacebookSDK", "Error inicializando > " + e.toString());
        }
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
        // Adds one button to this module's debug submenu; color is not used here.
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

        // Reports the SDK's own state, so it is true if the SDK was started anywhere in the app,
        // not only by this module.
        if (FacebookSdk.isInitialized()) return true;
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
            // A new logger is built from the given activity for every event, so a null activity
            // ends in the catch.
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent(nombre_evento);
            DebugMenu.addLog("Ads:FacebookSDK", "Enviando evento > " + nombre_evento + " (" + valor_evento + ") ");
        } catch (Exception e) {
            DebugMenu.addLog("Ads:FacebookSDK", "Error enviando evento >" + e.toString(), true);
        }
    }

    @Override
    public DebugMenu.LibreriaExterna[] getLibreriasExternas() {
        ArrayList<DebugMenu.LibreriaExterna> librerias = new ArrayList<>();

        // The version is read from the SDK at run time.
        librerias.add(new DebugMenu.LibreriaExterna("Facebook SDK", FacebookSdk.getSdkVersion()));

        return librerias.toArray(new DebugMenu.LibreriaExterna[0]);
    }
}
