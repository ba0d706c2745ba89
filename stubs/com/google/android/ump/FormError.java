// Sustituto de FormError del SDK de consentimiento de Google (UMP): un código y un mensaje.
package com.google.android.ump;

public class FormError {
    private final int codigo;
    private final String mensaje;

    public FormError(int codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;
    }

    public int getErrorCode() {
        return codigo;
    }

    public String getMessage() {
        return mensaje;
    }
}
