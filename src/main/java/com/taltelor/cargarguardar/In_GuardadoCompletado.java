package com.taltelor.cargarguardar;

//Avisa de que la imagen se ha guardado, con la ruta del archivo
public interface In_GuardadoCompletado {
    void guardadoCompletado(String ruta);
}
