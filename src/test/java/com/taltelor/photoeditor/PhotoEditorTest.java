/*
 * Runs Modulo_Photo_Editor end to end under Robolectric with native graphics. abrirEditor creates
 * the host activity, registers the result listener with preparar, and only then starts and resumes
 * the host. It writes a 200x100 grey PNG and calls lanzarEditor, then builds the editor from the
 * intent captured from the host. Each test presses buttons through pulsar and waits with esperar
 * until the editor finishes. It then passes the editor's result code and intent back to the host
 * with receiveResult, which makes the listener fill editada and ruta_editada. rojoVistaPrevia
 * samples the preview's centre pixel to detect visual changes.
 */
package com.taltelor.photoeditor;

import static com.taltelor.cargarguardar.DispositivoCargarGuardar.esperar;
import static com.taltelor.cargarguardar.DispositivoCargarGuardar.foto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltelor.cargarguardar.DispositivoCargarGuardar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * El photo editor abierto con lanzarEditor desde una actividad que hizo preparar: lo editado
 * vuelve al listener (extra url_foto).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DispositivoCargarGuardar.EscanerDeMedios.class)
public class PhotoEditorTest {

    private AppCompatActivity app;
    private Intent abrir;
    private Modulo_Photo_Editor editor;
    private Bitmap editada;
    private String ruta_editada;

    @Before
    public void abrirEditor() throws Exception {
        // Only create() here: preparar runs while the host is created but not yet started, and
        // start/resume follow below.
        ActivityController<AppCompatActivity> controlador = Robolectric.buildActivity(AppCompatActivity.class).create();
        app = controlador.get();
        Modulo_Photo_Editor.preparar(app, new Modulo_Photo_Editor.PhotoEditorListener() {
            @Override
            public void onPhotoEditResult(Bitmap nuevoBitmap, String nuevoBitmapPath) {
                editada = nuevoBitmap;
                ruta_editada = nuevoBitmapPath;
            }
        });
        controlador.start().resume().visible();

        // A 200x100 image makes a quarter turn visible as swapped width and height (100x200).
        File original = foto(new File(app.getFilesDir(), "original.png"), 200, 100, Color.rgb(100, 100, 100), Bitmap.CompressFormat.PNG);
        Modulo_Photo_Editor.lanzarEditor(original.getPath(), app);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // editor activity itself from that same intent.
        abrir = shadowOf(app).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(Modulo_Photo_Editor.class, abrir).setup().get();
        // Drains the main looper so that the photo is loaded before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pulsar(int id) {
        // Idles after every click so work posted by the click handler runs before the next step.
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rojoVistaPrevia() {
        // Assumes the preview ImageView with id foto holds a BitmapDrawable; the cast throws
        // otherwise.
        Bitmap bm = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.foto)).getDrawable()).getBitmap();
        return Color.red(bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2));
    }

    /** Rotar y finalizar: el listener recibe la foto girada y su ruta en files/In_Photo_Editor. */
    @Test
    public void devuelveLaFotoEditada() throws Exception {
        // Opens rotation mode, turns right once and confirms, giving one quarter turn: 200x100
        // becomes 100x200 as checked below.
        pulsar(R.id.rotar);
        pulsar(R.id.rotar_derecha);
        pulsar(R.id.finalizar_rotar);
        pulsar(R.id.finalizar);
        // Polls until the editor is finishing, since saving may complete after the click returns.
        esperar(() -> editor.isFinishing());

        // Delivers the editor's result to the host as the system would, which triggers
        // onPhotoEditResult.
        shadowOf(app).receiveResult(abrir, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(new File(app.getFilesDir(), "In_Photo_Editor"), new File(ruta_editada).getParentFile());
        // The source was a PNG, yet the edited file is expected to be written as .jpg.
        assertTrue(ruta_editada.endsWith(".jpg"));
        assertEquals(100, editada.getWidth());
        assertEquals(200, editada.getHeight());
    }

    /** Blanco y negro en una foto de 12 megapíxeles: la mitad oscura sale negra y la clara, blanca. */
    @Test
    public void blancoYNegroDeUnaFotoGrande() throws Exception {
        // 4000x3000 is 12 million pixels; the clip paints the left half (x 0 to 2000) grey 150
        // over a 250 background, giving one dark and one light half.
        Bitmap bm = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(250, 250, 250));
        Canvas lienzo = new Canvas(bm);
        lienzo.clipRect(0, 0, 2000, 3000);
        lienzo.drawColor(Color.rgb(150, 150, 150));
        File grande = new File(app.getFilesDir(), "grande.jpg");
        try (FileOutputStream fos = new FileOutputStream(grande)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        }
        Modulo_Photo_Editor.lanzarEditor(grande.getPath(), app);
        abrir = shadowOf(app).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(Modulo_Photo_Editor.class, abrir).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        pulsar(R.id.filtro);
        // Waits until the filter thumbnails have click listeners, since they are set up after the
        // filter panel opens.
        esperar(() -> editor.findViewById(R.id.filtro4).hasOnClickListeners());
        pulsar(R.id.filtro4);
        pulsar(R.id.finalizar_filtros);
        pulsar(R.id.finalizar);
        esperar(() -> editor.isFinishing());

        shadowOf(app).receiveResult(abrir, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Pixel (1000,1500) lies in the dark half and must come out near black (red below 50), and
        // (3000,1500) in the light half near white; getPixel at x 3000 also requires the result to
        // stay at least 3001 pixels wide.
        assertTrue(Color.red(editada.getPixel(1000, 1500)) < 50);
        assertTrue(Color.red(editada.getPixel(3000, 1500)) > 200);
    }

    /** Volver de los ajustes deja la vista previa como estaba antes de mover la barra de brillo. */
    @Test
    public void volverDeAjustesDescartaElBrillo() throws Exception {
        int antes = rojoVistaPrevia();
        pulsar(R.id.ajustes);
        View barra = editor.findViewById(R.id.barra_brillo);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the bar's bottom edge (x 1, y equal to its height) is expected
        // to raise the centre red value by more than 50.
        barra.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, barra.getHeight(), 0));
        assertTrue(rojoVistaPrevia() > antes + 50);

        pulsar(R.id.volver_ajustes);
        // A tolerance of 2 absorbs rounding when the preview is redrawn without the brightness
        // change.
        assertEquals(antes, rojoVistaPrevia(), 2);
    }
}
