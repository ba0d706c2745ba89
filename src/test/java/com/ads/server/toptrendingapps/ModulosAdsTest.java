/*
 * Tests the inside of Modulo_PubliNuestra and Modulo_Unity. The end of the campaign download is
 * simulated by calling the private DownloadJsonFile.onPostExecute through reflection with a chosen
 * JSON string, so the module processes that response as if it had been downloaded. The banner's
 * WebView URL then shows whether the campaign or the default page was used. The Unity test
 * installs the UnityQueFalla shadow in place of the SDK's load and show. terminar also switches
 * rewarded ads back off and clears the Unity rewarded id, since both are static.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Módulos de anuncios por dentro: las campañas de la publicidad nuestra y el incentivado de Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulosAdsTest {

    private Activity activity;
    /**
     * Container the banners are put into. urlDelBanner expects its first child to be a FrameLayout
     * that wraps the WebView.
     */
    private FrameLayout zona;

    @Before
    public void preparar() {
        AdsDePrueba.preparar();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        zona = new FrameLayout(activity);
        activity.setContentView(zona);
    }

    @After
    public void terminar() {
        AdsDePrueba.terminar();
        AAAConfig.INCENTIVADOS_ACTIVOS = false;
        AAAConfig.unity_incentivado_id = "";
    }

    // Lo que hace DownloadJsonFile al acabar de descargar las campañas con esa respuesta
    private static void campanasDescargadas(Modulo_PubliNuestra publi, String json) throws Exception {
        // The nested class is found by its binary name with "$". Its constructor takes the
        // Modulo_PubliNuestra instance, and both it and onPostExecute are made accessible because
        // they are not public. Renaming either one makes this lookup throw.
        Class<?> descarga = Class.forName(Modulo_PubliNuestra.class.getName() + "$DownloadJsonFile");
        Constructor<?> nueva = descarga.getDeclaredConstructor(Modulo_PubliNuestra.class);
        nueva.setAccessible(true);
        Method alAcabar = descarga.getDeclaredMethod("onPostExecute", String.class);
        alAcabar.setAccessible(true);
        alAcabar.invoke(nueva.newInstance(publi), json);
    }

    private String urlDelBanner() {
        // Follows the path zona, then its first FrameLayout child, then that child's first child,
        // which is the WebView. Any other layout fails here with a ClassCastException or
        // NullPointerException.
        return shadowOf((WebView) ((FrameLayout) zona.getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * The banner is requested before any campaign exists, and it must switch to the campaign's
     * Banner resource once the campaigns arrive.
     */
    @Test
    public void elBannerPedidoDuranteLaDescargaPasaALaCampanaCuandoLlega() throws Exception {
        // La espera de 5 s a las campañas corre aquí mismo y su final queda en el hilo principal
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Modulo_PubliNuestra publi = new Modulo_PubliNuestra();
        publi.mostrarBanner(activity, zona, "1", 0);
        campanasDescargadas(publi, "[{\"_id\":\"c\",\"user\":\"admin\",\"id_app\":4906,\"version_app\":\"37\",\"nombre\":\"C\","
                + "\"plataforma\":\"Android\",\"prioridad\":1,\"objetivo\":100,\"activa\":\"true\",\"paises\":[\"US\"],\"idiomas\":[\"EN\"],"
                + "\"recursos\":[{\"id\":\"r\",\"url\":\"https://publi.example/banner.html\",\"tipo\":\"Banner\"}]}]");
        ShadowLooper.idleMainLooper();
        assertEquals("https://publi.example/banner.html", urlDelBanner());
    }

    @Test
    public void unaCampanaIncompletaDejaLosAnunciosPorDefecto() throws Exception {
        Modulo_PubliNuestra publi = new Modulo_PubliNuestra();
        // The campaign has no recursos or other required fields, so the banner shown afterwards
        // falls back to the page ending in /defaultBannerAndroid.html.
        campanasDescargadas(publi, "[{\"_id\":\"c\",\"nombre\":\"Sin recursos\"}]");
        publi.mostrarBanner(activity, zona, "1", 0);
        assertTrue(urlDelBanner().endsWith("/defaultBannerAndroid.html"));
    }

    /** Unity como su SDK en lo que el sustituto no hace: cargar antes de inicializar falla, y mostrar falla (anuncio caducado). */
    @Implements(UnityAds.class)
    public static class UnityQueFalla {
        /**
         * Reports a successful load only when UnityAds.isInitialized is true. Otherwise it reports
         * INTERNAL_ERROR, so any load issued before initialisation finishes fails.
         */
        @Implementation
        protected static void load(String id, IUnityAdsLoadListener listener) {
            if (UnityAds.isInitialized()) {
                listener.onUnityAdsAdLoaded(id);
            } else {
                listener.onUnityAdsFailedToLoad(id, UnityAds.UnityAdsLoadError.INTERNAL_ERROR, "no inicializado");
            }
        }

        /**
         * Every show fails with NOT_READY, so the module's show-failure path runs on each call.
         */
        @Implementation
        protected static void show(Activity a, String id, UnityAdsShowOptions opciones, IUnityAdsShowListener listener) {
            listener.onUnityAdsShowFailure(id, UnityAds.UnityAdsShowError.NOT_READY, "caducado");
        }
    }

    @Test
    @Config(shadows = UnityQueFalla.class, instrumentedPackages = "com.unity3d.ads")
    public void elIncentivadoDeUnitySeCargaTrasIniciarYSeRecargaSiFallaAlMostrar() {
        // Forces UnityAds to count as uninitialised, so a load requested before initialisation
        // completes would fail under the shadow.
        ReflectionHelpers.setStaticField(UnityAds.class, "inicializado", false);
        AAAConfig.INCENTIVADOS_ACTIVOS = true;
        AAAConfig.unity_incentivado_id = "Rewarded_Android";
        // A one-element array lets the anonymous listener count onIncentivadoReady calls.
        final int[] listos = {0};
        Modulo_Unity unity = new Modulo_Unity();
        unity.setIncentivadoListener(new IncentivadoListener() {
            public void onRewarded() { }
            public void onIncentivadoReady() { listos[0]++; }
        });

        unity.inicializarModulo(activity);
        // Idling delivers the initialisation callback and the load that follows it before
        // readiness is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(unity.isIncentivadoReady(activity));

        unity.mostrarIncentivado(activity, "1", 0);
        assertEquals("no se cargó otro tras fallar el mostrado", 2, listos[0]);
    }
}
