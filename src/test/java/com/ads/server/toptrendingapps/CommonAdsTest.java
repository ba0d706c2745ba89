/*
 * Exercises CommonAds the way the app drives it, under Robolectric. preparar resets the static ad
 * state through AdsDePrueba and builds a plain Activity holding a fixed-size banner container and
 * a fixed-size native container. Most tests first call inicializar, which starts CommonAds with no
 * extra modules and consumes the Cargador launch, so later started-activity checks only see what
 * the test itself triggers. Results are read from Robolectric's queue of started activities, the
 * children added to the two containers, and the "CommonAds:" and Firebase log lines gathered by
 * AdsDePrueba. terminar puts the static defaults back, because CommonAds keeps them across tests.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.services.banners.BannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CommonAds como lo usa la app: arranque de los módulos y pantalla de carga, ubicaciones según la
 * configuración (caché o defaultJson), eventos, modo pro y los anuncios de inicio.
 * mvn -B -q test -Dtest='CommonAdsTest,PantallasAdsTest'
 */
@RunWith(RobolectricTestRunner.class)
public class CommonAdsTest {

    /**
     * The controller is kept so alVolverAPrimerPlanoSaleUnSoloAnuncioDeInicio can pause, stop and
     * restart this same activity to bring it back to the foreground.
     */
    private ActivityController<Activity> controlador;
    private Activity activity;
    /**
     * The banner container gets an id because mostrarBanner receives only that id and has to find
     * the view in the activity. The native container is passed to mostrarNativo as a view, so it
     * needs no id.
     */
    private FrameLayout banner;
    private FrameLayout nativo;

    @Before
    public void preparar() {
        // The reset runs before the activity is built, so a consent flag, cached app_data or
        // Cargador left behind by another test class cannot affect this startup.
        AdsDePrueba.preparar();
        controlador = Robolectric.buildActivity(Activity.class).setup();
        activity = controlador.get();
        LinearLayout pantalla = new LinearLayout(activity);
        pantalla.setOrientation(LinearLayout.VERTICAL);
        banner = new FrameLayout(activity);
        banner.setId(View.generateViewId());
        // Both containers get fixed LayoutParams (1000x150 and 1000x300), so once laid out they
        // have a real size instead of zero for the ads placed inside them.
        pantalla.addView(banner, new LinearLayout.LayoutParams(1000, 150));
        nativo = new FrameLayout(activity);
        pantalla.addView(nativo, new LinearLayout.LayoutParams(1000, 300));
        activity.setContentView(pantalla);
    }

    @After
    public void terminar() {
        AdsDePrueba.terminar();
    }

    /**
     * Minimal AdsModulo that records the activity inicializarModulo received. isModuloInicializado
     * only turns true after that call, which lets the startup test check that a module passed to
     * inicializar is started with the caller's activity.
     */
    private static class ModuloDePrueba implements AdsModulo {
        Activity iniciadoCon;

        public String getNombreModulo() { return "Prueba"; }
        public String getVersionModulo() { return "1"; }
        public String getFechaModulo() { return "hoy"; }
        public void inicializarModulo(Activity a) { iniciadoCon = a; }
        public void onClickMenuDebug(Activity a, FrameLayout submenu, int color) { }
        public boolean isModuloInicializado() { return iniciadoCon != null; }
        public ArrayList<DebugTester> getComprobacionesConfiguradas() { return null; }
        public DebugMenu.LibreriaExterna[] getLibreriasExternas() { return new DebugMenu.LibreriaExterna[0]; }
    }

    /**
     * Shared startup for most tests. It passes no extra modules, idles the main looper so the work
     * startup posts has run, then removes the Cargador intent that startup leaves in the queue.
     */
    private void inicializar() {
        CommonAds.inicializar(activity, new AdsModulo[0]);
        ShadowLooper.idleMainLooper();
        AdsDePrueba.siguienteActivity(); // Cargador
    }

    /**
     * Returns the first entry of CommonAds.modulos that is an instance of the given class, or null
     * if there is none. The unchecked cast cannot fail, because isInstance guards it.
     */
    @SuppressWarnings("unchecked")
    private <T> T modulo(Class<T> clase) {
        for (AdsModulo m : CommonAds.modulos) {
            if (clase.isInstance(m)) return (T) m;
        }
        return null;
    }

    /**
     * The Cargador screen is built by hand from the intent that startup queued. Building it is
     * what fires onPantallaCargaMostrada. The start-up ad stays blocked until TIEMPO_CARGA has
     * elapsed on the main looper.
     */
    @Test
    public void arrancaLosModulosYLaPantallaDeCargaMuestraElAnuncioDeInicio() {
        ModuloDePrueba propio = new ModuloDePrueba();
        // A one-element array lets the anonymous listener hand the activity it received back to
        // the test method.
        final Activity[] mostrada = new Activity[1];
        CommonAds.inicializar(activity, new AdsModulo[]{propio}, new CargandoListener() {
            @Override
            public void onPantallaCargaMostrada(Activity a) {
                mostrada[0] = a;
                // Lo que hace el listener de Splash con esta pantalla
                assertTrue(((ImageView) a.findViewById(com.allelix.collectionframes.R.id.cargando)).getDrawable() instanceof AnimationDrawable);
            }
        });

        ArrayList<String> nombres = new ArrayList<>();
        for (AdsModulo m : CommonAds.modulos) nombres.add(m.getNombreModulo());
        // The six built-in modules come first, in this fixed order, and the module passed by the
        // caller is appended after them.
        assertEquals(Arrays.asList("Top Trending Ads", "Analytics Firebase", "Analytics Facebook", "Publicidad Nuestra", "Admob", "UnityAds", "Prueba"), nombres);
        assertEquals(activity, propio.iniciadoCon);
        Intent alCargador = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Cargador.class.getName(), alCargador.getComponent().getClassName());

