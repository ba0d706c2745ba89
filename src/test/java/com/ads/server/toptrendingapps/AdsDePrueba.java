package com.ads.server.toptrendingapps;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Preparación común de las pruebas del paquete ads (sin red por el proxy local de surefire): CommonAds sin arrancar y Facebook iniciado
 * como en un móvil (su ContentProvider del manifest).
 */
class AdsDePrueba {

    static void preparar() {
        terminar();
        // Sin formulario de consentimiento: el Timer de 8 s de CommonAds.solicitarConsentimientoGDPR, si el
        // formulario no llega a responder, llamaría a recargarAnuncios en mitad de otra prueba
        AAAConfig.SOLICITAR_CONSENTIMIENTO = false;
        CommonAds.app_data = null;
        CommonAds.sp = null;
        CommonAds.ed = null;
        CommonAds.appOpenManager = null;
        Modulo_Admob.appOpenManager = null;
        Cargador.cl = null;
        ShadowLog.clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    // El estado de CommonAds es estático y dura de una prueba a otra: se deja sin arrancar
    static void terminar() {
        CommonAds.inicializado = false;
        CommonAds.pro_mode = false;
        CommonAds.bloquearPubliInicio();
        AAAConfig.ordenAnunciosInicio = new String[]{"AdMob", "Nuestra"};
        AAAConfig.SOLICITAR_CONSENTIMIENTO = true;
    }

    // Deja pasar ese tiempo en el hilo principal (diseño de las vistas, respuestas de los SDK, retrasos)
    static void esperar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    // Líneas del log de DebugMenu (etiqueta "CommonAds:") que contienen el texto
    static List<String> log(String texto) {
        List<String> lineas = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CommonAds:")) {
            if (l.msg.contains(texto)) {
                lineas.add(l.msg);
            }
        }
        return lineas;
    }

    // Veces que el sustituto de Firebase apuntó exactamente ese evento
    static int firebase(String evento) {
        int veces = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (l.msg.equals(evento)) {
                veces++;
            }
        }
        return veces;
    }

    // Clase de la siguiente activity abierta (null si ninguna)
    static String siguienteActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
