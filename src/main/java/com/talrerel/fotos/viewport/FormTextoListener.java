package com.talrerel.fotos.viewport;

// avisa de cuándo se muestra y se oculta el formulario de texto
public interface FormTextoListener {
    void onFormTextoMostrado();

    void onFormTextoOcultado();
}
