// Stand-in for Play services' TaskApiCall: the remote call that GoogleApi runs. a() = builder(); on the
// builder: b = run, a = build; the metadata setters (d = setFeatures, c = setAutoResolveMissingFeatures,
// e = setMethodKey) are taken and not kept, since no service here reads them.
package Q1;

import com.google.android.gms.common.Feature;

public final class n_2 {
    public final l_2 remoteCall;

    private n_2(l_2 remoteCall) {
        this.remoteCall = remoteCall;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private l_2 remoteCall;

        public Builder d(Feature[] features) {
            return this;
        }

        public Builder b(l_2 remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public Builder c(boolean autoResolveMissingFeatures) {
            return this;
        }

        public Builder e(int methodKey) {
            return this;
        }

        public n_2 a() {
            if (remoteCall == null) throw new IllegalArgumentException("execute parameter required");
            return new n_2(remoteCall);
        }
    }
}
