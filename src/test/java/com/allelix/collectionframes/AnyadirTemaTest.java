/*
 * Robolectric tests for the category list screen AnyadirTema. Each test starts from a fresh launch
 * through Splash, opens the screen with the main looper drained, and then checks the rows the
 * adapter binds, the editor that a tap opens, and the analytics events recorded through
 * PantallasDePrueba. Every position-to-category check reads VariablesGlobales.ORDEN_CATEGORIAS
 * after the screen has opened, because opening it reshuffles that array. Tests that fake the
 * current date rely on the teardown to put the real date back.
 */
package com.allelix.collectionframes;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.fechas.ModuloKT_Fechas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static com.allelix.collectionframes.PantallasDePrueba.abiertas;
import static com.allelix.collectionframes.PantallasDePrueba.eventos;
import static com.allelix.collectionframes.PantallasDePrueba.muestra;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lista de categorías (AnyadirTema): las 31 en un orden nuevo cada vez, la destacada de las fechas
 * señaladas y los nativos entre filas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnyadirTemaTest {

    @Before
    public void appIniciada() throws Exception {
        // Resets shared test state, then runs Splash through setup and drains the looper so work
        // Splash posted finishes before any test opens AnyadirTema.
        PantallasDePrueba.arranqueNuevo();
        Robolectric.buildActivity(Splash.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void fechasReales() throws Exception {
        // Without this, a date faked with hoyEs would leak into the next test and could make the
        // featured banner appear or vanish there.
        PantallasDePrueba.restaurarFechas();
    }

    private AnyadirTema abrir() {
        // setup() drives the activity through create, start and resume, and the idle afterwards
        // runs anything those steps posted.
        AnyadirTema a = Robolectric.buildActivity(AnyadirTema.class).setup().get();
        ShadowLooper.idleMainLooper();
        abiertas(a);
        return a;
    }

    /** La fila de esa posición tal como la monta el adaptador: [barra, categoría, nativo si lo hay]. */
    private ViewGroup fila(AnyadirTema a, int posicion) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Creates a fresh holder of view type 0 and binds the position directly, so any position
        // can be inspected without the RecyclerView laying it out on screen; child 0 of the item
        // view is the container holding the bar, category and native views.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, posicion);
        return (ViewGroup) ((ViewGroup) holder.itemView).getChildAt(0);
    }

    @Test
    public void muestraLas31CategoriasConNombreImagenYEtiqueta() {
        AnyadirTema a = abrir();
        assertEquals(31, ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount());

        int[] vistas = new int[31];
        for (int p = 0; p < 31; p++) {
            View categoria = fila(a, p).getChildAt(1);
            // Categories are numbered from 1, so category c is counted at index c - 1; for
            // example, if position 0 holds category 12, vistas[11] becomes 1.
            int c = VariablesGlobales.ORDEN_CATEGORIAS[p];
            vistas[c - 1]++;
            // The expected label is looked up by resource name, "t" followed by the category
            // number (t12 for category 12).
            assertEquals(a.getString(a.getResources().getIdentifier("t" + c, "string", a.getPackageName())),
                    ((TextView) categoria.findViewById(R.id.texto)).getText().toString());
            assertTrue("cat_" + c, muestra(((ImageView) categoria.findViewById(R.id.imagen)).getDrawable(), "cat_" + c));
            ImageView editable = categoria.findViewById(R.id.edit_label);
            // The edit icon must have a drawable exactly when CATEGORIAS_EDITABLES marks that
            // category as editable.
            assertEquals("categoría " + c, VariablesGlobales.CATEGORIAS_EDITABLES[c - 1], editable.getDrawable() != null);
        }
        int[] unaVezCada = new int[31];
        Arrays.fill(unaVezCada, 1);
        // A count of 1 in every slot proves the order is a permutation of the 31 categories, with
        // none missing or repeated.
        assertArrayEquals(unaVezCada, vistas);

        // Cada visita las desordena de nuevo
        int[] antes = VariablesGlobales.ORDEN_CATEGORIAS.clone();
        abrir();
        assertFalse(Arrays.equals(antes, VariablesGlobales.ORDEN_CATEGORIAS));
    }

    @Test
    public void tocarUnaFilaAbreElEditorDeSuCategoria() {
        AnyadirTema a = abrir();
        // The category is read before the click so it can be compared with the extra passed to the
        // editor.
        int c = VariablesGlobales.ORDEN_CATEGORIAS[3];

        assertTrue(fila(a, 3).getChildAt(1).performClick());

        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(AnyadirMarco.class.getName(), editor.getComponent().getClassName());
        // A value of 0 would mean the "tema" extra is missing, since no category is numbered 0.
        assertEquals(c, editor.getIntExtra("tema", 0));
        assertTrue(a.isFinishing());
        List<String> eventos = eventos();
        assertTrue(eventos.toString(), eventos.contains("click_posicion_03"));
        // The category number is zero-padded to two digits, so category 7 must produce
        // "click_categoria_07".
        assertTrue(eventos.toString(), eventos.contains(String.format("click_categoria_%02d", c)));
    }

    @Test
    public void nativoTrasLaPosicion4SalvoEnModoPro() {
        AnyadirTema a = abrir();
        ViewGroup conNativo = fila(a, 4);
        assertEquals(3, conNativo.getChildCount());
        // The third child is the native ad slot, sized to the tam150 dimension.
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.tam150), conNativo.getChildAt(2).getLayoutParams().height);
        assertEquals(2, fila(a, 5).getChildCount());

        CommonAds.setProMode(true);
        // Pro mode is switched on after the screen is open and the row is bound again, so this
        // checks that the ad decision is made at bind time.
        assertEquals(2, fila(a, 4).getChildCount());
    }

    @Test
    public void enUnaFechaSenyaladaLaDestacadaAbreSuCategoria() throws Exception {
        // With no special date, the featured image stays GONE.
        PantallasDePrueba.hoyEs(null);
        assertEquals(View.GONE, abrir().findViewById(R.id.destacada).getVisibility());

        PantallasDePrueba.hoyEs(ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB);
        AnyadirTema a = abrir();
        ImageView destacada = a.findViewById(R.id.destacada);
        assertEquals(View.VISIBLE, destacada.getVisibility());
        // On the LGTB day the banner shows cat_dest_31, and tapping it opens the editor on
        // category 31.
        assertTrue(muestra(destacada.getDrawable(), "cat_dest_31"));

        assertTrue(destacada.performClick());
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(AnyadirMarco.class.getName(), editor.getComponent().getClassName());
        assertEquals(31, editor.getIntExtra("tema", 0));
        assertTrue(eventos().contains("destacada_dia_lgtb_click"));
    }

    @Test
    public void atrasVuelveASplash() {
        AnyadirTema a = abrir();
        a.onBackPressed();
        // abiertas reports the activities started from this one, which must be only Splash.
        assertEquals(List.of(Splash.class.getName()), abiertas(a));
        assertTrue(a.isFinishing());
    }
}