        assertTrue(CommonAds.isPubliInicioBloqueada());
        Cargador cargador = Robolectric.buildActivity(Cargador.class, alCargador).setup().get();
        assertEquals(cargador, mostrada[0]);
        // Advancing one second past TIEMPO_CARGA makes sure the delayed unblock has run. For
        // example, a TIEMPO_CARGA of 5 advances the looper 6 s.
        AdsDePrueba.esperar(AAAConfig.TIEMPO_CARGA + 1);

        // Desbloqueada la publi de inicio, AdMob (primera de ordenAnunciosInicio) muestra el suyo
        assertFalse(CommonAds.isPubliInicioBloqueada());
        // Exactly one "Mostrando anuncio de inicio" line means the ad was shown once, and the
        // loading screen finishes itself afterwards.
        assertEquals(1, AdsDePrueba.log("Mostrando anuncio de inicio").size());
        assertTrue(cargador.isFinishing());
    }

    @Test
    public void cadaAnuncioVaALaRedQueDiceLaConfiguracionGuardada() {
        // Respuesta del servidor ya guardada (como la guarda DownloadJsonFile): inter 1 solo Nuestra,
        // banner 1 Unity, nativo 1 AdMob
        String json = "[{\"_id\":\"x\",\"user\":\"admin\",\"id\":4906,\"nombre\":\"App\",\"version\":\"37\",\"plataforma\":\"Android\","
                + "\"tiempo_entre_inter\":60,\"tiempo_entre_inters\":[],\"categories\":[\"Navidad\"],\"ubicaciones\":["
                + "{\"id_ubicacion\":\"4906-37-Interstitial-720x1080px-1\",\"nombre_ubicacion\":\"Interstitial\",\"resolucion_ubicacion\":\"720 x 1080px\",\"orden_redes\":[\"Nuestra\"],\"ignorarTiempos\":false},"
                + "{\"id_ubicacion\":\"4906-37-Banner-728x90px-1\",\"nombre_ubicacion\":\"Banner\",\"resolucion_ubicacion\":\"728 x 90px\",\"orden_redes\":[\"Unity\"]},"
                + "{\"id_ubicacion\":\"4906-37-Nativo-720x720px-1\",\"nombre_ubicacion\":\"Nativo\",\"resolucion_ubicacion\":\"720 x 720px\",\"orden_redes\":[\"AdMob\"]}]}]";
        // The parsed configuration is stored before inicializar, so startup reads it from this
        // cache instead of defaultJson. Placement "1" of each ad type then goes to the single
        // network listed for it.
        CommonAds.objectToFile(CommonAds.readJsonAppData(json), activity);
        inicializar();

        CommonAds.mostrarInterstitial("1", activity, true);
        assertEquals(Modulo_PubliNuestra_Interstitial.class.getName(), AdsDePrueba.siguienteActivity());

        CommonAds.mostrarBanner(banner.getId(), "1", activity);
        CommonAds.mostrarNativo(nativo, "1", activity);
        // requestLayout plus one second on the looper lets the containers be laid out and the SDK
        // views be attached. The banner is then Unity's BannerView and the native ad is AdMob's
        // NativeAdView, as the saved configuration says.
        banner.requestLayout();
        AdsDePrueba.esperar(1);
        assertTrue(banner.getChildAt(0) instanceof BannerView);
        assertTrue(nativo.getChildAt(0) instanceof NativeAdView);
    }

    /**
     * With nothing cached, app_data comes from defaultJson. There, Interstitial "2" lists only
     * Nuestra, and Banner "1" ends up as an AdMob AdView.
     */
    @Test
    public void sinConfiguracionGuardadaSeUsaDefaultJson() {
        inicializar();

        assertEquals(Arrays.asList("Nuestra"), CommonAds.app_data.getOrdenRedes("Interstitial", "2"));
        CommonAds.mostrarInterstitialMoreApps(activity, "2");
        assertEquals(Modulo_PubliNuestra_Interstitial.class.getName(), AdsDePrueba.siguienteActivity());
        CommonAds.mostrarBanner(banner.getId(), "1", activity);
        banner.requestLayout();
        AdsDePrueba.esperar(1);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void unBannerSinContenedorEnLaPantallaSoloSeApuntaEnElLog() {
        inicializar();
        // A freshly generated id matches no view in the layout. mostrarBanner only writes one "no
        // existe" line and does not throw.
        CommonAds.mostrarBanner(View.generateViewId(), "1", activity);
        assertEquals(1, AdsDePrueba.log("no existe").size());
    }

    @Test
    public void losEventosLleganALasDosAnaliticasYLasVersionesSoloLaPrimeraVez() {
        inicializar();
        // Six seconds lets the version events sent at startup reach the Firebase log. The
        // lib_Admob_v1_2 event is counted once.
        AdsDePrueba.esperar(6);
        assertEquals(1, AdsDePrueba.firebase("logEvent lib_Admob_v1_2 value=1.0"));

        // The event name reaches both analytics with its space and dot replaced by underscores
        // ("click posicion.3" becomes "click_posicion_3"), and the int 2 is logged as 2.0.
        CommonAds.registrarEvento(activity, "click posicion.3", 2);
        assertEquals(1, AdsDePrueba.log("Ads:FacebookSDK: Enviando evento > click_posicion_3 (2.0)").size());
        assertEquals(1, AdsDePrueba.firebase("logEvent click_posicion_3 value=2.0"));

        // "primera_vez" queda guardado: al volver a arrancar no se repiten los eventos de versión
        SharedPreferences sp = activity.getSharedPreferences("adsPrefs", Context.MODE_PRIVATE);
        assertFalse(sp.getBoolean("primera_vez", true));
        // Calling enviarEventosVersiones again leaves the count at 1, because primera_vez is
        // already stored as false.
        CommonAds.enviarEventosVersiones(activity);
        assertEquals(1, AdsDePrueba.firebase("logEvent lib_Admob_v1_2 value=1.0"));
    }

    /**
     * With pro mode on, the interstitial, banner, native and loading ads are all suppressed: no
     * activity is started, both containers stay empty and nothing is logged as shown.
     * mostrarInterstitialMoreApps still opens Nuestra's interstitial.
     */
    @Test
    public void elModoProParaLosAnunciosMenosElDeMasApps() {
        inicializar();
        CommonAds.setProMode(true);
        // The start-up ad is unblocked first, so nothing showing can only be due to pro mode and
        // not to the block.
        CommonAds.desbloquearPubliInicio();

        CommonAds.mostrarInterstitial("1", activity, true);
        CommonAds.mostrarBanner(banner.getId(), "1", activity);
        CommonAds.mostrarNativo(nativo, "1", activity);
        CommonAds.mostrarSiguienteAnuncioDeCarga(activity, 0);
        banner.requestLayout();
        AdsDePrueba.esperar(1);
        assertNull(AdsDePrueba.siguienteActivity());
        assertEquals(0, banner.getChildCount() + nativo.getChildCount());
        assertTrue(AdsDePrueba.log("Mostrando Interstitial...").isEmpty());

        CommonAds.mostrarInterstitialMoreApps(activity, "2");
        assertEquals(Modulo_PubliNuestra_Interstitial.class.getName(), AdsDePrueba.siguienteActivity());
    }

    @Test
    public void losIncentivadosApagadosNoSeCargan() {
        inicializar();
        // Lo que hace el consentimiento al cerrarse
        CommonAds.recargarAnuncios(activity);
        ShadowLooper.idleMainLooper();

        assertFalse(modulo(Modulo_Admob.class).isIncentivadoReady(activity));
        assertFalse(modulo(Modulo_Unity.class).isIncentivadoReady(activity));
    }

    @Test
    public void unityPasaElAnuncioDeInicioALaSiguienteRed() {
        inicializar();
        // With Unity first in ordenAnunciosInicio, starting at index 0 ends with Nuestra's
        // start-up screen being opened. terminar restores the default order afterwards.
        AAAConfig.ordenAnunciosInicio = new String[]{"Unity", "Nuestra"};
        CommonAds.desbloquearPubliInicio();

        CommonAds.mostrarSiguienteAnuncioDeCarga(activity, 0);
        assertEquals(Modulo_PubliNuestra_Inicio.class.getName(), AdsDePrueba.siguienteActivity());
    }

    @Test
    public void alVolverAPrimerPlanoSaleUnSoloAnuncioDeInicio() {
        inicializar();
        AAAConfig.ordenAnunciosInicio = new String[]{"Nuestra"};
        // Segundo AppOpenManager, como el de Modulo_Admob
        new AppOpenManager(CommonAds.myApplication);
        CommonAds.desbloquearPubliInicio();

        // Pausing and stopping alone queues nothing. The ad only appears when the activity is
        // restarted.
        controlador.pause().stop();
        assertNull(AdsDePrueba.siguienteActivity());
        controlador.restart();
        assertEquals(Modulo_PubliNuestra_Inicio.class.getName(), AdsDePrueba.siguienteActivity());
        assertNull(AdsDePrueba.siguienteActivity());

        // Con la publi de inicio bloqueada (p. ej. eligiendo una imagen) no sale ninguno
        CommonAds.bloquearPubliInicio();
        controlador.pause().stop().restart();
        assertNull(AdsDePrueba.siguienteActivity());
    }
}
