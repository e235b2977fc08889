/*
 * A callback that receives an event name and a parameter bundle.
 */
package app.events;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String name, Bundle params);
}
