/*
 * Immutable: the unit id is fixed at construction and only read afterwards.
 */
package app.ads2;

/**
 * What a generated query info was made for: the ad unit id (null when none was given).
 */
public final class RequestInfo {
    private final String unitId;

    public RequestInfo(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
