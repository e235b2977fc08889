// Stand-in for Play services' app set features: a = the features the app set id call needs.
package L1;

import com.google.android.gms.common.Feature;

public final class h_2 {
    public static final Feature[] a = {new Feature("app_set_id", 1)};

    private h_2() {
    }
}
