// Sustituto de AcknowledgePurchaseResponseListener de Google Play Billing (ver BillingClient): confirmación de una compra.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
