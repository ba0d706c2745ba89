/*
 * Runs time-based UI animations on an Activity by reposting Runnables with Handler.postDelayed
 * every 30 ms: a repeating scrolling background built from a RecyclerView, a countdown and a
 * stopwatch shown in a TextView, and the time formatter that both text animations use. No state is
 * shared between loops. Each loop passes its inputs (the RecyclerView and speed, or a fixed
 * deadline or start time) through its recursive calls. It stops when the owning Activity reports
 * isDestroyed, and the countdown also stops when the remaining time reaches zero. Each Handler
 * uses the Looper of the thread that creates it, so the public methods must be called from a
 * thread that has a Looper.
 */
package com.taltelor.utilidades;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class In_UtilidadesAnimaciones {

    /**
     * Callback that the countdown runs on the UI thread once the remaining time reaches zero.
     */
    public interface CuentaAtrasTerminada{
        void  onCuentaAtrasTerminada();
    }

    /**
     * Fills fondo with a RecyclerView of 999 identical images of id_recurso laid out along
     * orientation, which is LinearLayout.VERTICAL or horizontal. It then starts the scroll loop,
     * where velocidad is the pixel step per tick and its sign sets the direction.
     */
    public static void animarFondoScrollInfinito(final Activity activity, final int orientation, FrameLayout fondo, final int id_recurso, final int velocidad) {
        final RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, orientation, false);
        rv.setLayoutManager(layoutManager);
        rv.setVerticalScrollBarEnabled(false);
        fondo.addView(rv);

        // This empty clickable layer is added after the RecyclerView, so it sits on top and takes
        // the touches, and the user cannot drag or tap the scrolling list.
        FrameLayout fondo_clicable = new FrameLayout(activity);
        fondo_clicable.setAlpha(0.5f);
        fondo_clicable.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fondo_clicable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        fondo.addView(fondo_clicable);

        rv.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout contenedor = new FrameLayout(activity);
                return new In_UtilidadesViews.MyViewHolder(contenedor);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                In_UtilidadesViews.MyViewHolder cVH = (In_UtilidadesViews.MyViewHolder)holder;
                // Holders are recycled, so the previous image is removed before the new one is
                // added.
                cVH.padre.removeAllViews();

                // Each cell fills the cross axis and wraps along the scroll axis, so with
                // adjustViewBounds the image keeps its proportions. For example, vertical
                // scrolling gives full-width cells whose height follows the image.
                if (orientation==LinearLayout.VERTICAL) cVH.padre.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                else cVH.padre.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));//Horizontal

                ImageView imagen = new ImageView(activity);
                imagen.setAdjustViewBounds(true);//Ajusta la imagen a su proporción real
                if (orientation==LinearLayout.VERTICAL)  imagen.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
                else imagen.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));//Horizontal

                imagen.setImageResource(id_recurso);
                cVH.padre.addView(imagen);
            }

            @Override
            public int getItemCount() {
                // A positive speed starts at item 0 and moves toward item 998. A negative speed
                // first jumps near the end so it has items to move back through.
                return 999;
            }
        });

        // The anonymous Runnable receives rv and vel through setRecyclerYVelocidad, which returns
        // the Runnable itself so it can be passed straight to runOnUiThread. The Handler built
        // inside it is therefore tied to the main thread's Looper.
        activity.runOnUiThread(new Runnable() {
            int vel;
            RecyclerView rv;
            public Runnable setRecyclerYVelocidad(RecyclerView rv, int vel){
                this.vel = vel; this.rv = rv;
                return this;
            }
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vel < 0) rv.getLayoutManager().scrollToPosition(990);//Con velocidad negativa se parte del final de la lista
                        actualizarPosiciones(rv,vel,orientation);
                    }
                },30);
            }
        }.setRecyclerYVelocidad(rv,velocidad));
    }
    /**
     * Reposts itself every 30 ms until the activity that created rv is destroyed. It scrolls vel
     * pixels per tick, e.g. vel 3 is about 100 px/s.
     */
    private static void actualizarPosiciones(final RecyclerView rv, final int vel, final int orientation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast means rv must have been created with an Activity as its Context, which
                // animarFondoScrollInfinito does.
                if (((Activity) rv.getContext()).isDestroyed()) return;
                if (orientation==LinearLayout.VERTICAL) rv.smoothScrollBy(0, vel);
                else rv.smoothScrollBy(vel, 0);

                actualizarPosiciones(rv, vel, orientation);
            }
        },30);
    }








    /**
     * Turns the given duration into an absolute deadline in milliseconds and starts the update
     * loop after 30 ms. For example, 1 h, 2 min and 3 s give now + 3,600,000 + 120,000 + 3,000 =
     * now + 3,723,000 ms.
     */
    public static void animacionTextViewCuentaAtras(final Activity activity, final TextView textView, final FORMATO_TIEMPO_CONTADOR formato, int horas, int minutos, int segundos, final CuentaAtrasTerminada terminada) {
        final long vencimiento = System.currentTimeMillis() + segundos * 1000L + minutos * 60 * 1000L + horas * 60 * 60 * 1000L;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actualizarTextViewCuentaAtras(activity, textView, vencimiento, formato, terminada);
            }
        },30);
    }
    /**
     * Splits a remaining time in milliseconds into whole hours, minutes and seconds and delegates
     * to the other overload, dropping the part below one second. For example, 3,723,500 ms gives 1
     * h; 3,723,500 % 3,600,000 = 123,500, which gives 2 min; and 3,723,500 % 60,000 = 3,500, which
     * gives 3 s.
     */
    public static void animacionTextViewCuentaAtras(final Activity activity, final TextView textView, final FORMATO_TIEMPO_CONTADOR formato, long tiempo_restante, final CuentaAtrasTerminada terminada) {
        animacionTextViewCuentaAtras(activity, textView, formato, (int)(tiempo_restante/(1000*60*60)), (int)((tiempo_restante%(1000*60*60))/(1000*60)), (int)((tiempo_restante%(1000*60))/(1000)), terminada);
    }
    private static void actualizarTextViewCuentaAtras(final Activity activity, final TextView textView, final long vencimiento, final FORMATO_TIEMPO_CONTADOR formato, final CuentaAtrasTerminada terminada) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed()) return;
                    // The remaining time is recomputed from the fixed deadline on every tick
                    // instead of subtracting 30 ms, so late ticks do not make the display drift.
                    // Values below zero are clamped so the last text shows zero.
                    long tiempo_restante = (vencimiento - System.currentTimeMillis());
                    if (tiempo_restante < 0) tiempo_restante = 0;

                    final String str_tiempo_restante = formatearTiempo(tiempo_restante, formato);

                    // The value reaches the UI Runnable through setTiempo. terminada runs only
                    // when that value is 0, which is the single tick on which the loop stops,
                    // unless the Activity was destroyed first.
                    activity.runOnUiThread(new Runnable() {
                        long tiempo_restante = 0;
                        public Runnable setTiempo(long tiempo_restante){
                            this.tiempo_restante = tiempo_restante;
                            return this;
                        }
                        @Override
                        public void run() {
                            // An exception from setting the text or from terminada is caught here.
                            try {
                                textView.setText(str_tiempo_restante);
                                if (tiempo_restante<=0) terminada.onCuentaAtrasTerminada();
                            }catch (Exception e){}
                        }
                    }.setTiempo(tiempo_restante));

                    // The next tick is scheduled only while time remains, so the loop ends right
                    // after the zero tick.
                    if (tiempo_restante>0) actualizarTextViewCuentaAtras(activity, textView, vencimiento, formato, terminada);
                }
            },30);

        }catch (Exception e){}
    }





    /**
     * Shows the time elapsed since this call. It reposts itself every 30 ms until the activity is
     * destroyed.
     */
    public static void animacionTextViewContador(final Activity activity, final TextView textView, final FORMATO_TIEMPO_CONTADOR formato) {
        final long inicio = System.currentTimeMillis();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actualizarTextViewContador(activity, textView, inicio, formato);
            }
        },30);
    }
    private static void actualizarTextViewContador(final Activity activity, final TextView textView, final long inicio, final FORMATO_TIEMPO_CONTADOR formato) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed()) return;
                    // Elapsed time is always measured from the fixed inicio, so a delayed tick
                    // still shows the correct total.
                    long tiempo_transcurrido = (System.currentTimeMillis() - inicio);

                    final String str_tiempo_transcurrido = formatearTiempo(tiempo_transcurrido, formato);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                textView.setText(str_tiempo_transcurrido);
                            }catch (Exception e){}
                        }
                    });

                    actualizarTextViewContador(activity, textView, inicio, formato);
                }
            },30);

        }catch (Exception e){}
    }




    /**
     * Output layouts for formatearTiempo: whole seconds with an s suffix, minutes:seconds, or
     * hours:minutes:seconds.
     */
    protected enum FORMATO_TIEMPO_CONTADOR{XXs, MMSS, HHMMSS};
    /**
     * Converts milliseconds to text, padding each field below 10 with a leading zero, and only the
     * first field can grow past two digits. For 3,723,000 ms, HHMMSS gives 01:02:03, MMSS gives
     * 62:03 because minutes are not capped at 59, and XXs gives 3723s. A null formato returns an
     * empty string.
     */
    public static String formatearTiempo(long tiempo, FORMATO_TIEMPO_CONTADOR formato){
        if (formato == FORMATO_TIEMPO_CONTADOR.HHMMSS){
            long horas = (tiempo/(1000*60*60));
            long minutos = ((tiempo%(1000*60*60))/(1000*60));
            long segundos = ((tiempo%(1000*60))/(1000));

            String str_horas = horas+"";
            if (horas < 10) str_horas = "0" + horas;
            String str_minutos = minutos+"";
            if (minutos < 10) str_minutos = "0" + minutos;
            String str_segundos = segundos+"";
            if (segundos < 10) str_segundos = "0" + segundos;

            return str_horas + ":" + str_minutos + ":" + str_segundos;
        }

        if (formato == FORMATO_TIEMPO_CONTADOR.MMSS){
            long minutos = (tiempo/(1000*60));
            long segundos = ((tiempo%(1000*60))/(1000));

            String str_minutos = minutos+"";
            if (minutos < 10) str_minutos = "0" + minutos;
            String str_segundos = segundos+"";
            if (segundos < 10) str_segundos = "0" + segundos;

            return str_minutos + ":" + str_segundos;
        }

        if (formato == FORMATO_TIEMPO_CONTADOR.XXs){
            // Integer division rounds down, so 999 ms shows 0s.
            long segundos = tiempo/1000;
            return segundos + "s";
        }

        return "";
    }

}
