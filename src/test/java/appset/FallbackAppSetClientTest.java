/*
 * Exercises FallbackAppSetClient with and without the Play services package installed. When the
 * package is installed, callWithService binds the client's start intent to a hand-made Binder.
 * That Binder reads the request and answers at once through the callback binder with a chosen
 * Status and an optional id. Every call makes a new client, calls a() and idles the main looper,
 * so the bind and the reply have been delivered before the result is checked.
 */
package appset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FallbackAppSetClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutPlayServicesTheLocalIdIsUsedAndKept() {
        k2.l_2 first = new FallbackAppSetClient(app).a();
        k2.l_2 second = new FallbackAppSetClient(app).a();

        assertTrue(first.n());
        L1.c_2 info = (L1.c_2) first.getResult();
        assertEquals(1, info.getScope());
        // Two separate clients return the same id, so the local id is stored rather than made anew
        // for each client.
        assertEquals(info.getId(), ((L1.c_2) second.getResult()).getId());
    }

    @Test
    public void serviceCodesFallBackOrFail() {
        installPlayServices();
        // Status codes 43001 and 17 end the same way as having no service at all, while 15 and 8
        // come back as failures.
        assertTrue(callWithServiceStatus(43001).n());
        assertTrue(callWithServiceStatus(17).n());

        k2.l_2 timeout = callWithServiceStatus(15);
        // For status 15 the failure's message must mention the timeout; for 8 the code itself must
        // be carried through.
        assertFalse(timeout.n());
        assertTrue(timeout.j().getMessage().contains("timed out"));

        k2.l_2 other = callWithServiceStatus(8);
        assertEquals(8, ((P1.b_2) other.j()).b());
    }

    @Test
    public void serviceAnswerIsPassedOn() {
        installPlayServices();
        k2.l_2 task = callWithService(0, "service-id");
        assertEquals("service-id", ((L1.c_2) task.getResult()).getId());
    }

    /**
     * Installing a PackageInfo under O1.h_2.PACKAGE makes the shadow package manager report that
     * package as present.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = O1.h_2.PACKAGE;
        gms.setLongVersionCode(212800000);
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private k2.l_2 callWithServiceStatus(int statusCode) {
        return callWithService(statusCode, null);
    }

    /** A fake app set service that answers every request with the status and id given. */
    private k2.l_2 callWithService(int statusCode, String id) {
        IBinder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads in the order the client writes: the interface token, then the request
                // parcelable, then the callback binder. Any other order would misread the parcel.
                data.enforceInterface("com.google.android.gms.appset.internal.IAppSetService");
                ParcelHelper.readParcelable(data, L1.d_2.CREATOR);
                IBinder callback = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                try {
                    // The answer carries the callback's interface token, then the Status, then the
                    // id object or a null parcelable. It is sent as transaction 1 with no reply
                    // parcel.
                    answer.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetIdCallback");
                    ParcelHelper.writeParcelable(answer, new Status(statusCode));
                    ParcelHelper.writeParcelable(answer, id == null ? null : new L1.f_2(id, 2));
                    callback.transact(1, answer, null, 0);
                } catch (Exception e) {
                    // Turns a failed callback into an AssertionError so that the test fails.
                    throw new AssertionError(e);
                } finally {
                    answer.recycle();
                }
                // An empty reply with no exception lets the client's outgoing call return
                // normally.
                reply.writeNoException();
                return true;
            }
        };
        Intent intent = new Intent("com.google.android.gms.appset.service.START").setPackage(O1.h_2.PACKAGE);
        // Only an intent matching this one, by action and package, is bound to the fake service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(O1.h_2.PACKAGE, "AppSetService"), service);
        k2.l_2 task = new FallbackAppSetClient(app).a();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }
}
