// Stand-in for Play Billing's ProductDetails (not served here): a fixed price per id asked, one monthly or yearly offer for subscriptions.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final long priceMicros;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.priceMicros = priceMicros(productId, productType);
    }

    /**
     * Fixed prices by type and an .auto_discount id suffix, e.g. a discount subscription is
     * 9990000 micros, shown as $9.99, where the real class reads prices from Play.
     */
    static long priceMicros(String productId, String productType) {
        boolean discount = productId.endsWith(".auto_discount");
        if ("subs".equals(productType))
            return discount ? 9990000 : 1490000;
        return discount ? 1990000 : 2990000;
    }

    static String formatPrice(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1E06);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns the product id, not the listing title the real class returns.
     */
    public String getTitle() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "subs".equals(productType) ? null : new OneTimePurchaseOfferDetails(priceMicros);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!"subs".equals(productType))
            return null;
        // One offer, yearly for .auto_discount ids and monthly otherwise, with a token built from
        // the id; the real offers come from Play.
        String period = productId.endsWith(".auto_discount") ? "P1Y" : "P1M";
        return Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer", new PricingPhase(period, priceMicros)));
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + ", " + formatPrice(priceMicros) + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceMicros;

        OneTimePurchaseOfferDetails(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public String getFormattedPrice() {
            return formatPrice(priceMicros);
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static class PricingPhase {
        private final String billingPeriod;
        private final long priceMicros;

        PricingPhase(String billingPeriod, long priceMicros) {
            this.billingPeriod = billingPeriod;
            this.priceMicros = priceMicros;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public String getFormattedPrice() {
            return formatPrice(priceMicros);
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }
}
