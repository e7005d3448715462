// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails: a product as
// the stand-in store knows it, with one offer, no title and no price.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    /** One base-plan offer for a subscription, null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(offerToken())) : null;
    }

    /** One offer for a one-time product, null for a subscription. */
    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return BillingClient.ProductType.INAPP.equals(productType)
                ? Collections.singletonList(new OneTimePurchaseOfferDetails(offerToken())) : null;
    }

    private String offerToken() {
        return "offer." + productId;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType + "}";
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        PricingPhases() {
        }

        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    /** A price the store does not know: zero, with no currency. */
    public static final class PricingPhase {
        PricingPhase() {
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return "";
        }

        public String getFormattedPrice() {
            return "";
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String offerToken;

        OneTimePurchaseOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return "";
        }

        public String getFormattedPrice() {
            return "";
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
