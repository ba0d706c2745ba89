// Sustituto de BillingResult de Google Play Billing (ver BillingClient): código de respuesta y mensaje.
package com.android.billingclient.api;

public class BillingResult {
    private final int codigo;
    private final String mensaje;

    BillingResult(int codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;
    }

    public int getResponseCode() {
        return codigo;
    }

    public String getDebugMessage() {
        return mensaje;
    }
}
