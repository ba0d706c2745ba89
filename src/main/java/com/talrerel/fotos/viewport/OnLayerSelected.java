package com.talrerel.fotos.viewport;

// avisa del layer seleccionado con doble toque
public interface OnLayerSelected {
    void onLayerSelected(Layer layer);
}
