package com.taltelor.cargarguardar;

public class AAAConfigCargarGuardar {
    /**
     * Layout resource given by name as a string, not as an R reference.
     */
    public static final String RES_LAYOUT = "recortador";

    //El tamaño máximo de las imágenes recortadas
    public static final float MAX_TAM_IMAGEN_RECORTADOR = 5;

    //Si se establece un valor, la imagen máxima será el ancho de la pantalla de la aplicación multiplicada por este valor
    public static final float MAX_TAM_IMAGEN_WIDTH_PANTALLA = 1.5f;
}
