/*
 * Tests the deep link path. The first test resolves a VIEW/BROWSABLE link to the exported
 * Capturador_deeplinks, checks that it forwards the query parameters to Splash as string extras
 * and finishes, then runs Splash and AnyadirTema from the intents each one started. The second
 * test starts Splash directly with a deep link to a screen that must not open from a link and
 * checks that nothing is launched.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ads.server.toptrendingapps.Capturador_deeplinks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Un enlace collectionframes://...?activity=AnyadirTema&id=7 abre AnyadirTema pasando por Splash.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinksTest {

    @Before
    public void arranqueNuevo() throws Exception {
        PantallasDePrueba.arranqueNuevo();
    }

    @After
    public void fechasReales() throws Exception {
        // Restores the real date that some helpers may have faked, so it does not carry into other
        // tests.
        PantallasDePrueba.restaurarFechas();
    }

    @Test
    public void elEnlaceAbreAnyadirTemaPorSplashYRegistraElEvento() {
        Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("collectionframes://abrir?activity=AnyadirTema&id=7"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Querying the package manager checks the manifest intent filter: exactly one activity,
        // the exported capturer, must accept the link.
        List<ResolveInfo> destinos = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(enlace, 0);
        assertEquals(1, destinos.size());
        assertEquals(Capturador_deeplinks.class.getName(), destinos.get(0).activityInfo.name);
        assertTrue(destinos.get(0).activityInfo.exported);

        Capturador_deeplinks capturador = Robolectric.buildActivity(Capturador_deeplinks.class, enlace).setup().get();
        assertTrue(capturador.isFinishing());
        Intent aSplash = shadowOf(capturador).getNextStartedActivity();
        assertEquals(Splash.class.getName(), aSplash.getComponent().getClassName());
        assertEquals("AnyadirTema", aSplash.getStringExtra("activity"));
        // The id arrives as the string "7", copied from the query, not as a number.
        assertEquals("7", aSplash.getStringExtra("id"));

        Splash splash = Robolectric.buildActivity(Splash.class, aSplash).setup().get();
        ShadowLooper.idleMainLooper();
        // Splash records an event named from the id, here "deeplink_7".
        assertTrue(PantallasDePrueba.eventos().contains("deeplink_7"));
        assertTrue("sin popup=false, Splash se cierra", splash.isFinishing());
        Intent aTema = null;
        // Splash can start several activities, so every recorded intent is drained, and the last
        // one aimed at AnyadirTema is kept.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && AnyadirTema.class.getName().equals(i.getComponent().getClassName())) aTema = i;
        }
        assertNotNull("Splash no abrió AnyadirTema", aTema);
        assertEquals("7", aTema.getStringExtra("id"));
        // AnyadirTema must accept the id extra and stay open.
        Activity tema = Robolectric.buildActivity(AnyadirTema.class, aTema).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(tema.isFinishing());
    }

    @Test
    public void unaPantallaQueNoEsDeEnlacesNoSeAbreDesdeSplash() {
        // Skips the capturer and hands Splash a deep link to Guardar directly; Splash must neither
        // start Guardar nor finish.
        Intent aSplash = new Intent(RuntimeEnvironment.getApplication(), Splash.class)
                .putExtra("deeplink", true).putExtra("activity", "Guardar");
        Splash splash = Robolectric.buildActivity(Splash.class, aSplash).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(PantallasDePrueba.abiertas(splash).contains(Guardar.class.getName()));
        assertFalse(splash.isFinishing());
    }
}
