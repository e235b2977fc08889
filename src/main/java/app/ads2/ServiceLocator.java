/*
 * Holds one process-wide set of objects: one qf, one rf and one wf, created eagerly when the class
 * is initialised. The static getters always return those same three objects, so every caller
 * shares their state.
 */
package app.ads2;

import com.google.android.gms.internal.ads.qf;
import com.google.android.gms.internal.ads.rf;
import com.google.android.gms.internal.ads.wf;

public final class ServiceLocator {
    private static final ServiceLocator instance;
    private final qf primaryStore;
    private final rf secondaryStore;
    private final wf tertiaryStore;

    static {
        ServiceLocator locator = new ServiceLocator();
        instance = locator;
    }

    /**
     * The constructor is protected, so a subclass may build more instances, but the getters only
     * ever read the static instance.
     */
    protected ServiceLocator() {
        qf primary = new qf();
        rf secondary = new rf();
        wf tertiary = new wf();
        this.primaryStore = primary;
        this.secondaryStore = secondary;
        this.tertiaryStore = tertiary;
    }

    public static qf getPrimaryStore() {
        return instance.primaryStore;
    }

    public static rf getSecondaryStore() {
        return instance.secondaryStore;
    }

    public static wf getTertiaryStore() {
        return instance.tertiaryStore;
    }
}
