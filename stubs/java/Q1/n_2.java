// Stand-in for Play services' TaskApiCall: a remote call plus its metadata. a() = builder(); on the
// builder: d = setFeatures, b = run, c = setAutoResolveMissingFeatures, e = setMethodKey, a = build.
package Q1;

import com.google.android.gms.common.Feature;

public final class n_2 {
    public final l_2 remoteCall;
    public final Feature[] features;
    public final boolean autoResolveMissingFeatures;
    public final int methodKey;

    private n_2(l_2 remoteCall, Feature[] features, boolean autoResolveMissingFeatures, int methodKey) {
        this.remoteCall = remoteCall;
        this.features = features;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private l_2 remoteCall;
        private Feature[] features;
        private boolean autoResolveMissingFeatures = true;
        private int methodKey;

        public Builder d(Feature[] features) {
            this.features = features;
            return this;
        }

        public Builder b(l_2 remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public Builder c(boolean autoResolveMissingFeatures) {
            this.autoResolveMissingFeatures = autoResolveMissingFeatures;
            return this;
        }

        public Builder e(int methodKey) {
            this.methodKey = methodKey;
            return this;
        }

        public n_2 a() {
            if (remoteCall == null) throw new IllegalArgumentException("execute parameter required");
            return new n_2(remoteCall, features, autoResolveMissingFeatures, methodKey);
        }
    }
}
