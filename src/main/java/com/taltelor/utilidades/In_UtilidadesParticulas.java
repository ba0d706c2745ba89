/*
 * Animates tinted ImageView particles inside a FrameLayout found by id. Each public method waits
 * for the parent's first global layout so its width and height are known. It then builds a
 * RunnableParticulas holding the particle list and spawn settings, hands it to the optional
 * listener, and starts it on a new thread. The thread decides spawns and counts down lifetimes off
 * the UI thread, while view changes to live particles (add, move, rotate, remove) are posted
 * through runOnUiThread. Sizes and the spawn point are fractions of the parent's size, fixed once
 * when the runnable is built, while velocities are added directly as pixels per frame.
 */
package com.taltelor.utilidades;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.server.toptrendingapps.DebugMenu;

import java.util.ArrayList;

public class In_UtilidadesParticulas {
    /**
     * Sleep between frames in milliseconds; the explosion countdown also subtracts this each
     * frame, so changing it alters both frame rate and burst length.
     */
    private static int MS_PER_FRAME = 17;//Este valor no debe ser modificado, salvo extrema necesidad

    /**
     * One live particle: its view, displacement in pixels per frame, frames left to live, and
     * degrees added to its rotation each frame (0 for the continuous emitter).
     */
    private static class ParticulaIV{
        ImageView iv;
        double velx;
        double vely;
        int vida;
        float rotacion;

        public ParticulaIV(ImageView iv, double velx, double vely, int vida){
            this(iv, velx, vely, vida, 0f);
        }
        public ParticulaIV(ImageView iv, double velx, double vely, int vida, float rotacion){
            this.iv = iv;
            this.velx = velx;
            this.vely = vely;
            this.vida = vida;
            this.rotacion = rotacion;
        }
    }

    public interface ParticulasListener{
        public abstract void particulasLanzadas(RunnableParticulas p);
    }

    /**
     * Base for the worker loops; running is volatile so a parar() call from the UI thread is seen
     * by the worker thread. Only the continuous emitter's loop reads it.
     */
    public static abstract class RunnableParticulas implements Runnable{
        public volatile boolean running = true;
        public void parar(){
            running = false;
        }
    }

