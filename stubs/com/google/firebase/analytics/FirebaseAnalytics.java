// Sustituto de FirebaseAnalytics (com.google.firebase:firebase-analytics), que no sirve ningún
// repositorio. Sólo lo que llama Modulo_Analytics_Firebase: cada evento se apunta en el log
// (etiqueta "FirebaseAnalytics") con su nombre y su valor, y no se envía a ninguna parte.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instancia;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instancia == null) {
            instancia = new FirebaseAnalytics();
        }
        return instancia;
    }

    public void logEvent(String nombre, Bundle parametros) {
        Object valor = parametros != null ? parametros.get(Param.VALUE) : null;
        Log.i("FirebaseAnalytics", "logEvent " + nombre + " " + Param.VALUE + "=" + valor);
    }

    public static class Param {
        public static final String VALUE = "value";
    }
}
