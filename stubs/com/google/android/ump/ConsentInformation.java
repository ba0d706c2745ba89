// Sustituto de ConsentInformation del SDK de consentimiento de Google (UMP). Estado: 0 desconocido,
// 1 no hace falta, 2 hace falta, 3 obtenido. Pedir la información la deja en 1.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private int estado = 0;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener ok,
                                         OnConsentInfoUpdateFailureListener error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                estado = 1;
                ok.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return estado;
    }

    public void reset() {
        estado = 0;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
