// Sustituto de BillingClient de Google Play Billing (com.android.billingclient:billing, API antigua de SKU),
// que no sirve ningún repositorio. Sólo los miembros que llama In_InappManager. Responde sin pago:
// la conexión se abre, los detalles de cada producto pedido llegan con un precio simple, no hay compras
// y el flujo de compra acaba cancelado por el usuario. Las respuestas llegan después, en el hilo principal.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Compras que tiene el usuario: siempre vacía en la app (sin pago); sólo código de este paquete la llena
    static final List<Purchase> compras = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> detalles = new ArrayList<>();
        for (String sku : params.skus) detalles.add(new SkuDetails(sku));
        handler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), detalles);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> lista = new ArrayList<>();
        for (Purchase p : compras) if (p.tipo.equals(skuType)) lista.add(p);
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), lista);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    // La hoja de compra "se abre" y el usuario la cierra sin pagar
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Cancelado por el usuario"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
