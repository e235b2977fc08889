// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing, not served from a public
// registry), under its obfuscated names. The stand-in knows a product's id and type only: it has no
// name, description or price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    /** getDescription. */
    public String a() {
        // Name and description are always empty in this stub, while Play Billing returns the
        // product's own text.
        return "";
    }

    /** getName. */
    public String b() {
        return "";
    }

    /** getOneTimePurchaseOfferDetails: an in-app product has a one-time offer, with no price. */
    public OneTimePurchaseOfferDetails c() {
        return "inapp".equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** getProductId. */
    public String d() {
        return productId;
    }

    /** getProductType. */
    public String e() {
        return productType;
    }

    public static final class OneTimePurchaseOfferDetails {
        OneTimePurchaseOfferDetails() {}

        /** getFormattedPrice. */
        public String a() {
            // Price, micros and currency are always empty or zero in this stub, while Play Billing
            // gives the product's real price.
            return "";
        }

        /** getPriceAmountMicros. */
        public long b() {
            return 0;
        }

        /** getPriceCurrencyCode. */
        public String c() {
            return "";
        }
    }
}
