/*
 * Robolectric tests of the store screen Tienda, run against the Billing stub. They cover the price
 * shown for each product, the info popup appearing by itself only on the first opening, a purchase
 * that ends without payment, and bought products disabled with pro mode switched on when leaving.
 * Setup resets static state and runs Splash first, so the purchase manager starts as after a
 * normal launch. Each PRODUCTOS row holds a product id at [0], its buy button at [1] and its price
 * text view at [2].
 */
package com.allelix.collectionframes;

import android.view.View;
import android.widget.TextView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tienda: los seis productos con su precio, el popup de información y la compra con el sustituto de
 * Play Billing (sin pago).
 */
@RunWith(RobolectricTestRunner.class)
public class TiendaTest {

    // Botón y texto del precio de cada producto
    private static final Object[][] PRODUCTOS = {
            {AAAConfigInApp.ID_FULL, R.id.boton_compra_full, R.id.texto_compra_full},
            {AAAConfigInApp.ID_DESIGNS, R.id.boton_compra_disenyos, R.id.texto_compra_disenyos},
            {AAAConfigInApp.ID_FILTERS, R.id.boton_compra_editor, R.id.texto_compra_editor},
            {AAAConfigInApp.ID_NOADS, R.id.boton_compra_noads, R.id.texto_compra_noads},
            {AAAConfigInApp.ID_WATERMARK, R.id.boton_compra_marcaagua, R.id.texto_compra_marcaagua},
            {AAAConfigInApp.ID_RESOURCES, R.id.boton_compra_recursos, R.id.texto_compra_recursos},
    };

    @Before
    public void appIniciada() throws Exception {
        // Splash runs first, so start-up initialization happens as it does in the app.
        PantallasDePrueba.arranqueNuevo();
        Robolectric.buildActivity(Splash.class).setup();
        ShadowLooper.idleMainLooper();
    }

    private Tienda abrir() {
        Tienda t = Robolectric.buildActivity(Tienda.class).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
    }

    @Test
    public void muestraLosSeisPrecios() {
        Tienda t = abrir();
        for (Object[] p : PRODUCTOS) {
            // The price comes from In_InappManager. A non-empty value shows the stub returned
            // product details, and the text view must show exactly that string.
            String precio = In_InappManager.getPrecio((String) p[0], t);
            assertFalse((String) p[0], precio.isEmpty());
            assertEquals((String) p[0], precio, ((TextView) t.findViewById((Integer) p[2])).getText().toString());
        }
    }

    @Test
    public void laInformacionSeAbreSolaSoloLaPrimeraVez() {
        Tienda t = abrir();
        View info = t.findViewById(R.id.popup_info);
        // The first opening shows the info popup without any click.
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(t.findViewById(R.id.cerrar_popup_info).performClick());
        assertEquals(View.GONE, info.getVisibility());

        // A second opening in the same test must keep it hidden, so having seen it once is
        // remembered across activities.
        t = abrir();
        info = t.findViewById(R.id.popup_info);
        assertEquals(View.GONE, info.getVisibility());
        // The info button still opens it on demand.
        assertTrue(t.findViewById(R.id.abrir_popup_info).performClick());
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void unaCompraAcabaSinPagoYNoCambiaNada() {
        Tienda t = abrir();
        assertTrue(t.findViewById(R.id.boton_compra_noads).performClick());
        ShadowLooper.idleMainLooper();

        // With nothing marked bought, the purchase flow ends without payment: the product stays
        // unbought and its button stays enabled.
        assertFalse(In_InappManager.isComprado(AAAConfigInApp.ID_NOADS, t));
        assertTrue(t.findViewById(R.id.boton_compra_noads).isEnabled());
        assertTrue(t.findViewById(R.id.cerrar_popup_tienda).performClick());
        // Closing the store after that purchase leaves pro mode off.
        assertTrue(t.isFinishing());
        assertFalse(CommonAds.getProMode());
    }

    @Test
    public void loCompradoQuedaApagadoYAlSalirActivaElModoPro() {
        // Only NOADS is marked bought before Tienda opens.
        PantallasDePrueba.sinComprasSalvo(AAAConfigInApp.ID_NOADS);
        Tienda t = abrir();
        for (Object[] p : PRODUCTOS) {
            View boton = t.findViewById((Integer) p[1]);
            boolean comprado = p[0].equals(AAAConfigInApp.ID_NOADS);
            assertEquals((String) p[0], !comprado, boton.isEnabled());
            // A bought product's button is disabled and dimmed to alpha 0.5; the others stay
            // enabled at alpha 1.
            assertEquals((String) p[0], comprado ? 0.5f : 1f, boton.getAlpha(), 0f);
        }
        // Pro mode is turned off by hand, so the assert after back proves that leaving the store
        // turns it on.
        CommonAds.setProMode(false);
        t.onBackPressed();
        assertTrue(t.isFinishing());
        assertTrue(CommonAds.getProMode());
    }
}
