/*
 * Robolectric tests of the start screen Splash: start-up registers the ad modules and launches the
 * loading screen, the two ways into the categories, each settings button, the back-button sequence
 * and the reminder for a special date. @Before resets static state, and @After puts the real
 * special dates back, because hoyEs replaces them for the whole process. abrir builds Splash,
 * drains the looper and throws away whatever start-up launched, and pulsar clicks and drains. Each
 * assert therefore sees only the activities started by its own click.
 */
package com.allelix.collectionframes;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.impl.WorkManagerImpl;

import com.ads.server.toptrendingapps.AdsModulo;
import com.ads.server.toptrendingapps.Cargador;
import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.Modulo_PubliNuestra_Interstitial;
import com.ads.server.toptrendingapps.MyApplication;
import com.ads.server.toptrendingapps.Privacity;
import com.taltelor.cargarguardar.Modulo_Cargar_Guardar_Imgs;
import com.taltelor.fechas.ModuloKT_Fechas;
import com.taltelor.notificaciones.NotificacionesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import static com.allelix.collectionframes.PantallasDePrueba.abiertas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pantalla de inicio (Splash): arranque de la app, entrada a las categorías, ajustes y salida.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    @Before
    public void arranqueNuevo() throws Exception {
        // Static state outlives each test in Robolectric, so it is reset before every one.
        PantallasDePrueba.arranqueNuevo();
    }

    @After
    public void fechasReales() throws Exception {
        // hoyEs swaps the date definitions for a fake "today"; without this, later tests would
        // inherit the fake date.
        PantallasDePrueba.restaurarFechas();
    }

    private Splash abrir() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper();
        abiertas(splash); // lo que abre el arranque (Cargador, interstitial)
        return splash;
    }

    private void pulsar(Splash s, int id) {
        // Fails if the view has no click listener, because performClick then returns false.
        assertTrue(s.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void arrancaLaAppConSusModulosYLaPantallaDeCarga() throws Exception {
        // modulos is a private static list in CommonAds, read by reflection to see what start-up
        // registered.
        Field modulos = CommonAds.class.getDeclaredField("modulos");
        modulos.setAccessible(true);
        // Confirms that Robolectric built the app's own MyApplication, as a device would.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        // Built directly rather than with abrir, so the launched loading screen stays in the queue
        // for the check below.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper();

        List<?> registrados = (List<?>) modulos.get(null);
        for (AdsModulo m : VariablesGlobales.MODULOS) {
            // The module name is the failure message, so a failing assert says which module is
            // missing or not initialized.
            assertTrue(m.getNombreModulo(), registrados.contains(m));
            // Cargar_Guardar se da por inicializado al llegar a la carga de imágenes (el editor)
            if (!(m instanceof Modulo_Cargar_Guardar_Imgs)) assertTrue(m.getNombreModulo(), m.isModuloInicializado());
        }
        // The first activity Splash starts is the Cargador loading screen.
        Intent carga = shadowOf(splash).getNextStartedActivity();
        assertEquals(Cargador.class.getName(), carga.getComponent().getClassName());

        // La pantalla de carga avisa a Splash, que pone en marcha su animación
        Cargador cargador = Robolectric.buildActivity(Cargador.class, carga).setup().get();
        ImageView cargando = cargador.findViewById(R.id.cargando);
        // After Cargador is set up with the intent Splash sent, its loading animation must be
        // running.
        assertTrue(((AnimationDrawable) cargando.getDrawable()).isRunning());
    }

    @Test
    public void startYLaFechaDestacadaAbrenLasCategorias() throws Exception {
        // Makes today Christmas, so the featured category shows that date's image.
        PantallasDePrueba.hoyEs(ModuloKT_Fechas.Fecha_senyalada.NAVIDAD);

        Splash splash = abrir();
        ImageView destacada = splash.findViewById(R.id.start_categoria);
        // muestra compares the drawable's pixels with the named drawable resource.
        assertTrue(PantallasDePrueba.muestra(destacada.getDrawable(), "now_7"));
        pulsar(splash, R.id.start_categoria);
        // Each entry opens AnyadirTema and finishes Splash, so a new Splash is opened for each
        // case.
        assertEquals(List.of(AnyadirTema.class.getName()), abiertas(splash));
        assertTrue(splash.isFinishing());

        splash = abrir();
        pulsar(splash, R.id.start);
        assertEquals(List.of(AnyadirTema.class.getName()), abiertas(splash));
        assertTrue(splash.isFinishing());

        // Con start por debajo de la opacidad completa, ninguna de las dos entradas abre nada
        splash = abrir();
        // Only start is dimmed, while start_categoria keeps full opacity.
        splash.findViewById(R.id.start).setAlpha(0.5f);
        pulsar(splash, R.id.start);
        pulsar(splash, R.id.start_categoria);
        assertTrue(abiertas(splash).isEmpty());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void cadaBotonDeAjustesHaceLoSuyo() {
        Splash splash = abrir();
        // Settings popup: configuracion opens it, and configuracion_salir or back closes it.
        View popup = splash.findViewById(R.id.popup);

        pulsar(splash, R.id.configuracion);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Opening settings turns the status bar white; closing it restores the dark colour checked
        // at the end.
        assertEquals(Color.WHITE, splash.getWindow().getStatusBarColor());

        // More apps opens the ad library's own interstitial activity.
        pulsar(splash, R.id.moreapps);
        assertEquals(List.of(Modulo_PubliNuestra_Interstitial.class.getName()), abiertas(splash));

        pulsar(splash, R.id.rateus);
        Intent votar = shadowOf(splash).getNextStartedActivity();
        // Rating opens the store URI for the app's package id.
        assertEquals(Uri.parse("market://details?id=com.allelix.collectionframes"), votar.getData());

        pulsar(splash, R.id.policy);
        assertEquals(List.of(Privacity.class.getName()), abiertas(splash));

        pulsar(splash, R.id.shareapp);
        Intent compartir = shadowOf(splash).getNextStartedActivity();
        // Share app goes through a chooser around an ACTION_SEND whose subject is the app name.
        assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
        Intent enviar = compartir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals(splash.getString(R.string.app_name), enviar.getStringExtra(Intent.EXTRA_SUBJECT));

        pulsar(splash, R.id.adsettings);
        // Ad settings starts no activity in this setup.
        assertTrue(abiertas(splash).isEmpty());

        // Sin tienda de apps, la cuenta del desarrollador se abre en la web
        pulsar(splash, R.id.account);
        // With activity checking off, Robolectric records the store intent even though nothing
        // resolves it.
        assertEquals(Uri.parse("market://developer?id=Example+Studio"), shadowOf(splash).getNextStartedActivity().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        // Registers a browser for the web URL and turns on checkActivities. startActivity then
        // throws ActivityNotFoundException for the unresolved store intent, and Splash must fall
        // back to the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, navegador);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pulsar(splash, R.id.account);
        assertEquals(web.getData(), shadowOf(splash).getNextStartedActivity().getData());

        pulsar(splash, R.id.configuracion_salir);
        assertEquals(View.GONE, popup.getVisibility());
        // Closing settings restores the app's dark status bar colour.
        assertEquals(Color.parseColor("#455263"), splash.getWindow().getStatusBarColor());
    }

    @Test
    public void atrasCierraLosAjustesAntesDePreguntarSiSalir() {
        Splash splash = abrir();
        pulsar(splash, R.id.configuracion);

        // The first back press only closes settings and shows no dialog.
        splash.onBackPressed();
        assertEquals(View.GONE, splash.findViewById(R.id.popup).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // The second back press asks whether to exit.
        splash.onBackPressed();
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(salir.isShowing());
        assertEquals(splash.getString(R.string.salir_qm), ((TextView) salir.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog and Splash stays open.
        salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(salir.isShowing());
        assertFalse(splash.isFinishing());

        // A third back press shows a new dialog, which getLatestDialog picks up; its positive
        // button finishes Splash.
        splash.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    // El aviso del día antes de una fecha señalada lleva el mensaje de esa fecha (el día LGTB, el suyo)
    @Test
    public void avisaDelDiaLgtbConSuPropioMensaje() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A test WorkManager is set up before Splash starts, because the date reminder goes
        // through it.
        NotificacionesTest.workManagerDePrueba(app);
        PantallasDePrueba.hoyEs(ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB);

        try {
            abrir(); // la fecha es hoy: el aviso del día antes sale ya

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The reminder is posted under ID_NOTIFICACION_FECHA, and its text must be the LGTB
            // day's own string resource.
            Notification aviso = shadowOf(nm).getNotification(VariablesGlobales.ID_NOTIFICACION_FECHA);
            assertEquals(app.getString(R.string.mensaje_notificacion_dia_lgtb), shadowOf(aviso).getContentText().toString());
        } finally {
            // Closes the work database and clears the delegate, so the next test does not reuse
            // this WorkManager.
            WorkManagerImpl.getInstance().getWorkDatabase().close();
            WorkManagerImpl.setDelegate(null);
        }
    }
}