    /**
     * Starts an endless emitter at the spawn point that runs until parar() is called on the
     * RunnableParticulas passed to pl. colores must hold at least one string that Color.parseColor
     * accepts.
     */
    public static void crearParticulas360Recurso(final Activity activity, int id_padre,
                                                 final float x_spawn_porcentaje,
                                                 final float y_spawn_porcentaje,
                                                 final int res_id,
                                                 final String[] colores,
                                                 final float tam_min_porentaje_width,
                                                 final float tam_max_porentaje_width,
                                                 final int particulas_por_minuto,
                                                 final float velocidad_max_porcentaje_width_segundo,
                                                 final int segundos_de_vida,
                                                 final ParticulasListener pl){
        final FrameLayout padre = (FrameLayout) activity.findViewById(id_padre);
        // Parent width and height are 0 before layout, so setup waits for it; removing the
        // listener first keeps later layouts from starting extra threads.
        padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RunnableParticulas runnablePart = new RunnableParticulas(){
                    ArrayList<ParticulaIV> particulas = new ArrayList<ParticulaIV>();
                    // Chance per frame of one new particle, e.g. 353 per minute gives about 0.1,
                    // so roughly one spawn every ten frames; 3529 or more spawns every frame.
                    float probabilidad_nueva_particula = (particulas_por_minuto / 3529f);
                    float rango_tamanyo = padre.getWidth()*tam_max_porentaje_width - padre.getWidth()*tam_min_porentaje_width;
                    int x_spawn = (int)(x_spawn_porcentaje*((float)padre.getWidth()));
                    int y_spawn = (int)(y_spawn_porcentaje*((float)padre.getHeight()));
                    // Lifetime in frames, e.g. 2 seconds gives 118 frames.
                    int vida = (segundos_de_vida * 59);
                    int indice_colores = 0;

                    @Override
                    public void run() {
                        // Pre-fills the view as if the emitter had already run one full lifetime:
                        // a particle spawned at step i is aged and moved by the steps that remain.
                        // With 118 steps, one from step 100 keeps 100 frames and starts 18 moves
                        // from the spawn point, while one from step 0 keeps 0 frames and is
                        // removed on the first frame.
                        for(int i =0; i<(segundos_de_vida*59); i++){//Fast-Forward
                            if(Math.random() < probabilidad_nueva_particula){
                                ParticulaIV p = crearParticula();
                                p.vida -= (segundos_de_vida*59)-i;
                                p.iv.setX((float)(p.iv.getX() + p.velx * ((segundos_de_vida*59-i))));
                                p.iv.setY((float)(p.iv.getY() + p.vely * ((segundos_de_vida*59-i))));
                            }
                        }
                        while(running){
                            try{
                                if(Math.random() < probabilidad_nueva_particula){
                                    crearParticula();
                                }

                                // Each particle's move is posted to the UI thread, while its life
                                // count and list removal happen here on the worker thread.
                                for(int i =0; i<particulas.size(); i++){
                                    final ParticulaIV p = particulas.get(i);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.iv.setX((float)(p.iv.getX() + p.velx));
                                            p.iv.setY((float)(p.iv.getY() + p.vely));
                                        }
                                    });

                                    p.vida--;
                                    if(p.vida <= 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                padre.removeView(p.iv);
                                            }
                                        });
                                        // Stepping i back after removal keeps the element shifted
                                        // into slot i from being skipped.
                                        particulas.remove(p);
                                        i--;
                                    }
                                }
                                Thread.sleep(MS_PER_FRAME);
                            }catch (Exception e){
                                DebugMenu.addLog("UtilidadesParticulas", "Error: "+e.toString(), true);
                            }
                        }
                    }

                    // Builds one particle at the spawn point with a random size between the min
                    // and max width fractions, adds it to the list and posts the addView to the UI
                    // thread.
                    public ParticulaIV crearParticula(){
                        ImageView iv = new ImageView(padre.getContext());
                        iv.setImageResource(res_id);
                        int tamanyo = (int)(padre.getWidth()*tam_min_porentaje_width+(rango_tamanyo*Math.random()));
                        iv.setLayoutParams(new FrameLayout.LayoutParams(tamanyo,tamanyo));
                        // Speed is split between the axes so that |velx| + |vely| always equals
                        // the maximum, e.g. max 6 and a draw of 0.25 give 1.5 and 4.5 pixels per
                        // frame. Each sign is then flipped independently with even odds, spreading
                        // particles over all four diagonal quadrants.
                        double _velx = velocidad_max_porcentaje_width_segundo*Math.random();//Calculo de la velocidad X
                        double _vely = velocidad_max_porcentaje_width_segundo-_velx;//Calculo de la velocidad y
                        double velx = (Math.random()>.5)?-_velx:_velx;
                        double vely = (Math.random()>.5)?-_vely:_vely;

                        iv.setX(x_spawn);
                        iv.setY(y_spawn);

                        // A fresh bitmap is decoded for each particle and tinted with MULTIPLY,
                        // which keeps the image's shape and darkens it toward the chosen colour.
                        Bitmap bMap = BitmapFactory.decodeResource(activity.getResources(),res_id);
                        Drawable d = new BitmapDrawable(activity.getResources(), bMap);
                        d.setColorFilter(Color.parseColor(colores[indice_colores]), PorterDuff.Mode.MULTIPLY);
                        // Colours are used in turn and wrap at the end, e.g. three colours give
                        // indices 0, 1, 2, 0.
                        indice_colores++;
                        if(indice_colores >= colores.length){
                            indice_colores = 0;
                        }
                        iv.setImageDrawable(d);
                        ParticulaIV p = new ParticulaIV(iv, velx, vely, vida);

                        particulas.add(p);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                padre.addView(iv);
                            }
                        });

                        return p;
                    }
                };
                // The listener gets the runnable before the thread starts, so the caller can keep
                // it and call parar() later.
                Thread t = new Thread(runnablePart);
                if(pl != null){
                    pl.particulasLanzadas(runnablePart);
                }
                t.start();
            }
        });
    }

    /**
     * Plays one timed burst: particles spawn for ms_duracion milliseconds, then the loop keeps
     * running until they can all expire, and the thread ends by itself. rotacion is the number of
     * degrees each particle turns per frame.
     */
    public static void crearExplosionParticulasRecurso(final Activity activity, int id_padre,
                                                       final float x_spawn_porcentaje,
                                                       final float y_spawn_porcentaje,
                                                       final int res_id,
                                                       final String[] colores,
                                                       final float tam_min_porentaje_width,
                                                       final float tam_max_porentaje_width,
                                                       final int particulas_por_minuto,
                                                       final float velocidad_max_porcentaje_width_segundo,
                                                       final int segundos_de_vida,
                                                       final float rotacion, final int ms_duracion,
                                                       final ParticulasListener pl){
        final FrameLayout padre = (FrameLayout) activity.findViewById(id_padre);
        padre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                padre.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RunnableParticulas runnable = new RunnableParticulas(){
                    ArrayList<ParticulaIV> particulas = new ArrayList<ParticulaIV>();
                    float probabilidad_nueva_particula = (particulas_por_minuto / 3529f);
                    float rango_tamanyo = padre.getWidth()*tam_max_porentaje_width - padre.getWidth()*tam_min_porentaje_width;
                    int x_spawn = (int)(x_spawn_porcentaje*((float)padre.getWidth()));
                    int y_spawn = (int)(y_spawn_porcentaje*((float)padre.getHeight()));
                    int vida = (segundos_de_vida * 59);
                    // Countdown in milliseconds; positive values allow spawning, and negative
                    // values mark the tail where existing particles finish their lives.
                    int tiempo_restante = ms_duracion;
                    int indice_colores = 0;

                    @Override
                    public void run() {
                        // Runs until the countdown falls a full lifetime plus one second below
                        // zero, e.g. 500 ms and 2 seconds give (500 + 3000) / 17, about 206
                        // frames, longer than the 118-frame life of the last particle. This loop
                        // is bounded by the countdown alone and does not read running.
                        while(tiempo_restante > -((segundos_de_vida+1)*1000)){
                            try{
                                if(Math.random() < probabilidad_nueva_particula){
                                    if(tiempo_restante > 0){
                                        crearParticula();
                                    }
                                }

                                for(int i =0; i<particulas.size(); i++){
                                    final ParticulaIV p = particulas.get(i);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.iv.setX((float)(p.iv.getX() + p.velx));
                                            p.iv.setY((float)(p.iv.getY() + p.vely));
                                            p.iv.setRotation(p.iv.getRotation()+p.rotacion);
                                        }
                                    });

                                    p.vida--;
                                    if(p.vida <= 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                padre.removeView(p.iv);
                                            }
                                        });
                                        particulas.remove(p);
                                        i--;
                                    }
                                }
                                tiempo_restante-=MS_PER_FRAME;
                                Thread.sleep(MS_PER_FRAME);
                            }catch (Exception e){
                                DebugMenu.addLog("UtilidadesParticulas", "Error: "+e.toString(), true);
                            }

                        }
                    }

                    public ParticulaIV crearParticula(){
                        ImageView iv = new ImageView(padre.getContext());
                        iv.setImageResource(res_id);
                        int tamanyo = (int)(padre.getWidth()*tam_min_porentaje_width+(rango_tamanyo*Math.random()));
                        iv.setLayoutParams(new FrameLayout.LayoutParams(tamanyo,tamanyo));
                        double _velx = velocidad_max_porcentaje_width_segundo*Math.random();//Calculo de la velocidad X
                        double _vely = velocidad_max_porcentaje_width_segundo-_velx;//Calculo de la velocidad Y
                        double velx = (Math.random()>.5)?-_velx:_velx;
                        double vely = (Math.random()>.5)?-_vely:_vely;

                        iv.setX(x_spawn);
                        iv.setY(y_spawn);

                        Bitmap bMap = BitmapFactory.decodeResource(activity.getResources(),res_id);
                        Drawable d = new BitmapDrawable(activity.getResources(), bMap);
                        d.setColorFilter(Color.parseColor(colores[indice_colores]), PorterDuff.Mode.MULTIPLY);
                        indice_colores++;
                        if(indice_colores >= colores.length){
                            indice_colores = 0;
                        }
                        iv.setImageDrawable(d);

                        // Every particle spins at the same rate, each in a randomly chosen
                        // direction.
                        float rot = ((Math.random()>.5)?-rotacion:rotacion);
                        ParticulaIV p = new ParticulaIV(iv, velx, vely, vida, rot);

                        particulas.add(p);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                padre.addView(iv);
                            }
                        });

                        return p;
                    }
                };
                Thread t = new Thread(runnable);
                if(pl != null){
                    pl.particulasLanzadas(runnable);
                }
                t.start();
            }
        });

    }
}
