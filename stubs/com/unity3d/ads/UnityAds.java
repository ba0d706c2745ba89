// Sustituto de UnityAds del SDK de Unity Ads (com.unity3d.ads), que no sirve ningún repositorio.
// Sólo lo que llama Modulo_Unity: la inicialización y las cargas acaban bien; show() avisa del inicio
// y del final completo del anuncio (no abre ninguna pantalla). Las respuestas llegan en el hilo principal.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static boolean inicializado = false;

    public static void initialize(Context context, String gameId, boolean testMode, final IUnityAdsInitializationListener listener) {
        enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                inicializado = true;
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        });
    }

    public static boolean isInitialized() {
        return inicializado;
    }

    public static String getVersion() {
        return "sustituto";
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, final String placementId, UnityAdsShowOptions options, final IUnityAdsShowListener listener) {
        enHiloPrincipal(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }
        });
    }

    static void enHiloPrincipal(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR, INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL
    }

    public enum UnityAdsShowError {
        INTERNAL_ERROR, INVALID_ARGUMENT, NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }
}
