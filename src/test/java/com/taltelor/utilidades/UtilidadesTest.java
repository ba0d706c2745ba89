/*
 * Exercises the public helpers of In_UtilidadesParticulas, In_UtilidadesAnimaciones,
 * In_UtilidadesViews, In_UtilidadesGenerales and Modulo_Utilidades on an Activity whose content is
 * the FrameLayout raiz. hijoFijo adds fixed-size children with generated ids, so helpers that take
 * a parent id can find it. Time is advanced three ways. idle moves only the looper clock, and
 * frames moves it in 16 ms steps. esperar also sleeps the real thread, because text and particle
 * animations read the wall clock. imagen is the ic_launcher drawable id, looked up by name and
 * used wherever a helper needs an image.
 */
package com.taltelor.utilidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Llamadas públicas de com.taltelor.utilidades sobre una Activity con un FrameLayout raíz.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest {

    private Activity activity;
    private FrameLayout raiz;
    private int imagen;

    @Before
    public void crearActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        raiz = new FrameLayout(activity);
        raiz.setId(View.generateViewId());
        activity.setContentView(raiz);
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        imagen = activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName());
        // Lets the first layout of raiz run so later children have a measured parent.
        idle(50);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void frames(long ms) {
        // Steps of 16 ms until at least ms have passed: frames(500) makes 32 steps, 512 ms of
        // looper time.
        for (long t = 0; t < ms; t += 16) idle(16);
    }

    /** Avanza el looper y el reloj real (las animaciones de texto y partículas van por el reloj real). */
    private static void esperar(long ms) throws InterruptedException {
        long fin = System.currentTimeMillis() + ms;
        // Stops only when the looper has advanced at least ms and the real clock has passed fin;
        // each pass sleeps 10 ms real and advances the looper 30 ms, so looper time usually runs
        // ahead.
        for (long looper = 0; looper < ms || System.currentTimeMillis() < fin; looper += 30) {
            Thread.sleep(10);
            idle(30);
        }
    }

    private FrameLayout hijoFijo(int ancho, int alto) {
        FrameLayout fl = new FrameLayout(activity);
        fl.setId(View.generateViewId());
        raiz.addView(fl, new FrameLayout.LayoutParams(ancho, alto));
        return fl;
    }

    private static int imagenes(ViewGroup vg) {
        int n = 0;
        // Counts only direct ImageView children, which is how particles on the parent are counted.
        for (int i = 0; i < vg.getChildCount(); i++) if (vg.getChildAt(i) instanceof ImageView) n++;
        return n;
    }

    @Test
    public void explosionDeParticulas_apareceYSeApagaSola() throws Exception {
        // Se llama antes del primer layout del padre, como desde un onCreate
        FrameLayout padre = hijoFijo(400, 400);
        // AtomicInteger gives the lambda a mutable counter, since captured locals must be
        // effectively final.
        AtomicInteger lanzadas = new AtomicInteger();
        // 3529 partículas/minuto = una por frame durante 300 ms; viven 1 s
        In_UtilidadesParticulas.crearExplosionParticulasRecurso(activity, padre.getId(), 0.5f, 0.5f,
                imagen, new String[]{"#FF0000", "#00FF00"}, 0.05f, 0.1f, 3529, 3f, 1, 10f, 300,
                p -> lanzadas.incrementAndGet());
        idle(50);
        // The callback fires once, once layout has happened, even though the call was made before
        // it.
        assertEquals(1, lanzadas.get());

        int maximo = 0;
        // Loops until particles have appeared and then all gone, or 4000 ms of budget are used;
        // maximo == 0 keeps waiting before the first particle shows.
        for (int t = 0; t < 4000 && (maximo == 0 || imagenes(padre) > 0); t += 30) {
            esperar(30);
            maximo = Math.max(maximo, imagenes(padre));
        }
        assertTrue("la explosión no lanzó partículas", maximo > 5);
        assertEquals("las partículas no se quitaron al acabar su vida", 0, imagenes(padre));
    }

    @Test
    public void particulas360_rellenanAlEmpezarYPararLasDetiene() throws Exception {
        FrameLayout padre = hijoFijo(400, 400);
        // One-element array so the lambda can hand the emitter out of its scope.
        In_UtilidadesParticulas.RunnableParticulas[] emisor = new In_UtilidadesParticulas.RunnableParticulas[1];
        In_UtilidadesParticulas.crearParticulas360Recurso(activity, padre.getId(), 0.5f, 0.5f,
                imagen, new String[]{"#0000FF"}, 0.05f, 0.1f, 1800, 2f, 1,
                p -> emisor[0] = p);
        idle(50);
        esperar(300);
        // Shortly after starting, the emitter has already put more than 5 particles in the parent.
        assertTrue("el emisor no llenó la zona al empezar", imagenes(padre) > 5);

        // After parar the test waits 100 ms, then requires the particle count to stay the same for
        // 300 ms more.
        emisor[0].parar();
        esperar(100);
        int tras_parar = imagenes(padre);
        esperar(300);
        assertEquals("el emisor siguió tras parar()", tras_parar, imagenes(padre));
    }

    @Test
    public void fondoScrollInfinito_avanzaYConVelocidadNegativaEmpiezaPorElFinal() {
        // Un frame cada 16 ms del reloj del looper: sin esto, el desplazamiento suave de RecyclerView no acaba nunca
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        FrameLayout fondo = hijoFijo(300, 400);
        // Positive speed on a vertical background and, below, negative speed on a horizontal one.
        In_UtilidadesAnimaciones.animarFondoScrollInfinito(activity, LinearLayout.VERTICAL, fondo, imagen, 5);
        FrameLayout fondo2 = hijoFijo(300, 400);
        In_UtilidadesAnimaciones.animarFondoScrollInfinito(activity, LinearLayout.HORIZONTAL, fondo2, imagen, -5);
        frames(500);
        RecyclerView rv = (RecyclerView) fondo.getChildAt(0);
        RecyclerView rv2 = (RecyclerView) fondo2.getChildAt(0);
        // The helper adds two children to the container: the RecyclerView at index 0 and a
        // covering view at index 1 with a click listener.
        assertEquals(2, fondo.getChildCount());
        assertTrue("la capa de encima no recoge los toques", fondo.getChildAt(1).hasOnClickListeners());
        int primera = ((LinearLayoutManager) rv2.getLayoutManager()).findFirstVisibleItemPosition();
        // With negative speed the list starts near its end: the first visible position must be in
        // 981 to 990.
        assertTrue("con velocidad negativa debe partir del final: " + primera, primera > 980 && primera <= 990);
        int desplazamiento = rv.computeVerticalScrollOffset();
        int desplazamiento2 = rv2.computeHorizontalScrollOffset();

        frames(1000);
        // Positive speed must increase the scroll offset and negative speed must decrease it.
        assertTrue("el fondo no avanza", rv.computeVerticalScrollOffset() > desplazamiento);
        assertTrue("el fondo no retrocede", rv2.computeHorizontalScrollOffset() < desplazamiento2);
    }

    @Test
    public void cuentaAtras_muestraElTiempoQueQuedaYAvisaUnaVez() throws Exception {
        TextView tv = new TextView(activity);
        raiz.addView(tv);
        AtomicInteger terminadas = new AtomicInteger();
        long inicio = System.currentTimeMillis();
        // 2500 ms in MMSS form; after about 100 ms the text may read 00:02 or 00:01, depending on
        // how the helper rounds.
        In_UtilidadesAnimaciones.animacionTextViewCuentaAtras(activity, tv, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.MMSS,
                2500L, terminadas::incrementAndGet);
        esperar(100);
        assertTrue(tv.getText().toString(), tv.getText().toString().matches("00:0[12]"));
        assertEquals(0, terminadas.get());

        // Sleeps until 300 ms past the end, measured from inicio, so the real time already spent
        // is subtracted.
        esperar(2500 - (System.currentTimeMillis() - inicio) + 300);
        assertEquals("00:00", tv.getText().toString());
        // Another 300 ms shows the end callback is not repeated.
        esperar(300);
        assertEquals("avisa una sola vez", 1, terminadas.get());
    }

    @Test
    public void contadorYFormatosDeTiempo() throws Exception {
        TextView tv = new TextView(activity);
        raiz.addView(tv);
        long inicio = System.currentTimeMillis();
        In_UtilidadesAnimaciones.animacionTextViewContador(activity, tv, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.XXs);
        esperar(100);
        // In XXs form the counter shows 0s or 1s after about 100 ms.
        assertTrue(tv.getText().toString(), tv.getText().toString().matches("[01]s"));
        esperar(1300);
        long segundos = Long.parseLong(tv.getText().toString().replace("s", ""));
        // The shown seconds must be at least 1 and never ahead of the real seconds elapsed since
        // inicio.
        assertTrue(tv.getText().toString(), segundos >= 1 && segundos <= (System.currentTimeMillis() - inicio) / 1000);

        // 3723000 ms is 3723 s, or 1 h 2 min 3 s: HHMMSS gives 01:02:03, MMSS folds the hour into
        // 62 minutes, XXs gives total seconds, and a null format gives an empty string.
        long t = 3723000L;
        assertEquals("01:02:03", In_UtilidadesAnimaciones.formatearTiempo(t, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.HHMMSS));
        assertEquals("62:03", In_UtilidadesAnimaciones.formatearTiempo(t, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.MMSS));
        assertEquals("3723s", In_UtilidadesAnimaciones.formatearTiempo(t, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.XXs));
        assertEquals("", In_UtilidadesAnimaciones.formatearTiempo(t, null));
    }

    @Test
    public void ayudantesDeVistas_colocanYAjustan() {
        FrameLayout padre = hijoFijo(1000, 800);
        View elemento = new View(activity);
        padre.addView(elemento, new FrameLayout.LayoutParams(50, 50));
        // In a 1000x800 parent the expected results are x 100 (0.1 x 1000), y 200 (0.25 x 800),
        // width 300 (0.3 x 1000) and height 200 (300 / 1.5).
        In_UtilidadesViews.posicionarElementoEnFrameLayoutPorAncho(activity, padre, elemento, 0.1f, 0.25f, 0.3f, 1.5f);

        View proporcion = new View(activity);
        padre.addView(proporcion, new FrameLayout.LayoutParams(300, 400));
        In_UtilidadesViews.ajustarProporcion(proporcion, 1.5f);

        FrameLayout barra = new FrameLayout(activity);
        padre.addView(barra, new FrameLayout.LayoutParams(500, 40));
        float[] valor = {-1};
        // The listener is expected to get 30, which is 10 + 0.4 x (60 - 10); the bar ends up with
        // 3 children.
        In_UtilidadesViews.cargarFuncionalidadBarraDobleEstado(activity, barra, android.R.drawable.bottom_bar,
                android.R.drawable.title_bar, imagen, 10, 60, 0.4f, v -> valor[0] = v);
        idle(100);

        assertEquals(100f, elemento.getX(), 0.5f);
        assertEquals(200f, elemento.getY(), 0.5f);
        assertEquals(300, elemento.getWidth());
        assertEquals(200, elemento.getHeight());
        // 300x400 a 1.5: conserva el ancho, alto 200 centrado en el hueco (y = 100)
        assertEquals(200, proporcion.getHeight());
        assertEquals(100f, proporcion.getY(), 0.5f);
        assertEquals(30f, valor[0], 0.01f);
        assertEquals(3, barra.getChildCount());
    }

    @Test
    public void listasDeRecursosPorNombre() {
        // Rows are read from resources whose names start with utilidades_premium_; the two rows
        // differ in length (3 and 2).
        boolean[][] filas = In_UtilidadesGenerales.cargarElementosPremiumArray2(activity, "utilidades_premium_", 2, 1);
        assertEquals(2, filas.length);
        assertArrayEquals(new boolean[]{false, true, false}, filas[0]);
        assertArrayEquals(new boolean[]{true, true}, filas[1]);
        assertArrayEquals(new boolean[]{true, false}, In_UtilidadesGenerales.cargarElementosPremiumArray(activity, "utilidades_premium_0_", 2));
        // A prefix with no matching resources yields an empty array rather than null.
        assertEquals(0, In_UtilidadesGenerales.cargarElementosPremiumArray(activity, "utilidades_no_existe_", 1).length);

        // Imágenes m_1_1..m_1_3 por prefijo (sin su "_"), con la marca premium donde la lista dice true
        RecyclerView rv = new RecyclerView(activity);
        rv.setId(View.generateViewId());
        raiz.addView(rv, new FrameLayout.LayoutParams(1000, 150));
        ArrayList<String> clics = new ArrayList<>();
        // Items come from drawables named m_1_1 to m_1_3, and filas[0] is {false, true, false}, so
        // only the second item is premium; listener indices are 1-based, as the expected clicks
        // show.
        In_UtilidadesViews.cargarRecyclerElementos(activity, rv.getId(), 3, -1, android.R.drawable.ic_lock_lock, "m_1", 5,
                filas[0], 0f, new In_UtilidadesViews.RecyclerElementosListener() {
                    @Override
                    public void onElementSelected(In_UtilidadesViews.MyViewHolder vh, int indice) { clics.add("normal " + indice); }
                    @Override
                    public void onPremiumElementSelected(In_UtilidadesViews.MyViewHolder vh, int indice) { clics.add("premium " + indice); }
                    @Override
                    public void onElementCreated(In_UtilidadesViews.MyViewHolder vh, int indice) { }
                });
        idle(100);

        assertEquals(3, rv.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each item is a FrameLayout whose first child is another FrameLayout holding the
            // ImageView and, for premium items, a second child as the premium mark.
            FrameLayout elemento = (FrameLayout) ((FrameLayout) rv.getChildAt(i)).getChildAt(0);
            Drawable esperado = activity.getDrawable(activity.getResources().getIdentifier("m_1_" + (i + 1), "drawable", activity.getPackageName()));
            // ConstantState is compared because each getDrawable call returns a new Drawable
            // object.
            assertEquals(esperado.getConstantState(), ((ImageView) elemento.getChildAt(0)).getDrawable().getConstantState());
            assertEquals(i == 1 ? 2 : 1, elemento.getChildCount());
            elemento.performClick();
        }
        assertEquals("[normal 1, premium 2, normal 3]", clics.toString());
    }

    @Test
    public void recyclerColores_empiezaEnElIndiceDeLasOpciones() {
        RecyclerView rv = new RecyclerView(activity);
        raiz.addView(rv, new FrameLayout.LayoutParams(1000, 150));
        In_UtilidadesViews.RecyclerColoresOpciones opciones = new In_UtilidadesViews.RecyclerColoresOpciones();
        // The listener is called once on load, with the 0-based start index 2 and its colour
        // #0000FF.
        opciones.indice_seleccionado_inicio = 2;
        ArrayList<String> elegidos = new ArrayList<>();
        In_UtilidadesViews.cargarRecyclerColores(activity, rv, imagen, -1, imagen, false,
                new String[]{"#FF0000", "#00FF00", "#0000FF"}, opciones, (indice, color) -> elegidos.add(indice + " " + color));
        idle(100);

        assertEquals("[2 #0000FF]", elegidos.toString());
        // La marca de selección va encima del color sólo en el elegido
        for (int i = 0; i < 3; i++) assertEquals(i == 2 ? 2 : 1, ((FrameLayout) rv.getChildAt(i)).getChildCount());
    }

    @Test
    public void fondoYContadoresSeParanAlCerrarLaActivity() {
        // With the choreographer paused, frames arrive only as the looper clock advances, every 16
        // ms.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<Activity> controlador = Robolectric.buildActivity(Activity.class).setup();
        Activity cerrada = controlador.get();
        FrameLayout fondo = new FrameLayout(cerrada);
        cerrada.setContentView(fondo);
        TextView tv = new TextView(cerrada);
        fondo.addView(tv);
        In_UtilidadesAnimaciones.animarFondoScrollInfinito(cerrada, LinearLayout.VERTICAL, fondo, imagen, 5);
        In_UtilidadesAnimaciones.animacionTextViewContador(cerrada, tv, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.XXs);
        In_UtilidadesAnimaciones.animacionTextViewCuentaAtras(cerrada, tv, In_UtilidadesAnimaciones.FORMATO_TIEMPO_CONTADOR.XXs, 1, 0, 0, null);
        idle(200);

        // After destroy and 1000 ms more, the looper must have nothing scheduled; a helper that
        // kept reposting work would leave a pending task time.
        controlador.pause().stop().destroy();
        idle(1000);
        assertEquals("siguen tareas en el hilo principal", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textoAutoajustableDelSubmenuDebug_cabeEnSuCaja() {
        FrameLayout submenu = hijoFijo(600, 1200);
        // The debug submenu is built inside submenu; its first child holds the LinearLayout of
        // buttons.
        new Modulo_Utilidades().onClickMenuDebug(activity, submenu, 0);
        idle(50);
        LinearLayout lista = (LinearLayout) ((ViewGroup) submenu.getChildAt(0)).getChildAt(0);
        TextView boton = (TextView) lista.getChildAt(0);
        assertEquals("[Añadir TextView autoajustable]", boton.getText().toString());
        // Decor view children are counted before the click, so a measuring view left in the window
        // shows up as an extra child.
        int hijos_raiz = ((ViewGroup) activity.getWindow().getDecorView()).getChildCount();

        boton.performClick();
        // Gives the auto-fitting text 2000 ms of looper time to settle on a size.
        idle(2000);

        FrameLayout caja = (FrameLayout) lista.getChildAt(2);
        TextView tv = (TextView) caja.getChildAt(0);
        float tam = tv.getTextSize();
        // The fitted size must differ from a default TextView's size, stay above 2 px, and produce
        // a layout no taller than its box.
        assertNotEquals("el tamaño de texto no cambió", new TextView(activity).getTextSize(), tam, 0.01f);
        assertTrue(tam > 2f);
        assertTrue("el texto no cabe: " + tv.getLayout().getHeight() + " > " + caja.getHeight(),
                tv.getLayout().getHeight() <= caja.getHeight());
        assertEquals("la sonda de medida quedó en la ventana", hijos_raiz, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
    }
}
