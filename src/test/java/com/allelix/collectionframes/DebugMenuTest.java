/*
 * Tests the floating debug menu in a run marked debuggable. Setup clears the menu's static lists,
 * sets the flag, leaves the music volume at 1, launches Splash, and then creates the DebugMenu
 * service itself from the intent CommonAds started. Each test sets the volume to 0, advances
 * looper time so the button appears, taps it, and finds menu content by searching the visible
 * TextViews of the Splash window for substrings. Teardown clears the flag and resets the static
 * fields in CommonAds, so later tests in the same JVM run as a release build.
 */
package com.allelix.collectionframes;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.server.toptrendingapps.CommonAds;
import com.ads.server.toptrendingapps.DebugMenu;
import com.talrerel.fotos.viewport.Modulo_DrawingViewPort;
import com.talrerel.fotos.viewport.ZActivityDebug;
import com.taltelor.cargarguardar.In_cargarGuardar_pruebas;
import com.taltelor.cargarguardar.Modulo_Cargar_Guardar_Imgs;
import com.taltelor.utilidades.Modulo_Utilidades;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Menú debug en una ejecución debuggable: Splash arranca CommonAds, que arranca el servicio DebugMenu;
 * con el volumen multimedia a 0 aparece el botón flotante que abre el menú.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    /**
     * The Splash activity whose window hosts both the floating button and the menu.
     */
    private Splash splash;
    /**
     * The AudioManager used to set the music volume that shows and hides the button.
     */
    private AudioManager audio;

    @Before
    public void arrancarDebuggable() throws Exception {
        PantallasDePrueba.arranqueNuevo();
        // El menú guarda sus filas, testers y log en estáticos: en el móvil viven lo que el proceso
        for (String lista : new String[]{"ListaItemsMenu", "TESTERS", "LOG"}) {
            Field f = DebugMenu.class.getDeclaredField(lista);
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set before Splash is built because CommonAds makes its debug decisions when
        // it starts.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 1 so the button is absent at first; closing the menu later must
        // bring the volume back to this same 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper();
        PantallasDePrueba.abiertas(splash);

        // Robolectric only records the service intent, so the test checks that it was sent and
        // declared and then creates the service by hand with buildService.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertNotNull("CommonAds no arrancó el servicio DebugMenu", servicio);
        assertEquals(DebugMenu.class.getName(), servicio.getComponent().getClassName());
        assertNotNull("el manifest no declara el servicio", app.getPackageManager().resolveService(servicio, 0));
        Robolectric.buildService(DebugMenu.class, servicio).create();
    }

    @After
    public void releaseBuild() throws Exception {
        // Removes the flag again so it does not stay set on the shared application for later
        // tests.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // CommonAds guarda en estáticos lo que decidió al arrancar debuggable (eventos renombrados, modo test)
        for (String campo : new String[]{"debug", "modo_test"}) {
            Field f = CommonAds.class.getDeclaredField(campo);
            f.setAccessible(true);
            // Both fields are forced back to false through reflection, because they keep what
            // CommonAds decided when it started debuggable.
            f.set(null, false);
        }
    }

    private static void esperar(int ms) {
        // Advances the main looper clock by ms and runs the tasks due in that window, which is how
        // the tests wait out the menu's polling delays.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private ViewGroup ventana() {
        return (ViewGroup) splash.getWindow().getDecorView();
    }

    private ImageView botonFlotante() {
        // The button is searched among the direct children of the decor view as an ImageView with
        // a click listener; null means it is not shown.
        for (int i = 0; i < ventana().getChildCount(); i++) {
            View v = ventana().getChildAt(i);
            if (v instanceof ImageView && v.hasOnClickListeners()) return (ImageView) v;
        }
        return null;
    }

    /** TextViews visibles bajo v, en orden de pantalla. */
    private static List<TextView> textos(View v, List<TextView> lista) {
        // Skips hidden subtrees whole, so screens of the menu that are not visible cannot match a
        // search.
        if (v.getVisibility() != View.VISIBLE) return lista;
        // EditText extends TextView, so the filter field is collected too, which the log test uses
        // to find it.
        if (v instanceof TextView) lista.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), lista);
        }
        return lista;
    }

    private TextView texto(String contiene) {
        // Returns the first match in depth-first screen order, or null when no visible text
        // contains the substring.
        for (TextView tv : textos(ventana(), new ArrayList<>())) {
            if (tv.getText().toString().contains(contiene)) return tv;
        }
        return null;
    }

    private static boolean enElLog(String texto) {
        // Searches only the log entries written under the tag "CommonAds:", colon included.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CommonAds:")) if (l.msg.contains(texto)) return true;
        return false;
    }

    private void pulsar(View v) {
        assertNotNull(v);
        assertTrue(v.performClick());
        // The 100 ms wait lets the UI changes posted by the click run before the next assertion.
        esperar(100);
    }

    private void abrirMenu() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // 1100 ms gives the volume polling time to see the 0 and add the button before it is
        // tapped.
        esperar(1100);
        pulsar(botonFlotante());
    }

    @Test
    public void conVolumenCero_elBotonFlotanteAbreElMenuYCerrarloDevuelveElVolumen() {
        // Even after 2100 ms of polling, no button appears while the volume is above 0.
        esperar(2100);
        assertNull("con volumen el botón no debe salir", botonFlotante());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        esperar(1100);
        ImageView boton = botonFlotante();
        assertNotNull("con el volumen a 0 sale el botón", boton);
        // The button must sit at half the window height, within one pixel.
        assertEquals(ventana().getHeight() / 2f, boton.getY(), 1f);

        pulsar(boton);
        // Una fila por módulo: los de anuncios y analíticas (AAAConfig) y los de VariablesGlobales.MODULOS
        assertNotNull(texto(new Modulo_Utilidades().getNombreModulo() + " v"));
        assertNotNull(texto(new Modulo_Cargar_Guardar_Imgs().getNombreModulo() + " v"));
        assertNotNull(texto("Top Trending Ads v"));

        pulsar(splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_cerrar));
        // Closing the menu restores the volume of 1 from before, and removes both the button and
        // the menu.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(botonFlotante());
        assertNull("el menú sigue abierto", texto("Top Trending Ads v"));
    }

    @Test
    public void conVolumenYSinActivityCapturadaElSondeoNoDaErrores() throws Exception {
        // Como en un proceso nuevo: el volumen nunca ha estado a 0
        Field actual = DebugMenu.class.getDeclaredField("actual");
        actual.setAccessible(true);
        actual.set(null, null);
        esperar(2100);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CommonAds:")) {
            assertFalse(l.msg, l.msg.contains("Error añadiendo botón debug"));
        }
    }

    @Test
    public void elLogListaElArranqueDeCommonAdsYFiltra() {
        abrirMenu();
        pulsar(splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_log));
        assertNotNull(texto("[CommonAds] Inicializando Top Trending Ads"));
        assertNotNull(texto("[CommonAds] Inicializando " + new Modulo_Utilidades().getNombreModulo()));
        TextView boton = texto("[Ads:DebugMenu] Creado boton para abrir menú debug.");
        assertNotNull(boton);

        EditText filtro = null;
        // The last EditText found in screen order is taken as the log filter.
        for (TextView tv : textos(ventana(), new ArrayList<>())) if (tv instanceof EditText) filtro = (EditText) tv;
        // The filter text is lowercase, yet the line written with "Inicializando" must stay while
        // the Top Trending Ads line is hidden.
        filtro.setText("inicializando utilidades");
        assertNotNull(texto("[CommonAds] Inicializando " + new Modulo_Utilidades().getNombreModulo()));
        assertNull("el filtro deja líneas que no casan", texto("[CommonAds] Inicializando Top Trending Ads"));

        // Pulsación larga en una línea: su prefijo pasa al filtro
        filtro.setText("");
        // The filter is emptied first so the line is visible; a long press then copies the
        // bracketed prefix without its brackets, so "[Ads:DebugMenu] ..." becomes "Ads:DebugMenu".
        boton.performLongClick();
        assertEquals("Ads:DebugMenu", filtro.getText().toString());
    }

    @Test
    public void testersYVersionesDeLasLibrerias() throws Exception {
        abrirMenu();
        pulsar(splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_test));
        assertNotNull(texto("[" + new Modulo_Utilidades().getNombreModulo() + "] inicializada: true"));
        assertNotNull(texto("[Top Trending Ads] inicializada: true"));

        pulsar(splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_versiones));
        // The versions screen must list each module with its name and version, plus nested library
        // lines such as Android Billing.
        assertNotNull(texto(new Modulo_Cargar_Guardar_Imgs().getNombreModulo() + " v" + new Modulo_Cargar_Guardar_Imgs().getVersionModulo()));
        assertNotNull(texto(" > Android Billing v"));
        assertNotNull(texto("ANDROID SDK API 34"));

        // El servidor de versiones no se reconstruye: la petición sale y falla (sin red en las pruebas)
        TextView sincronizar = texto("[Sincronizar con BD]");
        pulsar(sincronizar);
        // The label changes to "Enviando..." at once, before any reply arrives.
        assertEquals("Enviando...", sincronizar.getText().toString());
        // Looper time is not enough here, so the test sleeps in real time for at most 50 × 100 ms
        // = 5 s until a CommonAds log line mentions Ads:EnviarVersiones.
        for (int i = 0; i < 50 && !enElLog("Ads:EnviarVersiones"); i++) Thread.sleep(100);
        assertTrue("no se intentó enviar las versiones", enElLog("Ads:EnviarVersiones"));
    }

    @Test
    public void elSubmenuDeCadaModuloAbreSuPantalla() {
        abrirMenu();
        pulsar(texto(new Modulo_Cargar_Guardar_Imgs().getNombreModulo() + " v"));
        // Entering a module's submenu makes the back button visible, which the test later uses to
        // return to the list.
        assertEquals(View.VISIBLE, splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_atras).getVisibility());
        pulsar(texto("[Lanzar Activity pruebas]"));
        abrirSiguiente(In_cargarGuardar_pruebas.class);

        pulsar(splash.findViewById(com.ads.server.toptrendingapps.R.id.debug_atras));
        pulsar(texto(new Modulo_DrawingViewPort().getNombreModulo() + " v"));
        pulsar(texto("[Lanzar Activity de pruebas]"));
        abrirSiguiente(ZActivityDebug.class);
    }

    private void abrirSiguiente(Class<? extends android.app.Activity> clase) {
        // Takes the last started activity the menu recorded, then creates it through setup and
        // checks that it does not finish itself on start.
        Intent i = shadowOf(splash).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(clase.getName(), i.getComponent().getClassName());
        android.app.Activity abierta = Robolectric.buildActivity(clase, i).setup().get();
        esperar(100);
        assertFalse(abierta.isFinishing());
    }
}
