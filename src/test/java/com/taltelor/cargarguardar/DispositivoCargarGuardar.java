package com.taltelor.cargarguardar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Lo que en el teléfono hace el sistema: la galería (una Uri de MediaStore con su _data),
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

    /** La galería devuelve el archivo elegido como Uri de MediaStore, con su ruta en _data. */
    public static void elegirEnGaleria(Activity activity, Intent pedido, File archivo) {
        Uri uri = Uri.parse("content://media/external/images/media/" + archivo.getName().hashCode());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(archivo);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String columna) {
                if (!MediaStore.Images.Media.DATA.equals(columna))
                    throw new IllegalArgumentException(columna);
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columna) {
                return archivo.getPath();
            }

            @Override
            public void close() {
            }
        });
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
