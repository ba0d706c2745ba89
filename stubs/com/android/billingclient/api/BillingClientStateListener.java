// Sustituto de BillingClientStateListener de Google Play Billing (ver BillingClient): estado de la conexión.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
