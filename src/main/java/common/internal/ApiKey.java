/*
 * Immutable key holding an optional API name, built through the nested Builder and convertible to
 * a Bundle; two keys are equal exactly when their names match, with null matching null.
 */
package common.internal;

import java.util.Objects;
import android.os.Bundle;

public class ApiKey implements P1.a_2.d_2 {
    /**
     * Built with no name, so its Bundle is empty and it equals any other nameless key.
     */
    public static final ApiKey DEFAULT = builder().build();
    private final String apiName;

    /**
     * Package-private with a token type that is always passed as null here, so code outside the
     * package must go through builder().
     */
    ApiKey(String apiName, ConstructorToken constructorToken) {
        this.apiName = apiName;
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.apiName != null) bundle.putString("api", this.apiName);
        return bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ApiKey)) return false;
        ApiKey that = (ApiKey) obj;
        return Objects.equals(this.apiName, that.apiName);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.apiName);
    }

    public static class Builder {
        private String apiName;

        Builder(BuilderToken token) {
        }

        public ApiKey build() {
            return new ApiKey(this.apiName, null);
        }

        public Builder setApiName(String apiName) {
            this.apiName = apiName;
            return this;
        }
    }
}
