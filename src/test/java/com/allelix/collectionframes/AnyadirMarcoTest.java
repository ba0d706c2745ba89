/*
 * Drives the AnyadirMarco frame editor under Robolectric with native graphics, so bitmaps hold
 * real pixels that sameAs and getPixel can compare. Each test opens the activity with a "tema"
 * category through abrir and presses views through pulsar, which idles the main looper after each
 * click. Outcomes are read from the drawables shown, the queue of started activities and the
 * layers of the two viewports idvp and idvp2. The device side is played by
 * DispositivoCargarGuardar: writing the camera photo, answering the gallery picker and the
 * media-scanner shadow. sinCompras runs both before and after each test, because purchase state in
 * In_InappManager is static.
 */
package com.allelix.collectionframes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ComprasDePrueba;
import com.talrerel.fotos.viewport.In_DrawViewPort;
import com.talrerel.fotos.viewport.LayerTextoInfo;
import com.taltelor.cargarguardar.DispositivoCargarGuardar;
import com.taltelor.cargarguardar.In_CargarImagen;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;
import com.taltelor.photoeditor.Modulo_Photo_Editor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editor de marcos (AnyadirMarco) con Robolectric como anfitrión: la cámara, la galería y el
 * escáner de medios del dispositivo los hace el test; el resto es el código de la app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DispositivoCargarGuardar.EscanerDeMedios.class)
public class AnyadirMarcoTest {

    /**
     * The controller is kept so the filters test can pause and resume the activity after buying,
     * which makes the screen refresh the purchase indicator.
     */
    private ActivityController<AnyadirMarco> controlador;

