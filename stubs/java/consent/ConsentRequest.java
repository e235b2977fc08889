// Stand-in for the consent SDK's ConsentRequestParameters under the name consent.ConsentRequest
// (not served from a public registry).
package consent;

public class ConsentRequest {
    public static class Builder {
        public ConsentRequest build() {
            return new ConsentRequest();
        }
    }
}
