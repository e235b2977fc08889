/*
 * Both calls cross a binder, so each can fail with RemoteException, which callers must handle.
 */
package common.internal;

import android.os.IInterface;
import android.os.RemoteException;

import dynamic.ObjectWrapper;

/**
 * Binder interface for certificate data: its type and a wrapped handle on the certificate bytes.
 */
public interface CertData extends IInterface {
    int getCertificateType() throws RemoteException;

    ObjectWrapper getCertificateWrapper() throws RemoteException;
}
