// Sustituto de Purchase de Google Play Billing (ver BillingClient). La app nunca recibe ninguna (sin pago).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String tipo;
    private final ArrayList<String> skus = new ArrayList<>();

    Purchase(String sku, String tipo) {
        this.skus.add(sku);
        this.tipo = tipo;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return "token_" + skus.get(0);
    }
}
