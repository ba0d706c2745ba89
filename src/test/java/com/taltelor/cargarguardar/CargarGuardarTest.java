/*
 * Drives the module's test screen under Robolectric with native graphics, while
 * DispositivoCargarGuardar stands in for the gallery, camera and media scanner, and checks
 * loading, cropping, saving and sharing. Most tests click a button on a fresh screen, capture the
 * intent it started through shadowOf, answer it with receiveResult, and read the result back from
 * the foto ImageView through fotoMostrada. Saves and crops finish later, so those tests let a
 * callback fill a one-element array and poll it with esperar, which keeps idling the main looper.
 * Crop tests go through abrirRecortador, which launches the cropper from a bare host activity.
 */
package com.taltelor.cargarguardar;

import static com.taltelor.cargarguardar.DispositivoCargarGuardar.elegirEnGaleria;
import static com.taltelor.cargarguardar.DispositivoCargarGuardar.esperar;
import static com.taltelor.cargarguardar.DispositivoCargarGuardar.foto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Carga (galería, cámara), recorte y guardado de com.taltelor.cargarguardar, desde la pantalla de
 * pruebas del módulo; el sistema (galería, cámara, escáner) lo hace DispositivoCargarGuardar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DispositivoCargarGuardar.EscanerDeMedios.class)
public class CargarGuardarTest {

    /**
     * Screen under test, rebuilt by abrirPruebas before each test method.
     */
    private In_cargarGuardar_pruebas pruebas;

    @Before
    public void abrirPruebas() {
        // setup() takes the activity through create, start, resume and visible, which the later
        // reads of view widths depend on.
        pruebas = Robolectric.buildActivity(In_cargarGuardar_pruebas.class).setup().get();
        // Granted on the shadow application so permission checks for the camera and media images
        // pass with no prompt.
        shadowOf(pruebas.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Casts straight to BitmapDrawable, so it only works once a picture has been set on the view.
     */
    private Bitmap fotoMostrada() {
        return ((BitmapDrawable) ((ImageView) pruebas.findViewById(R.id.foto)).getDrawable()).getBitmap();
    }

    /** La foto elegida en la galería llega reducida (potencia de 2, lado corto >= ancho de foto). */
    @Test
    public void galeriaEntregaLaFotoElegida() throws Exception {
        // Read before the pick because every expected size below is a multiple of this on-screen
        // width.
        int ancho = pruebas.findViewById(R.id.foto).getWidth();

        pruebas.findViewById(R.id.galeria).performClick();
        Intent pedido = shadowOf(pruebas).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pedido.getAction());
        // Example: a picture 5w by 3w has a short side of 3w. Halving once gives 2.5w by 1.5w, and
        // 1.5w is still at least w. Halving again would give 0.75w, which is below w, so the
        // expected factor is 2. The integer divisions below match that.
        elegirEnGaleria(pruebas, pedido, ancho * 5, ancho * 3, Color.BLUE);

        assertEquals(ancho * 5 / 2, fotoMostrada().getWidth());
        assertEquals(ancho * 3 / 2, fotoMostrada().getHeight());
        // Checks a pixel as well as the size, so the shown picture is the one picked and not some
        // other bitmap.
        assertEquals(Color.BLUE, fotoMostrada().getPixel(10, 10));
        // La ruta que usará el editor de fotos es la de la foto original
        BitmapFactory.Options medidas = new BitmapFactory.Options();
        // inJustDecodeBounds decodes only the header, so outWidth gives the stored size without
        // loading pixels. A value of 5w shows the saved path points at the full-size original, not
        // the reduced copy.
        medidas.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(In_CargarImagen.getRutaUltimaFotoCargada(pruebas), medidas);
        assertEquals(ancho * 5, medidas.outWidth);
    }

    /** La cámara escribe la foto en DCIM/<app_name> y esa foto llega a la pantalla. */
    @Test
    public void camaraEntregaLaFotoTomada() throws Exception {
        pruebas.findViewById(R.id.camara).performClick();
        Intent pedido = shadowOf(pruebas).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
        // Only the path of the EXTRA_OUTPUT uri is used, so it must be a file path inside DCIM
        // under the app name.
        Uri destino = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pruebas.getString(R.string.app_name));
        assertEquals(dcim.getPath(), new File(destino.getPath()).getParent());

        // Plays the camera by writing a 120 by 90 red JPEG where asked, then answers with null
        // data, as a capture with EXTRA_OUTPUT does.
        foto(new File(destino.getPath()), 120, 90, Color.RED, Bitmap.CompressFormat.JPEG);
        shadowOf(pruebas).receiveResult(pedido, Activity.RESULT_OK, null);

        // The size comes through unchanged, so no reduction applies to a picture this small.
        assertEquals(120, fotoMostrada().getWidth());
        assertEquals(90, fotoMostrada().getHeight());
        assertEquals(destino.getPath(), In_CargarImagen.getRutaUltimaFotoCargada(pruebas));
    }

