/*
 * Creates one log entry with a prefix, a message, a display color and an error flag, stamped with
 * the device's local time of creation as text.
 */
package com.ads.server.toptrendingapps;

import java.util.Calendar;
import java.util.Date;

/**
 * CommonLog
 * <p>
 * Clase auxiliar para transformar los mensajes log en objetos hacia el menu de logs
 */
public class CommonLog {

    public String mensaje;
    public String fecha;
    public int color;
    public boolean isError;
    public String prefijo;

    public CommonLog(String prefijo, String mensaje, int color, boolean isError) {
        this.mensaje = mensaje;
        this.prefijo = prefijo;
        this.isError = isError;
        this.color = color;

        Calendar calendario = Calendar.getInstance();
        Date date = new Date();
        calendario.setTime(date);
        String fechaHora = "", sCalendario = "";

        // The time reads H:MM:SS. The hour is not padded, but minute and second are padded to two
        // digits, so 9h 5m 7s gives "9:05:07" and 14:30:00 gives "14:30:00".
        int valor = calendario.get(Calendar.HOUR_OF_DAY);
        fechaHora += valor + ":";

        valor = calendario.get(Calendar.MINUTE);
        sCalendario = "" + valor;
        sCalendario = (valor < 10 ? "0" + sCalendario : sCalendario);
        fechaHora += sCalendario + ":";

        valor = calendario.get(Calendar.SECOND);
        sCalendario = "" + valor;
        sCalendario = (valor < 10 ? "0" + sCalendario : sCalendario);
        fechaHora += sCalendario;
        this.fecha = fechaHora;
    }
}
