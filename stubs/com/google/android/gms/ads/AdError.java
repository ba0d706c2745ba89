// Sustituto de AdError de Google Mobile Ads: un código y un mensaje.
package com.google.android.gms.ads;

public class AdError {
    private final int codigo;
    private final String mensaje;

    public AdError(int codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;
    }

    public int getCode() {
        return codigo;
    }

    public String getMessage() {
        return mensaje;
    }

    @Override
    public String toString() {
        return "AdError{" + codigo + ": " + mensaje + "}";
    }
}
