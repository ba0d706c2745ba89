// Sustituto de PurchasesUpdatedListener de Google Play Billing (ver BillingClient): resultado de un flujo de compra (purchases puede ser null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
