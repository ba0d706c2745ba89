package com.android.billingclient.api;

/**
 * Sólo para los tests: da por comprados productos en el sustituto de Play Billing (stubs/), que en la app
 * responde siempre sin pago. Lo que se marca aquí lo devuelve queryPurchasesAsync; limpiar() al acabar.
 */
public class ComprasDePrueba {

    public static void marcarComprado(String sku) {
        BillingClient.compras.add(compra(sku));
    }

    public static void limpiar() {
        BillingClient.compras.clear();
    }

    // Una compra pagada y sin confirmar de un producto, como la que entrega Play tras pagar
    public static Purchase compra(String sku) {
        return new Purchase(sku, BillingClient.SkuType.INAPP);
    }

    public static BillingResult resultadoOk() {
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
