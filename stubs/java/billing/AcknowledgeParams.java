// Stand-in for Play Billing's AcknowledgePurchaseParams under the name billing.AcknowledgeParams (Play Billing is not
// served from a public registry).
package billing;

public final class AcknowledgeParams {
    public final String purchaseToken;

    private AcknowledgeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A null token is kept here, while Play Billing's build throws IllegalArgumentException
         * when no purchase token was set.
         */
        public AcknowledgeParams build() {
            return new AcknowledgeParams(purchaseToken);
        }
    }
}
