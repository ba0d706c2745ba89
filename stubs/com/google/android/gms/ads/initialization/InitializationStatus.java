// Sustituto de InitializationStatus de Google Mobile Ads; Modulo_Admob sólo usa su toString().
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus{sustituto: listo}";
    }
}
