/*
 * Relays speech-synthesis events to the sound list page. The page's generate button is disabled
 * when synthesis starts and re-enabled on done, error or completion. On completion it also spends
 * 1000 stars, shows a banner, saves the sound data and reloads the list.
 */
package app.sounds;

import ui.icons.FontIcon;

import app.popup.MessageBanner;

import app.core.LessonTracker;

import app.dictionary.TtsManager;

class GenerateCallback implements SpeechSynthesizer.SynthesisListener {
    final SoundListPage page;

    GenerateCallback(SoundListPage listPage) {
        this.page = listPage;
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onStart2() {
        page.generateButton.setEnabled(false);
    }

    @Override
    public void onDone2() {
        page.generateButton.setEnabled(true);
    }

    @Override
    public void onComplete(SoundData soundData) {
        LessonTracker.spendStars(1000);

        MessageBanner.show(page.getRootLayout(), "Generating is done.", FontIcon.Check, 3500, 1);
        page.saveSoundData(soundData);
        page.generateButton.setEnabled(true);

        // true forces a reread of the sounds folder so the new file shows up.
        page.refreshList(true);
    }

    @Override
    public void onError2(TtsManager.TtsStatus status, String errorMessage) {
        page.generateButton.setEnabled(true);
    }
}
