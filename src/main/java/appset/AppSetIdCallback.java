/*
 * Callback contract for the app set ID result; CallbackStub decodes transaction 1 into
 * onResult(status, result).
 */
package appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {

    void onResult(Status status, L1.f_2 result);
}
