/*
 * Drives In_InappManager under Robolectric. Each test calls inicializar on a fresh Activity and
 * drains the main looper so that replies posted to the main thread arrive. It then checks prices,
 * purchased flags and toasts. The listener set in iniciar counts actualizarInterfaz calls in
 * actualizaciones, and limpiar removes it and resets ComprasDePrueba, so static state from one
 * test does not reach the next. The subscription test reads and writes In_InappManager fields with
 * a null instance, which works only because those fields are static.
 */
package com.taltelor.inapp;

import android.app.Activity;

import com.android.billingclient.api.ComprasDePrueba;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Compras con el sustituto de Play Billing (sin pago): precios, flujo de compra cancelado,
 * producto dado por comprado en el test y suscripción guardada como "sub_".
 */
@RunWith(RobolectricTestRunner.class)
public class InappTest {

    private Activity activity;
    /**
     * Count of actualizarInterfaz callbacks; JUnit builds a new test instance per test, so each
     * test starts at zero.
     */
    private int actualizaciones;

    @Before
    public void iniciar() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before inicializar so that the update produced by initialisation is counted.
        In_InappManager.setComprasListener(new In_InappManager.ComprasListener() {
            @Override
            public void actualizarInterfaz() {
                actualizaciones++;
            }
        });
    }

    @After
    public void limpiar() {
        // The listener is static, so leaving it set would keep this test instance reachable and
        // counting in later tests.
        In_InappManager.setComprasListener(null);
        ComprasDePrueba.limpiar();
    }

    @Test
    public void preciosLleganYNadaEstaComprado() {
        In_InappManager.inicializar(activity);
        // Runs the tasks queued on the main looper so initialisation has delivered its results
        // before the asserts.
        ShadowLooper.idleMainLooper();

        for (String producto : AAAConfigInApp.PRODUCTOS) {
            assertEquals(producto, "0,99 €", In_InappManager.getPrecio(producto, activity));
            assertFalse(producto, In_InappManager.isComprado(producto, activity));
        }
        // An id outside PRODUCTOS gets an empty string, not null.
        assertEquals("", In_InappManager.getPrecio("otro.producto", activity));
        // One inicializar call is expected to produce exactly one interface update.
        assertEquals(1, actualizaciones);
    }

    @Test
    public void compraAcabaSinPago() {
        In_InappManager.inicializar(activity);
        ShadowLooper.idleMainLooper();

        In_InappManager.comprar(activity, AAAConfigInApp.ID_NOADS);
        ShadowLooper.idleMainLooper();

        // No toast means comprar got past its own refusal (the "already bought" toast seen below)
        // and opened the flow; with no payment the product stays unpurchased.
        assertNull("comprar() no llegó a abrir el flujo de compra", ShadowToast.getLatestToast());
        assertFalse(In_InappManager.isComprado(AAAConfigInApp.ID_NOADS, activity));
    }

    @Test
    public void productoCompradoEnElTestSeDaPorComprado() {
        // Must come before inicializar so the marked purchase is among those the manager loads.
        ComprasDePrueba.marcarComprado(AAAConfigInApp.ID_FULL);
        In_InappManager.inicializar(activity);
        ShadowLooper.idleMainLooper();

        assertTrue(In_InappManager.isComprado(AAAConfigInApp.ID_FULL, activity));
        assertFalse(In_InappManager.isComprado(AAAConfigInApp.ID_NOADS, activity));

        // For an owned product comprar answers synchronously with a toast instead of opening the
        // flow, so no looper idle is needed before the assert.
        In_InappManager.comprar(activity, AAAConfigInApp.ID_FULL);
        assertEquals("Product already bought", ShadowToast.getTextOfLatestToast());
    }

    // Una suscripción recién pagada se guarda como "sub_<sku>", la clave que lee isSuscrito
    @Test
    public void suscripcionPagadaLaEncuentraIsSuscrito() throws Exception {
        In_InappManager.inicializar(activity);
        ShadowLooper.idleMainLooper();
        String sku = "com.allelix.collectionframes.sub";
        campo("listaComprasSubs").set(null, null); // app reiniciada: Play aún no ha contestado

        // Reads the static subscription listener and calls it directly, as the billing client
        // would after a successful subscription payment.
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) campo("purchasesUpdatedListenerSubs").get(null);
        listener.onPurchasesUpdated(ComprasDePrueba.resultadoOk(), Collections.<Purchase>singletonList(ComprasDePrueba.compra(sku)));

        assertTrue(In_InappManager.isSuscrito(sku, activity));
    }

    /**
     * Looks up a declared field of In_InappManager and makes it accessible even if private.
     */
    private static Field campo(String nombre) throws Exception {
        Field f = In_InappManager.class.getDeclaredField(nombre);
        f.setAccessible(true);
        return f;
    }
}
