// Sustituto de SkuDetailsParams de Google Play Billing (ver BillingClient): productos pedidos y su tipo.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The stub BillingClient reads only the SKU list and ignores the type, which the library uses to
 * query.
 */
public class SkuDetailsParams {
    final List<String> skus;
    final String tipo;

    private SkuDetailsParams(List<String> skus, String tipo) {
        this.skus = skus;
        this.tipo = tipo;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        private String tipo;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String tipo) {
            this.tipo = tipo;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, tipo);
        }
    }
}
