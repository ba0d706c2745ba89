/*
 * Opens the screens of the ads package directly. The privacy screen is launched through
 * CommonAds.privacy, our full-screen ads are built from an intent with a "url" extra, and a debug
 * menu button is built into a plain FrameLayout. Results are read from the WebView shadow's last
 * loaded URL or data, from isFinishing, and from the resource id a drawable was created from. The
 * same static reset from AdsDePrueba runs before and after each test.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pantallas del paquete ads: privacidad, anuncios nuestros a pantalla completa y la skin del menú debug.
 * mvn -B -q test -Dtest='CommonAdsTest,PantallasAdsTest'
 */
@RunWith(RobolectricTestRunner.class)
public class PantallasAdsTest {

    @Before
    public void preparar() {
        AdsDePrueba.preparar();
    }

    @After
    public void terminar() {
        AdsDePrueba.terminar();
    }

    @Test
    public void privacidadCargaLaPaginaOAvisaSinConexion() {
        // CommonAds.privacy only queues the Privacity intent. The test then builds the activity
        // from that intent twice: once with a network and once without.
        CommonAds.privacy(Robolectric.buildActivity(Activity.class).setup().get());
        Intent alaPrivacidad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Privacity.class.getName(), alaPrivacidad.getComponent().getClassName());

        Privacity conRed = Robolectric.buildActivity(Privacity.class, alaPrivacidad).setup().get();
        assertEquals(AAAConfig.privacy, shadowOf((WebView) conRed.findViewById(R.id.wv)).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) conRed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network on the shadow ConnectivityManager affects the second
        // Privacity built afterwards. That screen loads the privacy_error_conexion text as data
        // instead of the URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        Privacity sinRed = Robolectric.buildActivity(Privacity.class, alaPrivacidad).setup().get();
        assertEquals(sinRed.getString(R.string.privacy_error_conexion),
                shadowOf((WebView) sinRed.findViewById(R.id.wv)).getLastLoadData().data);
    }

    @Test
    public void losAnunciosNuestrosMuestranSuUrlYSeCierran() {
        Activity[] pantallas = {
                Robolectric.buildActivity(Modulo_PubliNuestra_Interstitial.class,
                        new Intent().putExtra("url", "https://publi.example/inter.html")).setup().get(),
                Robolectric.buildActivity(Modulo_PubliNuestra_Inicio.class,
                        new Intent().putExtra("url", "https://publi.example/inter.html")).setup().get()
        };
        // The two screens use different WebView ids: wb for the interstitial and wv for the
        // start-up ad. The indexes line up with the pantallas array.
        int[] webviews = {R.id.wb, R.id.wv};
        for (int i = 0; i < pantallas.length; i++) {
            assertEquals("https://publi.example/inter.html", shadowOf((WebView) pantallas[i].findViewById(webviews[i])).getLastLoadedUrl());
            // The same close id on both screens must finish the activity.
            pantallas[i].findViewById(R.id.cerrar).performClick();
            assertTrue(pantallas[i].isFinishing());
        }
    }

    @Test
    public void laSkinDiabloVisteElMenuDebug() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout submenu = new FrameLayout(a);
        // The item is built inside the submenu as ScrollView, then LinearLayout, then a TextView
        // button. Its label is wrapped in brackets, and its background comes from the
        // diabloskin_boton_marco drawable.
        DebugMenu.addItemBotonSubmenuDebug(submenu, "Mostrar Banner", null);

        LinearLayout lista = (LinearLayout) ((ScrollView) submenu.getChildAt(0)).getChildAt(0);
        TextView boton = (TextView) lista.getChildAt(0);
        assertEquals("[Mostrar Banner]", boton.getText().toString());
        assertEquals(R.drawable.diabloskin_boton_marco, creadoDe(boton.getBackground()));
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
     * compared with an R.drawable constant.
     */
    private static int creadoDe(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }
}