    /** Los flujos que abre la carga de la foto se cierran al terminar. */
    @Test
    public void cargaCierraLosFlujos() throws Exception {
        // A PNG in memory, served at a content uri by a supplier that counts opens and closes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 95, png);
        Uri uri = Uri.parse("content://prueba/foto.png");
        int[] abiertos = new int[1];
        // Each open adds one and each close of the returned stream takes one away, so the count
        // ends at zero only if every stream the loader opened was closed, however many there were.
        shadowOf(pruebas.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            abiertos[0]++;
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    abiertos[0]--;
                }
            };
        });

        pruebas.findViewById(R.id.galeria).performClick();
        Intent pedido = shadowOf(pruebas).getNextStartedActivityForResult().intent;
        // The uri goes straight into the result intent and skips MediaStore, so only the counting
        // supplier serves it.
        shadowOf(pruebas).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(100, fotoMostrada().getWidth());
        assertEquals(0, abiertos[0]);
    }

    /** La foto de la cámara se endereza según su orientación EXIF. */
    @Test
    public void camaraGiraLaFotoSegunExif() throws Exception {
        pruebas.findViewById(R.id.camara).performClick();
        Intent pedido = shadowOf(pruebas).getNextStartedActivityForResult().intent;
        Uri destino = pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        foto(new File(destino.getPath()), 120, 90, Color.RED, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(destino.getPath());
        // ROTATE_90 is written into the file before the result arrives, so the loader must read it
        // from disk. The expected 90 by 120 is the 120 by 90 picture with its sides swapped.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(pruebas).receiveResult(pedido, Activity.RESULT_OK, null);

        assertEquals(90, fotoMostrada().getWidth());
        assertEquals(120, fotoMostrada().getHeight());
    }

    /** Una carpeta aún sin crear, pública o privada, da una lista vacía. */
    @Test
    public void listaDeCarpetaSinCrearVacia() {
        // A missing folder must give an empty array rather than null, for both the public and the
        // private list.
        assertEquals(0, In_CargarImagen.getListaImagenes("sin_crear", pruebas).length);
        assertEquals(0, In_CargarImagen.getListaImagenesPrivadas("sin_crear", pruebas).length);
    }

    /** Abre el recortador de galería como lo hace la app; el recorte aceptado queda en recorte[0]. */
    private static In_CargarImagen_Recortador abrirRecortador(final Bitmap[] recorte) {
        // A bare AppCompatActivity stands in for the host app that launches the cropper.
        AppCompatActivity app = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The 1f ratio is why recortadorDevuelveElRecorte expects a square crop. The listener
        // stores the accepted bitmap for the caller.
        Modulo_Cargar_Guardar_Imgs.lanzarRecortador(app, In_CargarImagen.Modo.Galeria, 1f, new In_FotoSeleccionadaListener() {
            @Override
            public void onFotoSeleccionada(Bitmap imagen) {
                recorte[0] = imagen;
            }
        });
        // The cropper is built from the intent the host started, so it gets the extras
        // lanzarRecortador put on it.
        In_CargarImagen_Recortador recortador = Robolectric.buildActivity(In_CargarImagen_Recortador.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the layout and other work the cropper posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return recortador;
    }

    /** Sin foto aún, rotar no cierra el recortador y aceptar captura la vista en el hilo principal. */
    @Test
    public void recortadorSinFotoRotaYCapturaEnElHiloPrincipal() throws Exception {
        Bitmap[] recorte = new Bitmap[1];
        In_CargarImagen_Recortador recortador = abrirRecortador(recorte);
        // Records the thread that last ran draw on an extra child view, which is drawn whenever
        // the parent is captured.
        Thread[] hilo = new Thread[1];
        ((ViewGroup) recortador.findViewById(R.id.padre_imagen)).addView(new View(recortador) {
            @Override
            public void draw(Canvas canvas) {
                hilo[0] = Thread.currentThread();
                super.draw(canvas);
            }
        });
        // Lets the new child be laid out before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        recortador.findViewById(R.id.rotar).performClick();
        // Cleared after rotating so only a draw caused by aceptar can set it.
        hilo[0] = null;
        recortador.findViewById(R.id.aceptar).performClick();
        // esperar polls up to 500 times at 10 ms, about five seconds, and fails the test if the
        // crop never arrives.
        esperar(() -> recorte[0] != null);

        // In Robolectric the main looper runs on the test thread, so a match means the capture
        // drew on the main thread.
        assertEquals(Thread.currentThread(), hilo[0]);
    }

    /** guardarPrivado deja un PNG en files/CargarGuardar que abrirImagenDesdePrivado vuelve a abrir. */
    @Test
    public void guardadoPrivadoSeVuelveAAbrir() throws Exception {
        ImageView vista = pruebas.findViewById(R.id.foto);
        // A green background gives a known colour to look for at pixel (5, 5) in the saved file.
        vista.setBackgroundColor(Color.GREEN);
        ViewGroup raiz = pruebas.findViewById(android.R.id.content);
        String[] ruta = new String[1];

        In_GuardarImagen.guardarPrivado(vista, pruebas, new In_GuardadoCompletado() {
            @Override
            public void guardadoCompletado(String r) {
                ruta[0] = r;
            }
        });
        // Right after the call the content root holds an extra child. The wait asks for both the
        // callback and its removal, so the check covers the cleanup as well as the save.
        assertEquals(2, raiz.getChildCount());
        esperar(() -> ruta[0] != null && raiz.getChildCount() == 1);

        File guardada = new File(ruta[0]);
        assertEquals(new File(pruebas.getFilesDir(), "CargarGuardar"), guardada.getParentFile());
        assertTrue(guardada.getName().endsWith(".png"));
        // The path is relative to the files directory, which is why the folder name is put in
        // front.
        Bitmap abierta = In_CargarImagen.abrirImagenDesdePrivado(pruebas, "CargarGuardar/" + guardada.getName());
        assertNotNull(abierta);
        assertEquals(vista.getWidth(), abierta.getWidth());
        assertEquals(Color.GREEN, abierta.getPixel(5, 5));
    }

    /** guardar deja un JPEG en Pictures/<app_name>; compartirImagenJPEG lo ofrece por el FileProvider. */
    @Test
    public void guardadoPublicoYCompartido() throws Exception {
        Bitmap bm = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.YELLOW);
        // Nothing waits after this call; the listing below relies on the JPEG already being
        // written.
        In_GuardarImagen.guardar(bm, In_CargarImagen.Formato_imagen.JPG, pruebas);

        File carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pruebas.getString(R.string.app_name));
        File[] guardadas = carpeta.listFiles();
        // Exactly one file is expected, named saved_ followed by digits.
        assertEquals(1, guardadas.length);
        assertTrue(guardadas[0].getName().matches("saved_\\d+\\.jpg"));

        In_GuardarImagen.compartirImagenJPEG(guardadas[0], pruebas);
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent selector = shadowOf(pruebas).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", envio.getType());
        Uri compartida = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider".
        assertEquals(pruebas.getPackageName() + ".provider", compartida.getAuthority());
        // Reading back through the content resolver shows the provider maps the shared uri to the
        // saved 50 by 40 file.
        try (InputStream is = pruebas.getContentResolver().openInputStream(compartida)) {
            Bitmap leida = BitmapFactory.decodeStream(is);
            assertEquals(50, leida.getWidth());
            assertEquals(40, leida.getHeight());
        }
    }

    /** El recortador abre la galería y, al aceptar, devuelve la zona blanca con la proporción pedida. */
    @Test
    public void recortadorDevuelveElRecorte() throws Exception {
        Bitmap[] recorte = new Bitmap[1];
        In_CargarImagen_Recortador recortador = abrirRecortador(recorte);

        // The cropper starts the gallery pick on its own when it opens.
        Intent pedido = shadowOf(recortador).getNextStartedActivityForResult().intent;
        elegirEnGaleria(recortador, pedido, 900, 600, Color.MAGENTA);
        // Lets the picked 900 by 600 picture load and lay out before accepting.
        shadowOf(Looper.getMainLooper()).idle();
        View padre = recortador.findViewById(R.id.padre);

        recortador.findViewById(R.id.aceptar).performClick();
        esperar(() -> recorte[0] != null);

        // A one-pixel tolerance allows for rounding between the on-screen white zone and the
        // bitmap.
        assertEquals(recortador.findViewById(R.id.zona_blanca).getWidth(), recorte[0].getWidth(), 1);
        assertEquals(recorte[0].getWidth(), recorte[0].getHeight(), 1);
        // Being narrower than padre shows the result is a crop and not a capture of the whole
        // screen.
        assertTrue(recorte[0].getWidth() < padre.getWidth());
        assertEquals(Color.MAGENTA, recorte[0].getPixel(recorte[0].getWidth() / 2, recorte[0].getHeight() / 2));
        // The cropper closes itself after giving the result.
        assertTrue(recortador.isFinishing());
    }

    /** Los guardados públicos en PNG llevan .png; la vista se guarda como estaba al pedir el guardado. */
    @Test
    public void guardadoPublicoEnPNG() throws Exception {
        Bitmap bm = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.YELLOW);
        In_GuardarImagen.guardar(bm, In_CargarImagen.Formato_imagen.PNG, pruebas);
        File carpeta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pruebas.getString(R.string.app_name));
        // The only file in the folder must end in .png.
        assertTrue(carpeta.listFiles()[0].getName().matches("saved_\\d+\\.png"));

        ImageView vista = pruebas.findViewById(R.id.foto);
        vista.setBackgroundColor(Color.GREEN);
        String[] ruta = new String[1];
        // With the prefix marco, the file name is expected to be marco_ followed by digits.
        In_GuardarImagen.guardar(vista, "marco", In_CargarImagen.Formato_imagen.PNG, pruebas, new In_GuardadoCompletado() {
            @Override
            public void guardadoCompletado(String r) {
                ruta[0] = r;
            }
        });
        // The colour changes right after the call and before the async save ends. A green pixel in
        // the file shows the view was captured when the save was asked for.
        vista.setBackgroundColor(Color.RED);
        esperar(() -> ruta[0] != null);

        assertTrue(new File(ruta[0]).getName().matches("marco_\\d+\\.png"));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(ruta[0]).getPixel(5, 5));
    }

    /** transparentizar aclara también los vecinos de derecha y abajo del color quitado. */
    @Test
    public void transparentizarAclaraLosVecinos() {
        // A 5 by 5 white bitmap with one red pixel in the middle.
        Bitmap bm = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.WHITE);
        bm.setPixel(2, 2, Color.RED);

        Bitmap transparente = In_GuardarImagen.transparentizar(bm, Color.RED, 10);

        // 0 is fully transparent. The red pixel, its right neighbour, the one below it and the
        // diagonal at (3, 3) must all be cleared. The corner at (4, 4) stays white, so the effect
        // does not spread further.
        assertEquals(0, transparente.getPixel(2, 2));
        assertEquals(0, transparente.getPixel(3, 2));
        assertEquals(0, transparente.getPixel(2, 3));
        assertEquals(0, transparente.getPixel(3, 3));
        assertEquals(Color.WHITE, transparente.getPixel(4, 4));
    }
}
