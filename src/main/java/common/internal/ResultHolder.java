/*
 * Process-wide singleton that keeps the highest-version PolicyInfo offered to it.
 */
package common.internal;

public final class ResultHolder {
    private PolicyInfo result;
    private static final PolicyInfo defaultResult = new PolicyInfo(0, false, false, 0, 0);
    private static ResultHolder instance;

    private ResultHolder() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ResultHolder getInstance() {
        if (instance == null)
            instance = new ResultHolder();
        return instance;
    }

    public PolicyInfo getResult() {
        return result;
    }

    // Only a newer version replaces the stored result; null falls back to the default
    public final synchronized void setResult(PolicyInfo result) {
        // Example: with version 3 stored, an offer of 2 or 3 is ignored and 5 replaces it; after a
        // null reset to the version 0 default, any higher version is accepted.
        if (result == null) {
            this.result = defaultResult;
        } else if (this.result == null || this.result.getVersion() < result.getVersion()) {
            this.result = result;
        }
    }
}
