// Stand-in for Play services' Api: a named API with the builder of its service client (the name and
// key are not kept: only the builder is used).
// Nested: g_2 = ClientKey, a_3 = AbstractClientBuilder (b = buildClient), f_2 = Client,
// d_2 = ApiOptions (a = NO_OPTIONS).
package P1;

import android.content.Context;
import android.os.Looper;

public final class a_2 {
    public static final class g_2 {
    }

    public interface f_2 {
    }

    public interface d_2 {
        d_2 a = new d_2() {
        };
    }

    public abstract static class a_3 {
        public abstract f_2 b(Context context, Looper looper, R1.d_2 settings, Object options, Q1.d_2 callbacks, Q1.k_2 listener);
    }

    final a_3 builder;

    public a_2(String name, a_3 builder, g_2 key) {
        this.builder = builder;
    }
}
