/*
 * Relays BackupRestorer callbacks: each percentage is posted to the UI thread through the activity
 * before it touches the dialog's PercentBar, and the outcome goes into slot 0 of the caller's
 * one-element array, which the caller reads after restore returns.
 */
package app.about;

import android.app.Activity;

class ImportBackupListener implements BackupRestorer.BackupProgressListener {

    final ImportPage.BackupImportDialog dialog;
    final Exception[] errors;
    final Activity activity;

    ImportBackupListener(ImportPage.BackupImportDialog dialog, Exception[] errors, Activity activity) {
        this.dialog = dialog;
        this.errors = errors;
        this.activity = activity;
    }

    private void updateProgress(int percent){
        this.dialog.progressView.setPercent(percent);
    }

    @Override
    public void onProgress(int percentage) {
        activity.runOnUiThread(() -> updateProgress(percentage));
    }

    @Override
    public void onComplete() {
        // Clearing the slot means a later onComplete overrides an earlier onError.
        errors[0] = null;
    }

    @Override
    public void onError(int code) {
        errors[0] = new RuntimeException("errorCode:" +code);
    }

}
