// Sustituto de LoadAdError de Google Mobile Ads (el error de una carga).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int codigo, String mensaje) {
        super(codigo, mensaje);
    }
}
