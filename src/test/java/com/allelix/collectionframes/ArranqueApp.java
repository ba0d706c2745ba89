/*
 * Starts the app the way the launcher would and saves a screenshot. It first creates every content
 * provider declared in the manifest, then resolves the MAIN/LAUNCHER activity of this package,
 * builds it through setup with an explicit intent, drains the main looper, and draws its decor
 * view into a PNG. The only assertion is that a launcher activity exists; a crash anywhere along
 * this path fails the test.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * Arranque de la app con Robolectric como anfitrión: crea la aplicación y la actividad MAIN/LAUNCHER
 * del manifest (con sus ContentProvider) como lo hace Android, la reanuda y guarda una captura de su ventana en target/arranque.png.
 * mvn -B -q test -Dtest=ArranqueApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueApp {

    @Test
    public void arrancar() throws Exception {
        // Como Android, crea los ContentProvider del manifest antes que las actividades
        for (ProviderInfo proveedor : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Passing the ProviderInfo to create attaches the provider with its manifest
            // authority, as the platform does before any activity is created.
            Robolectric.buildContentProvider(Class.forName(proveedor.name).asSubclass(ContentProvider.class)).create(proveedor);
        }
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> actividades = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0);
        assertFalse("El manifest no declara ninguna actividad MAIN/LAUNCHER que arrancar", actividades.isEmpty());

        // If several activities match, the first one resolved is launched.
        Class<? extends Activity> clase = Class.forName(actividades.get(0).activityInfo.name).asSubclass(Activity.class);
        // The intent is made explicit, so the activity receives a launcher intent that names its
        // own class.
        lanzador.setClassName(RuntimeEnvironment.getApplication(), clase.getName());
        Activity activity = Robolectric.buildActivity(clase, lanzador).setup().get();
        ShadowLooper.idleMainLooper();

        View ventana = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still gets a 1x1 bitmap instead of an exception.
        Bitmap captura = Bitmap.createBitmap(Math.max(1, ventana.getWidth()), Math.max(1, ventana.getHeight()), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(captura));
        // The path is relative to the working directory, which under Maven is the project root
        // with its target folder.
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            // For PNG the quality argument is ignored, because the format is lossless.
            captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Arrancada " + clase.getName() + "; captura en target/arranque.png");
    }
}
