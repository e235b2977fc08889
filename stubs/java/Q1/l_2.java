// Stand-in for Play services' RemoteCall: accept(client, taskCompletionSource) runs the call on a
// connected client.
package Q1;

import android.os.RemoteException;

public interface l_2 {
    void accept(Object client, Object source) throws RemoteException;
}
