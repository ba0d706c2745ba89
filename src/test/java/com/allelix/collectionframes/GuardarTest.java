/*
 * Robolectric tests of the Guardar save-and-share screen. Each test resets static app state, runs
 * Splash for its start-up, writes a 60×40 blue JPEG into the app's files, and opens Guardar with
 * that path in the "nombre_archivo" extra. abrir and pulsar drain the main looper after every
 * step, so posted UI work has run before any assert. abrir also empties the queue of started
 * activities, so a test sees only what its own clicks launch. The rate and store popup tests
 * depend on counters that Guardar keeps across presses and openings, and some tests preset
 * contador_tienda in the "variables" preferences.
 */
package com.allelix.collectionframes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.taltelor.inapp.AAAConfigInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static com.allelix.collectionframes.PantallasDePrueba.abiertas;
import static com.allelix.collectionframes.PantallasDePrueba.eventos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guardar y compartir (Guardar): la vista previa, el JPEG en la galería, el envío por el FileProvider
 * y los popups de valorar y de tienda según los contadores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardarTest {

    /**
     * Written fresh in setup; its path is all Guardar receives, and its 60×40 size is what the
     * preview, the saved file and the shared file are checked against.
     */
    private File foto;
    /**
     * Preferences file whose contador_tienda value the store-popup tests preset before opening
     * Guardar.
     */
    private SharedPreferences variables;

    @Before
    public void appIniciadaConUnaFotoEnmarcada() throws Exception {
        // Resets static state first, so purchases, pro mode or fake dates from an earlier test
        // cannot change which popups appear.
        PantallasDePrueba.arranqueNuevo();
        // Splash runs only for its start-up side effects; its activity is not kept.
        Robolectric.buildActivity(Splash.class).setup();
        ShadowLooper.idleMainLooper();

        foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "marco.jpg");
        // Solid blue so the preview can be checked by colour, and 60×40 so width and height cannot
        // be swapped unnoticed.
        Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream salida = new FileOutputStream(foto)) {
            // Quality 95 keeps the lossy colours close to pure blue, so the colour thresholds on
            // the preview still hold.
            bm.compress(Bitmap.CompressFormat.JPEG, 95, salida);
        }
        variables = RuntimeEnvironment.getApplication().getSharedPreferences("variables", 0);
    }

    private Guardar abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Guardar.class).putExtra("nombre_archivo", foto.getPath());
        Guardar g = Robolectric.buildActivity(Guardar.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Drains the started-activity queue, so later asserts only see activities launched by the
        // test's own clicks.
        abiertas(g);
        return g;
    }

    private void pulsar(Guardar g, int id) {
        // performClick returns false when the view has no click listener, so a button that lost
        // its handler fails here.
        assertTrue(g.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void muestraLaFotoQueRecibe() {
        // Unwraps the preview to the bitmap Guardar loaded; the cast fails if the preview is not a
        // BitmapDrawable.
        Bitmap vista = ((BitmapDrawable) ((ImageView) abrir().findViewById(R.id.foto)).getDrawable()).getBitmap();
        assertEquals(60, vista.getWidth());
        assertEquals(40, vista.getHeight());
        // Thresholds rather than exact equality, because JPEG encoding shifts pixel values
        // slightly away from pure blue.
        assertTrue(Color.blue(vista.getPixel(30, 20)) > 200 && Color.red(vista.getPixel(30, 20)) < 50);
    }

    @Test
    public void guardaUnJpegEnLaGaleriaYComparteConElProveedor() throws Exception {
        Guardar g = abrir();

        pulsar(g, R.id.guardar);
        // Saving writes into a folder named after the app under the public Pictures directory;
        // storage is new for each test, so exactly one file is expected.
        File carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), g.getString(R.string.app_name));
        File[] guardadas = carpeta.listFiles();
        assertEquals(1, guardadas.length);
        // For example saved_123.jpg matches, but saved_.jpg or saved_1.png does not.
        assertTrue(guardadas[0].getName().matches("saved_\\d+\\.jpg"));
        // outMimeType is filled in while decoding, which proves the content is JPEG and not just a
        // file named .jpg.
        BitmapFactory.Options formato = new BitmapFactory.Options();
        assertEquals(60, BitmapFactory.decodeFile(guardadas[0].getPath(), formato).getWidth());
        assertEquals("image/jpeg", formato.outMimeType);

        pulsar(g, R.id.compartir);
        // Sharing goes through a chooser, and the real send intent is carried in EXTRA_INTENT.
        Intent selector = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", envio.getType());
        Uri compartida = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must belong to the app's FileProvider (package name plus .provider). Reading it
        // back through the ContentResolver proves that the provider resolves the file.
        assertEquals(g.getPackageName() + ".provider", compartida.getAuthority());
        try (InputStream is = g.getContentResolver().openInputStream(compartida)) {
            assertEquals(60, BitmapFactory.decodeStream(is).getWidth());
        }
    }

    @Test
    public void pideValorarEnLaAccion4_11Y21() {
        Guardar g = abrir();
        View popup = g.findViewById(R.id.popup_rateus);
        List<Integer> conPopup = new ArrayList<>();
        // Twenty-two presses that alternate save (odd actions) and share (even actions). Whenever
        // the rate popup shows, its number is recorded and the popup is closed, so the next press
        // starts with it hidden.
        for (int accion = 1; accion <= 22; accion++) {
            pulsar(g, accion % 2 == 0 ? R.id.compartir : R.id.guardar);
            if (popup.getVisibility() == View.VISIBLE) {
                conPopup.add(accion);
                pulsar(g, R.id.cerrar_popup_rateus);
                assertEquals(View.GONE, popup.getVisibility());
            }
        }
        // Popups after the 4th, 11th and 21st action, counted over both buttons together: gaps of
        // 7 and then 10.
        assertEquals(List.of(4, 11, 21), conPopup);

        // Clears the share choosers launched by the loop, so the next started activity is the
        // store intent.
        abiertas(g);
        pulsar(g, R.id.rateus);
        // The rate button opens the store URI for this app's own package.
        assertEquals(Uri.parse("market://details?id=" + g.getPackageName()), shadowOf(g).getNextStartedActivity().getData());
        // The click is also sent as an analytics event, which eventos reads back from the log.
        assertTrue(eventos().contains("popup_ratus_pantalla_guardar_clickado"));
    }

    @Test
    public void ofreceLaTiendaEnLaApertura2_5Y11() {
        List<Integer> conPopup = new ArrayList<>();
        // A new Guardar is opened on each pass. Only openings 2, 5 and 11 out of 12 may show the
        // store popup.
        for (int apertura = 1; apertura <= 12; apertura++) {
            if (abrir().findViewById(R.id.popup_tienda).getVisibility() == View.VISIBLE) conPopup.add(apertura);
        }
        assertEquals(List.of(2, 5, 11), conPopup);
    }

    @Test
    public void sinPopupDeTiendaConLaMarcaDeAguaCompradaOLaTiendaApagada() {
        // Only the watermark product is bought, and the counter is 1, a value that shows the popup
        // in elPopupYElBotonAbrenLaTienda; the purchase alone must suppress it.
        PantallasDePrueba.sinComprasSalvo(AAAConfigInApp.ID_WATERMARK);
        variables.edit().putInt("contador_tienda", 1).commit();
        assertEquals(View.GONE, abrir().findViewById(R.id.popup_tienda).getVisibility());

        // Nothing is bought, but the store flag is off; the store button is then hidden with alpha
        // 0 as well.
        PantallasDePrueba.sinComprasSalvo();
        VariablesGlobales.tienda = false;
        variables.edit().putInt("contador_tienda", 4).commit();
        Guardar g = abrir();
        assertEquals(View.GONE, g.findViewById(R.id.popup_tienda).getVisibility());
        assertEquals(0f, g.findViewById(R.id.tienda).getAlpha(), 0f);
    }

    @Test
    public void elPopupYElBotonAbrenLaTienda() {
        // With the counter at 1, the first opening shows the store popup.
        variables.edit().putInt("contador_tienda", 1).commit();
        Guardar g = abrir();

        // The popup's button opens Tienda but leaves Guardar running, so closing the popup
        // afterwards still works.
        pulsar(g, R.id.abrir_tienda);
        assertEquals(List.of(Tienda.class.getName()), abiertas(g));
        assertFalse(g.isFinishing());
        pulsar(g, R.id.cerrar_popup_tienda);
        assertEquals(View.GONE, g.findViewById(R.id.popup_tienda).getVisibility());

        // The store button opens Tienda too, but it also finishes Guardar.
        pulsar(g, R.id.tienda);
        assertEquals(List.of(Tienda.class.getName()), abiertas(g));
        assertTrue(g.isFinishing());
    }
}
