// Stand-in for Play services' ApiException: an exception carrying a Status; b = getStatusCode.
package P1;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    private final Status status;

    public b_2(Status status) {
        // The message stops after the colon, while ApiException also appends the status message.
        super(status.getStatusCode() + ": ");
        this.status = status;
    }

    public int b() {
        return status.getStatusCode();
    }
}
