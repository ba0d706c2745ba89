package com.talrerel.fotos.viewport;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

class MoveGestureDetector extends BaseGestureDetector {
    /**
     * Escucha los gestos de movimiento (de arrastre).
     * Para usar esto:
     * <ul>
     * <li>Crear un MoveGestureDetector con {@link SimpleOnMoveGestureListener}. </li>
     * <li> incluir una llamada a {@link #onTouchEvent(MotionEvent)} en el onTouchEvent
     * del Activity o de la View. </li>
     * </ul>
     */
    public interface OnMoveGestureListener {
        /**
         * Responde al evento de movimiento en el detector.
         *
         * @param detector La clase del gestor responsable del evento.
         * @return Indica si el evento debería contarse como un evento de movimiento,
         * use el evento de movimiento anterior como prevEvent. Si se devuelve
         * "falso", se ignora el prevEvent en el siguiente evento.
         */
        boolean onMove(MoveGestureDetector detector);

        /**
         * Responde al inicio de un movimiento.
         *
         * @param detector La clase del gestor responsable del evento.
         * @return Indica si se debe continuar analizando el evento de gestos
         * de movimiento.
         */
        boolean onMoveBegin(MoveGestureDetector detector);

        /**
         * Notifica a un listener que finalizó un gesto de arrastre. El gesto finaliza
         * con eventos MotionEvent final (ACTION_CANCEL o ACTION_UP)
         *
         * @param detector La clase del gestor responsable del evento.
         */
        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * Una implementación simple de OnMoveGestureListener que no requiere
     * implementar todos los métodos.
     * <p/>
     * Puede extenderse y anular sólo aquellos métodos que se necesiten.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        Layer layer;

        public SimpleOnMoveGestureListener(Layer layer) {
            this.layer = layer;
        }

        public boolean onMove(MoveGestureDetector detector) {
            Log.d("aaa", "aaa: SimpleOnMoveGestureListener.onMove()");

            return true;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            Log.d("aaa", "aaa: SimpleOnMoveGestureListener.onMoveBegin()");

            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
            Log.d("aaa", "aaa: SimpleOnMoveGestureListener.onMoveEnd()");
            // Invalidation is skipped when the layer has no viewport.
            if(layer.vp_parent!=null){
                layer.vp_parent.invalidate();
            }
        }
    }

    // foco interno y su delta (cómo se están moviendo los dedos)
    private PointF mCurrFocusInternal;
    public PointF mPrevFocusInternal;
    private PointF mFocusExternal = new PointF();
    private PointF mFocusDeltaExternal = new PointF();
    private static final PointF FOCUS_DELTA_ZERO = new PointF();

    private final OnMoveGestureListener mListener;

    Layer layer;

    /**
     * layer must not be null and must have its parent set, since ACTION_DOWN, ACTION_UP and
     * ACTION_CANCEL dereference layer.parent.
     */
    public MoveGestureDetector(Context context, OnMoveGestureListener listener,Layer layer) {
        super(context);
        mListener = listener;
        this.layer=layer;
    }

    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        // ACTION_DOWN and ACTION_MOVE carry no pointer index bits, so getAction matches them here;
        // secondary-finger downs do not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetState(); // En caso de que haya quedado un estado anterior

                if(Config.SUBIR_STICKERS_A_CAPA_SUPERIOR_AL_SELECCIONAR){
                    layer.remove();
                    layer.parent.getUpperViewPort().addLayer(layer.parent.getContext(),layer);
                }

                if(Config.TRANSPARENTIZAR_AL_SELECCIONAR){
                    layer.parent.transparentizarTodo(layer);
                }
                // se marca el layer como seleccionado
                layer.parent.seleccionarLayer(layer);

                // A copy is kept because the incoming event can be recycled after dispatch. It
                // must be set before updateStateByEvent, which reads mPrevEvent.
                mPrevEvent = MotionEvent.obtain(event);
                mTimeDelta = 0;
                updateStateByEvent(event);
                break;


            case MotionEvent.ACTION_MOVE:
                // The first move after a down only starts the gesture; no translation is applied
                // until the next move.
                mGestureInProgress = mListener.onMoveBegin(this);
                break;

        }
    }

    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);

                // Solo se acepta el evento si la presión no ha caído demasiado
                if (mCurrPressure / mPrevPressure > 0.67F) {
                    if (mListener.onMove(this)) {
                        mPrevEvent.recycle();
                        mPrevEvent = MotionEvent.obtain(event);

                    }
                }

                // Para que se vea el sticker moverse mientras se arrastra
                layer.vp_parent.invalidate();

                break;

            // ACTION_UP has no break, so it shares the ending below with ACTION_CANCEL.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // Al terminar: notificar al listener que ha finalizado el
                // movimiento e inicializar los valores de movimiento.

                mListener.onMoveEnd(this);
                layer.parent.seleccionarLayer(layer);
                layer.parent.transparentizarNada();
                resetState(); // cancel when we're done moving.
                break;
        }
    }

    protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);

        final MotionEvent prev = mPrevEvent;

        // Calcular el foco de los eventos y su cambio. Si cambia el número
        // de dedos entre el evento anterior y el actual, el cambio es 0.
        mCurrFocusInternal = determineFocalPoint(curr);
        mPrevFocusInternal = determineFocalPoint(prev);

        // FOCUS_DELTA_ZERO is one shared static instance handed out by getFocusDelta, so callers
        // must not modify it.
        mFocusDeltaExternal = (prev.getPointerCount() != curr
                .getPointerCount()) ? FOCUS_DELTA_ZERO : new PointF(
                mCurrFocusInternal.x - mPrevFocusInternal.x,
                mCurrFocusInternal.y - mPrevFocusInternal.y);

        // pasar a externa el valor

        mFocusExternal.x += mFocusDeltaExternal.x;
        // mFocusExternal starts at (0,0) and only this method changes it, so getFocusX/getFocusY
        // return the sum of all deltas since construction, not a screen position.
        mFocusExternal.y += mFocusDeltaExternal.y;

    }

    /*
     * Determinar el pto focal de los dedos en un evento de pantalla, como la
     * media de las posiciones (x e y) de todos los dedos del evento.
     */
    private PointF determineFocalPoint(final MotionEvent e) {
        // This averages all pointers, e.g. fingers at (100,200) and (300,400) give (200,300). A
        // MotionEvent always has at least one pointer, so pCount is never 0.
        final int pCount = e.getPointerCount(); // cuantos dedos hay en pantalla.

        float regX = 0, regY = 0;

        for (int i = 0; i < pCount; i++) {
            // Sumar las coordenadas de cada dedo
            regX += e.getX(i);

            regY += e.getY(i);

        }

        return new PointF(regX / pCount, regY / pCount);

    }

    public float getFocusX() {
        return mFocusExternal.x;
    }

    public float getFocusY() {
        return mFocusExternal.y;
    }

    public PointF getFocusDelta() {
        return mFocusDeltaExternal;
    }

}
