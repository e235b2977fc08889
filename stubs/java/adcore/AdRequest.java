// Stand-in for Google Mobile Ads' AdRequest under the name adcore.AdRequest (not served from a
// public registry): the o1.g_2 request, built by AdRequestBuilder.
package adcore;

import o1.g_2;

public class AdRequest extends g_2 {
    public static class AdRequestBuilder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
