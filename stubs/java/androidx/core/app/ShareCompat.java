// Stand-in for androidx.core.app.ShareCompat (AndroidX core, served only as an AAR): IntentBuilder
// builds an ACTION_SEND intent.
package androidx.core.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ShareCompat {
    private ShareCompat() {}

    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        /**
         * The context is ignored, while ShareCompat puts the calling package's name into the
         * intent.
         */
        public IntentBuilder(Context context) {}

        public IntentBuilder setStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
