/*
 * Command that launches an Intent from a given Activity so its result comes back tagged with the
 * stored request code.
 */
package common.internal;

import android.app.Activity;
import android.content.Intent;

final class StartActivityCommand extends Command {
    final Intent intent;
    final Activity activity;
    final int requestCode;

    StartActivityCommand(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public final void execute() {
        // A null intent makes execute a no-op.
        if (this.intent != null) {
            this.activity.startActivityForResult(this.intent, this.requestCode);
        }

    }
}
