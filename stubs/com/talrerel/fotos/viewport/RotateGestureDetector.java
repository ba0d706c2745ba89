// Sustituto de RotateGestureDetector de la librería de detectores de gestos (android-gesture-detectors),
// que ningún repositorio sirve aquí. Escrito a partir de lo que usa Layer: giro con dos dedos.
package com.talrerel.fotos.viewport;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Implementación vacía: basta con anular los métodos que se necesiten.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private boolean enCurso = false;

    // ángulo (grados) de la línea entre los dos primeros dedos: el último aceptado y el actual
    private float anguloAnterior, anguloActual;
    private float focoX, focoY;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // al poner el segundo dedo (o uno más) se toma de nuevo el ángulo de partida
                if (enCurso) mListener.onRotateEnd(this);
                enCurso = false;
                if (event.getPointerCount() >= 2) {
                    anguloAnterior = anguloActual = angulo(event);
                    calcularFoco(event);
                    enCurso = mListener.onRotateBegin(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (enCurso && event.getPointerCount() >= 2) {
                    anguloActual = angulo(event);
                    calcularFoco(event);
                    // si el listener no acepta el evento, el giro se sigue midiendo desde el anterior
                    if (mListener.onRotate(this)) anguloAnterior = anguloActual;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (enCurso) mListener.onRotateEnd(this);
                enCurso = false;
                break;
        }
        return true;
    }

    private float angulo(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private void calcularFoco(MotionEvent e) {
        focoX = (e.getX(0) + e.getX(1)) / 2;
        focoY = (e.getY(0) + e.getY(1)) / 2;
    }

    /**
     * Grados girados desde el último evento aceptado, como anterior menos actual (Layer lo niega),
     * llevados a -180..180 para que cruzar el eje no dé un salto de una vuelta.
     */
    public float getRotationDegreesDelta() {
        float delta = anguloAnterior - anguloActual;
        while (delta > 180) delta -= 360;
        while (delta <= -180) delta += 360;
        return delta;
    }

    public float getFocusX() {
        return focoX;
    }

    public float getFocusY() {
        return focoY;
    }
}
