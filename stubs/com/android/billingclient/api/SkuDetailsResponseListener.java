// Sustituto de SkuDetailsResponseListener de Google Play Billing (ver BillingClient): detalles de los productos pedidos.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
