// Stand-in for the consent SDK's ConsentForm under the name consent.PrivacyOptions (not served
// from a public registry): Listener is told when a form is dismissed, with null for no error.
package consent;

public final class PrivacyOptions {
    private PrivacyOptions() {}

    public interface Listener {
        void onDismissed(ConsentInfo error);
    }
}
