package appset;

import com.google.android.gms.common.util.h_2;

final class TimeoutRunnable implements Runnable {

    final LocalAppSetClient client;

    TimeoutRunnable(LocalAppSetClient client, AccessMarker marker) {
        this.client = client;
    }

    // Clears the stored data once its expiry time has passed; -1 means no expiry.
    @Override
    public final void run() {
        long b = client.getExpiryTime();
        if (b != -1 && h_2.d().a() > b) {
            LocalAppSetClient.expire(LocalAppSetClient.getStore(client));
        }
    }
}
