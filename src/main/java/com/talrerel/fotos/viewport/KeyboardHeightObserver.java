package com.talrerel.fotos.viewport;

// recibe los cambios del teclado: su altura, la altura que queda visible encima de él y la orientación
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int keyboardHeight, int alturaVisible, int orientacion);
}
