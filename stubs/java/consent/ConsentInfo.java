// Stand-in for the consent SDK's FormError under the name consent.ConsentInfo (not served from a
// public registry): the error of a consent request or form; the stand-in never reports one.
package consent;

public class ConsentInfo {
    private final String message;

    public ConsentInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
