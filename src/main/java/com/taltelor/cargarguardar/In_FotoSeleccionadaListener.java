package com.taltelor.cargarguardar;

import android.graphics.Bitmap;

//Recibe la foto cargada (cámara o galería) o recortada; null si no se pudo cargar
public interface In_FotoSeleccionadaListener {
    void onFotoSeleccionada(Bitmap imagen);
}
