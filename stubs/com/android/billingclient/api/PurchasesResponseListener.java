// Sustituto de PurchasesResponseListener de Google Play Billing (ver BillingClient): compras que tiene el usuario.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
