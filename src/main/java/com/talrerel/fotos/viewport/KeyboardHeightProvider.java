package com.talrerel.fotos.viewport;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

// Mide el teclado del móvil: cada vez que cambia la zona visible de la ventana avisa al observer
// de la altura del teclado y de la altura que queda visible encima de él, contadas desde arriba
// del contenido del Activity, para que el formulario de texto acabe justo encima del teclado.

public class KeyboardHeightProvider {

    private Activity actividad;
    private KeyboardHeightObserver observer;
    private View contenido;
    private boolean iniciado = false;

    // últimos valores avisados, para avisar sólo de los cambios
    private int ultimaAlturaTeclado = Integer.MIN_VALUE;
    private int ultimaAlturaVisible = Integer.MIN_VALUE;

    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            medir();
        }
    };

    public KeyboardHeightProvider(Activity actividad) {
        this.actividad = actividad;
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    public void start() {
        if (iniciado) return;
        iniciado = true;
        contenido = actividad.findViewById(android.R.id.content);
        contenido.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * El teclado se cierra con el formulario: se olvidan los últimos valores, de modo que el
     * siguiente layout se avisa entero aunque repita los de antes. La medición sigue activa para la
     * próxima vez que se abra.
     */
    public void dismiss() {
        ultimaAlturaTeclado = Integer.MIN_VALUE;
        ultimaAlturaVisible = Integer.MIN_VALUE;
    }

    private void medir() {
        if (contenido.getHeight() == 0) return;

        Rect visible = new Rect();
        contenido.getWindowVisibleDisplayFrame(visible);
        int[] posicion = new int[2];
        contenido.getLocationOnScreen(posicion);

        // lo que se ve desde arriba del contenido hasta el borde superior del teclado; el resto del
        // contenido queda tapado por el teclado
        int alturaVisible = visible.bottom - posicion[1];
        int alturaTeclado = contenido.getHeight() - alturaVisible;
        avisar(alturaTeclado, alturaVisible);
    }

    private void avisar(int alturaTeclado, int alturaVisible) {
        if (alturaTeclado == ultimaAlturaTeclado && alturaVisible == ultimaAlturaVisible) return;
        ultimaAlturaTeclado = alturaTeclado;
        ultimaAlturaVisible = alturaVisible;
        if (observer != null) observer.onKeyboardHeightChanged(alturaTeclado, alturaVisible,
                actividad.getResources().getConfiguration().orientation);
    }
}