    private AnyadirMarco abrir(int tema) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnyadirMarco.class).putExtra("tema", tema);
        // setup runs the activity up to resumed. Idling afterwards lets layout-dependent work,
        // such as sizing the frame view, finish before the test reads sizes or drawables.
        controlador = Robolectric.buildActivity(AnyadirMarco.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controlador.get();
    }

    private void pulsar(View v) {
        // Asserting that performClick returned true checks that the view really has a click
        // listener, so a tap on the wrong view fails here instead of silently doing nothing.
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Sin compras (el estado de In_InappManager es estático y pasa de un test a otro). */
    @Before
    @After
    public void sinCompras() {
        VariablesGlobales.tienda = true;
        // Clears the test purchases, then reinitialises In_InappManager with a throwaway activity.
        // Idling lets whatever the manager posts finish, so every test starts from the same
        // no-purchase state.
        ComprasDePrueba.limpiar();
        In_InappManager.inicializar(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLooper.idleMainLooper();
    }

    private boolean muestra(Drawable d, String recurso) {
        Context c = RuntimeEnvironment.getApplication();
        // The drawable is looked up by name at run time and its pixels are compared exactly. The
        // cast means a drawable that is not a BitmapDrawable fails with a ClassCastException.
        int id = c.getResources().getIdentifier(recurso, "drawable", c.getPackageName());
        return ((BitmapDrawable) d).getBitmap().sameAs(BitmapFactory.decodeResource(c.getResources(), id));
    }

    /** Color con que se ve la esquina (el borde) de un drawable, con su filtro de color. */
    private int colorBorde(Drawable d) {
        // Drawing the drawable into a bitmap at its intrinsic size applies its colour filter.
        // Pixel (2,2) then gives the colour actually seen at the top-left border.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    private ImageView miniatura(AnyadirMarco a, int i) {
        // Each entry of ll_marcos is a FrameLayout wrapping the thumbnail ImageView. The tests
        // click that FrameLayout through getParent.
        return (ImageView) ((FrameLayout) ((LinearLayout) a.findViewById(R.id.ll_marcos)).getChildAt(i)).getChildAt(0);
    }

    private ImageView sticker(AnyadirMarco a, int posicion) {
        // RecyclerView.getChildAt indexes the visible children, which match the adapter positions
        // only while the list is scrolled to the top, as it is in these tests.
        return (ImageView) ((FrameLayout) ((RecyclerView) a.findViewById(R.id.rv_stickers)).getChildAt(posicion)).getChildAt(0);
    }

    private String siguienteActividad(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private int capas(In_DrawViewPort idvp) throws Exception {
        // Counts a viewport's layers as the length of the "stickers" array in its exported JSON.
        return new JSONObject(idvp.exportarJsonStickers()).getJSONArray("stickers").length();
    }

    /** La cámara del dispositivo: escribe la foto donde se le pide y responde OK. */
    private void hacerFoto(AnyadirMarco a, int color) throws Exception {
        pulsar(a.findViewById(R.id.camara));
        pulsar(a.findViewById(R.id.popup_cam));
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
        Uri destino = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        DispositivoCargarGuardar.foto(new File(destino.getPath()), 80, 60, color, Bitmap.CompressFormat.JPEG);
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * With width W, the frame view's height must be (int)(W * 1.18125). For example, W = 1000
     * gives 1181.
     */
    @Test
    public void abreConElMarcoDeSuCategoria() {
        AnyadirMarco a = abrir(7);

        assertTrue(muestra(((ImageView) a.findViewById(R.id.marco)).getDrawable(), "m_7_1"));
        View marco = a.findViewById(R.id.rl_marco_view);
        assertEquals((int) (marco.getWidth() * 1.18125f), marco.getHeight());
        assertNotNull(a.idvp);
        assertNotNull(a.idvp2);
    }

    /**
     * The second thumbnail replaces the main frame with m_5_2 and opens nothing. The third opens
     * Tienda, and the main frame stays m_5_2.
     */
    @Test
    public void marcoLibreLoCambiaYBloqueadoAbreLaTienda() {
        AnyadirMarco a = abrir(5);
        pulsar(a.findViewById(R.id.marcos));
        assertEquals(View.VISIBLE, a.findViewById(R.id.contenedor_marcos).getVisibility());
        assertTrue(muestra(miniatura(a, 0).getDrawable(), "mini_m_5_1"));

        pulsar((View) miniatura(a, 1).getParent());
        assertTrue(muestra(((ImageView) a.findViewById(R.id.marco)).getDrawable(), "m_5_2"));
        assertEquals(null, siguienteActividad(a));

        // el marco 3 de las categorías 1 a 22 es premium
        pulsar((View) miniatura(a, 2).getParent());
        assertEquals(Tienda.class.getName(), siguienteActividad(a));
        assertTrue(muestra(((ImageView) a.findViewById(R.id.marco)).getDrawable(), "m_5_2"));
    }

    @Test
    public void botonDeCategoriaCambiaStickersYMiniaturas() {
        AnyadirMarco a = abrir(5);
        pulsar(a.findViewById(R.id.stickers));
        assertTrue(muestra(sticker(a, 0).getDrawable(), "s_5_1"));

        // Child 23 of the zero-based category row is category 24, so the first sticker becomes
        // s_24_1.
        pulsar(((LinearLayout) a.findViewById(R.id.ll_cat_stickers)).getChildAt(23));
        assertTrue(muestra(sticker(a, 0).getDrawable(), "s_24_1"));
        // desde la categoría 24 (salvo la 30) solo el primer sticker es libre
        pulsar(sticker(a, 1));
        assertEquals(Tienda.class.getName(), siguienteActividad(a));

        // Opening the frames panel now shows category 24 thumbnails, while the main frame remains
        // the m_5_1 picked at startup.
        pulsar(a.findViewById(R.id.marcos));
        assertTrue(muestra(miniatura(a, 0).getDrawable(), "mini_m_24_1"));
        assertTrue(muestra(miniatura(a, 2).getDrawable(), "mini_m_24_3"));
        // el marco en pantalla no cambia hasta elegir uno
        assertTrue(muestra(((ImageView) a.findViewById(R.id.marco)).getDrawable(), "m_5_1"));
    }

    /**
     * Category 30 shows a colour list with one item per entry of colores_marcos. Choosing a colour
     * recolours the thumbnails at once (green below 100), but the main frame keeps green above 200
     * until a frame is picked. After that its border is red above 150 and green below 100.
     */
    @Test
    public void colorDeLaCategoria30TineMiniaturasYDespuesElMarco() {
        AnyadirMarco a = abrir(30);
        pulsar(a.findViewById(R.id.marcos));
        RecyclerView colores = a.findViewById(R.id.rv_col_marcos);
        assertEquals(View.VISIBLE, colores.getVisibility());
        assertEquals(VariablesGlobales.colores_marcos.length, colores.getAdapter().getItemCount());

        // colores_marcos[1] = #e53935
        pulsar(((ViewGroup) colores.getChildAt(1)).getChildAt(0));
        assertTrue(Color.green(colorBorde(miniatura(a, 0).getDrawable())) < 100);
        ImageView marco = a.findViewById(R.id.marco);
        assertTrue(Color.green(colorBorde(marco.getDrawable())) > 200);

        pulsar((View) miniatura(a, 1).getParent());
        int c = colorBorde(marco.getDrawable());
        assertTrue(Color.red(c) > 150 && Color.green(c) < 100);
    }

    @Test
    public void tocarUnStickerAnyadeUnaCapa() throws Exception {
        AnyadirMarco a = abrir(5);
        pulsar(a.findViewById(R.id.stickers));
        assertEquals(0, capas(a.idvp2));

        // A sticker tap adds exactly one layer to idvp2 and leaves the photo viewport idvp without
        // layers.
        pulsar(sticker(a, 0));
        assertEquals(1, capas(a.idvp2));
        assertEquals(0, capas(a.idvp));
    }

    @Test
    public void formularioDeTextoAnyadeElTextoConLaFuenteYElColorElegidos() throws Exception {
        AnyadirMarco a = abrir(5);
        pulsar(a.findViewById(R.id.texto));
        assertTrue(a.idvp2.texto_isVisible());

        // cada visor pone su formulario a pantalla completa sobre la actividad: el último es el de idvp2
        ViewGroup pantalla = a.findViewById(android.R.id.content);
        // Each viewport adds its own full-screen form to the content view. The last child is
        // idvp2's form because it was added last.
        View form = pantalla.getChildAt(pantalla.getChildCount() - 1);
        // la fuente y el color 0 son los seleccionados al abrir: se eligen los de la posición 1
        RecyclerView fuentes = form.findViewById(com.talrerel.fotos.viewport.R.id.rv_fuentes);
        pulsar(fuentes.getChildAt(1));
        RecyclerView colores = form.findViewById(com.talrerel.fotos.viewport.R.id.rv_colores);
        pulsar(colores.getChildAt(1));
        ((EditText) form.findViewById(com.talrerel.fotos.viewport.R.id.input)).setText("Hola");
        pulsar(form.findViewById(com.talrerel.fotos.viewport.R.id.aceptarTexto));

        ArrayList<LayerTextoInfo> escritos = new ArrayList<>();
        // The text layer is not read at once after accepting. The condition keeps collecting the
        // layers with text "Hola" until at least one exists.
        DispositivoCargarGuardar.esperar(() -> {
            for (LayerTextoInfo t : a.idvp2.getInfoLayersTexto()) if ("Hola".equals(t.texto)) escritos.add(t);
            return !escritos.isEmpty();
        });
        // The new layer carries the font at position 1 from getFuente(1) and the colour parsed
        // from COLECCION_COLORES[1], and the form is hidden after accepting.
        assertEquals(a.idvp2.getFuente(1), escritos.get(0).fuente);
        assertEquals(Color.parseColor(com.talrerel.fotos.viewport.Config.COLECCION_COLORES[1]), escritos.get(0).color);
        assertFalse(a.idvp2.texto_isVisible());
    }

    @Test
    public void marcoDeCategoriaEditableMuestraSusTextos() throws Exception {
        AnyadirMarco a = abrir(24);

        // A frame of category 24 brings two text layers. The test waits until both exist, then
        // checks that their texts are the strings marco_24_1_0_texto and marco_24_1_1_texto.
        DispositivoCargarGuardar.esperar(() -> a.idvp2.getInfoLayersTexto().size() == 2);
        Set<String> textos = new HashSet<>();
        for (LayerTextoInfo t : a.idvp2.getInfoLayersTexto()) textos.add(t.texto);
        Context c = RuntimeEnvironment.getApplication();
        for (int capa = 0; capa < 2; capa++) {
            int id = c.getResources().getIdentifier("marco_24_1_" + capa + "_texto", "string", c.getPackageName());
            assertTrue(textos.contains(c.getString(id)));
        }
    }

    @Test
    public void galeriaYCamaraPonenLaFotoEnElVisorDeAbajo() throws Exception {
        // Permissions are granted before opening the activity, so both sources are used directly
        // in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        AnyadirMarco a = abrir(5);

        // galería: el selector del sistema devuelve la Uri de la imagen elegida
        pulsar(a.findViewById(R.id.camara));
        assertEquals(View.VISIBLE, a.findViewById(R.id.popup_camara_galeria).getVisibility());
        pulsar(a.findViewById(R.id.popup_gal));
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(pedido);
        // elegirEnGaleria answers the picker request with an 80x60 blue image. The popup then
        // closes, and the photo lands in idvp as its only layer.
        DispositivoCargarGuardar.elegirEnGaleria(a, pedido.intent, 80, 60, Color.BLUE);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, a.findViewById(R.id.popup_camara_galeria).getVisibility());
        assertEquals(1, capas(a.idvp));
        assertEquals(0, capas(a.idvp2));

        // cámara: la foto nueva sustituye a la anterior
        hacerFoto(a, Color.GREEN);
        assertEquals(View.GONE, a.findViewById(R.id.popup_camara_galeria).getVisibility());
        assertEquals(1, capas(a.idvp));
        assertEquals(0, capas(a.idvp2));
        assertTrue(In_CargarImagen.getRutaUltimaFotoCargada(a).contains(Environment.DIRECTORY_DCIM));
    }

    @Test
    public void editorDeFotosPideFiltersYDevuelveLaFotoEditada() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        AnyadirMarco a = abrir(5);
        hacerFoto(a, Color.RED);
        // After a photo is loaded, exclamacion_noads is visible, and without the ID_FILTERS
        // purchase editar_filtros opens Tienda.
        assertEquals(View.VISIBLE, a.findViewById(R.id.exclamacion_noads).getVisibility());

        pulsar(a.findViewById(R.id.editar_filtros));
        assertEquals(Tienda.class.getName(), siguienteActividad(a));

        ComprasDePrueba.marcarComprado(AAAConfigInApp.ID_FILTERS);
        // After the purchase is marked, the manager is reinitialised and idled, then pause and
        // resume make the screen hide the indicator. Now the same button opens Modulo_Photo_Editor
        // for a result.
        In_InappManager.inicializar(a);
        ShadowLooper.idleMainLooper();
        controlador.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.exclamacion_noads).getVisibility());

        pulsar(a.findViewById(R.id.editar_filtros));
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Modulo_Photo_Editor.class.getName(), pedido.intent.getComponent().getClassName());

        Modulo_Photo_Editor editor = Robolectric.buildActivity(Modulo_Photo_Editor.class, pedido.intent).setup().get();
        ShadowLooper.idleMainLooper();
        editor.findViewById(com.taltelor.photoeditor.R.id.finalizar).performClick();
        // Finishing the editor leaves a result whose "url_foto" file exists. papelera empties idvp
        // first, so the single layer after receiveResult can only come from the edited photo.
        DispositivoCargarGuardar.esperar(editor::isFinishing);
        Intent resultado = shadowOf(editor).getResultIntent();
        assertTrue(new File(resultado.getStringExtra("url_foto")).exists());

        a.idvp.papelera();
        assertEquals(0, capas(a.idvp));
        shadowOf(a).receiveResult(pedido.intent, shadowOf(editor).getResultCode(), resultado);
        ShadowLooper.idleMainLooper();
        assertEquals(1, capas(a.idvp));
    }

    @Test
    public void siguienteGuardaElMarcoEnPrivadoYAbreGuardar() throws Exception {
        AnyadirMarco a = abrir(5);
        View marco = a.findViewById(R.id.rl_marco_view);

        // Saving happens after the click, so the queue is polled until Guardar appears. The path
        // in "nombre_archivo" lies in the app's private files directory, and the decoded image has
        // the frame view's exact size.
        pulsar(a.findViewById(R.id.siguiente));
        ArrayList<Intent> abiertas = new ArrayList<>();
        DispositivoCargarGuardar.esperar(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) abiertas.add(i);
            return !abiertas.isEmpty();
        });
        Intent guardar = abiertas.get(0);
        assertEquals(Guardar.class.getName(), guardar.getComponent().getClassName());
        String ruta = guardar.getStringExtra("nombre_archivo");
        assertTrue(ruta.startsWith(a.getFilesDir().getPath()));
        Bitmap guardada = BitmapFactory.decodeFile(ruta);
        assertEquals(marco.getWidth(), guardada.getWidth());
        assertEquals(marco.getHeight(), guardada.getHeight());
    }

    /**
     * Back closes the open layers one at a time: the camera popup, the stickers panel, then the
     * frames panel, with no dialog and no finish. Only the fourth back shows the exit dialog,
     * whose positive button opens AnyadirTema and finishes the editor.
     */
    @Test
    public void atrasCierraPopupYPanelesAntesDePreguntarSiSalir() {
        AnyadirMarco a = abrir(5);
        pulsar(a.findViewById(R.id.camara));
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.popup_camara_galeria).getVisibility());

        pulsar(a.findViewById(R.id.stickers));
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.contenedor_stickers).getVisibility());

        pulsar(a.findViewById(R.id.marcos));
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.contenedor_marcos).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(a.isFinishing());

        a.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(salir.isShowing());
        salir.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AnyadirTema.class.getName(), siguienteActividad(a));
        assertTrue(a.isFinishing());
    }
}
