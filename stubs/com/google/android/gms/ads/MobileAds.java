// Sustituto de MobileAds de Google Mobile Ads (play-services-ads), que no sirve ningún repositorio.
// Sólo lo que llama Modulo_Admob: la inicialización acaba bien y avisa después, en el hilo principal.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus());
                }
            }
        });
    }

    // Las respuestas del SDK llegan más tarde en el hilo principal, como las de los anuncios
    static void enHiloPrincipal(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
