// Stand-in for androidx.activity.OnBackPressedCallback (AndroidX activity, served only as an AAR):
// a back handler that an OnBackPressedDispatcher runs while it is enabled.
package androidx.activity;

public abstract class OnBackPressedCallback {
    /**
     * Enabled is fixed at construction here, with no setEnabled as in AndroidX.
     */
    private final boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public abstract void handleOnBackPressed();
}
