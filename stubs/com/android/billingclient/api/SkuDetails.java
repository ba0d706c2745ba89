// Sustituto de SkuDetails de Google Play Billing (ver BillingClient): un producto con un precio simple.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "0,99 €";
    }

    public String getTitle() {
        return sku.substring(sku.lastIndexOf('.') + 1);
    }

    public String getDescription() {
        return sku;
    }
}
