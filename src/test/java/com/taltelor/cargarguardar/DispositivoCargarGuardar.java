package com.taltelor.cargarguardar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * Lo que en el teléfono hace el sistema: la galería (una Uri de MediaStore),
 * la cámara (escribe la foto donde se le pide) y el escáner de medios (avisa de cada archivo).
 */
public class DispositivoCargarGuardar {

    /** El escáner de medios del sistema: contesta cada ruta escaneada (uri null si no la indexa). */
    @Implements(MediaScannerConnection.class)
    public static class EscanerDeMedios {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null)
                for (String ruta : paths)
                    callback.onScanCompleted(ruta, null);
        }
    }

    /** Un archivo de imagen de un solo color. */
    public static File foto(File archivo, int ancho, int alto, int color, Bitmap.CompressFormat formato) throws IOException {
        Bitmap bm = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        archivo.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(archivo)) {
            bm.compress(formato, 95, fos);
        }
        return archivo;
    }

    /** La galería: la foto está en MediaStore y se devuelve su Uri. */
    public static void elegirEnGaleria(Activity activity, Intent pedido, int ancho, int alto, int color) throws IOException {
        Bitmap bm = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.Images.Media.DISPLAY_NAME, "galeria.png");
        valores.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
        try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
            bm.compress(Bitmap.CompressFormat.PNG, 95, os);
        }
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Deja correr los hilos de fondo y el hilo principal hasta que se cumpla la condición. */
    public static void esperar(BooleanSupplier hecho) throws InterruptedException {
        for (int i = 0; i < 500 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hecho.getAsBoolean());
    }
}
