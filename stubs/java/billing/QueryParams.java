// Stand-in for Play Billing's QueryPurchasesParams under the name billing.QueryParams (Play Billing is not
// served from a public registry).
package billing;

public final class QueryParams {
    public final String productType;

    private QueryParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * A null type is kept here, while Play Billing's build throws IllegalArgumentException
         * when no product type was set.
         */
        public QueryParams build() {
            return new QueryParams(productType);
        }
    }
}
