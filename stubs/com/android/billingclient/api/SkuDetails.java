// Stand-in for Play Billing's older SkuDetails (not served here): the same fixed prices as ProductDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return ProductDetails.priceMicros(sku, type);
    }
}
