/*
 * A binder interface with a single mute callback.
 */
package app.ads2;

import android.os.IInterface;

public interface MuteThisAdListener extends IInterface {
    void mute();
}
