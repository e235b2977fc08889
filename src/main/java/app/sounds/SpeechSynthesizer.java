/*
 * Turns a list of items into one spoken WAV file using the TextToSpeech engine held by TtsManager.
 * speak installs an utterance listener and queues each item's native word twice, at rate 0.9 and
 * then 0.3, as separate cache files. The listener queues the target-language clips once the last
 * slow clip is done, and calls finishSynthesis to merge all clips once the last target clip is
 * done. Progress, completion, stop and errors reach the caller through SynthesisListener, partly
 * from the engine's callback thread. The per-instance stopped flag and the static busy flag gate
 * the whole chain.
 */
package app.sounds;

import app.ui3.AdScreen;

import app.dictionary.AppLogger;
import app.dictionary.TtsManager;

import app.dictionary.search.AssetDictionary;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpeechSynthesizer {
	private final String nativeLanguage;
	private final String targetLanguage;
	private SoundData currentList;
	/**
	 * Starts true, is cleared by speak and set again by reportError; the queueing loops and onDone
	 * check it to stop early.
	 */
	private boolean stopped = true;
	private final Context context;
	private final SynthesisListener listener;
	/**
	 * Static, so it is shared by every instance. It is set in speak and cleared on error, on
	 * finish, or when a done callback arrives after a stop.
	 */
	static private boolean busy = false;

	SpeechSynthesizer(final Context context, final SynthesisListener listener) {
		this.context = context;
		this.listener = listener;
		// Both codes are read once here, and they serve as utterance-id and cache-file prefixes
		// for the whole run.
		this.nativeLanguage = AdScreen.getAdConfig().getNativeLanguage().getCode();
		this.targetLanguage = AdScreen.getAdConfig().getLearningLanguage().getCode();
		final TextToSpeech ttsEngine = TtsManager.getEngine();
		if (ttsEngine != null) {
			ttsEngine.setLanguage(TtsManager.getLocaleFor(this.targetLanguage));
			ttsEngine.setLanguage(TtsManager.getLocaleFor(this.nativeLanguage));
		}
	}

	// Joins the cached clips (word, slow word, translation) into one WAV file, with silence after each clip.
	private boolean writeWavFile(final int itemCount, final String nativePrefix, final String targetPrefix, final String name) {
		final String path = this.context.getFilesDir() + "/sounds/" + name + ".wav";
		final File cacheDir = this.context.getCacheDir();
		try {
			final DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			// Three slots per item, ordered native, slow native and target. Index j maps back to
			// item j / 3 and to the clip kind j % 3.
			final long[] clipSizes = new long[itemCount * 3];
			long dataLength = 0L;
			for (int i = 0; i < itemCount; ++i) {
				final long nativeSize = new File(cacheDir, nativePrefix + i + ".wav").length();
				clipSizes[i * 3] = nativeSize;
				final long slowSize = new File(cacheDir, nativePrefix + "s" + i + ".wav").length();
				clipSizes[i * 3 + 1] = slowSize;
				final long targetSize = new File(cacheDir, targetPrefix + i + ".wav").length();
				clipSizes[i * 3 + 2] = targetSize;
				// Each clip adds its size minus its 44-byte header plus the silence written after
				// it: 25000 - 44 = 24956 for each native clip and 120000 - 44 = 119956 for the
				// target clip. One item with clips of 1044, 2044 and 3044 bytes gives
				// 1000+25000+2000+25000+3000+120000 = 176000.
				dataLength = ((dataLength + (nativeSize + 24956L)) + (slowSize + 24956L)) + (targetSize + 119956L);
			}
			for (int j = 0; j < clipSizes.length; ++j) {
				String prefix;
				if (j % 3 == 0) {
					prefix = nativePrefix;
				} else if (j % 3 == 1) {
					prefix = nativePrefix + "s";
				} else {
					prefix = targetPrefix;
				}
				final byte[] clip = new byte[(int) clipSizes[j]];
				// The file name is rebuilt from the prefix and j / 3, so j = 5 reads item 1's
				// target clip, "<target>1.wav".
				final DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheDir + "/" + prefix + j / 3 + ".wav")));
				dataInputStream.readFully(clip);
				dataInputStream.close();
				if (j == 0) {
					// The header is written once, before the first samples. It uses the sample
					// rate stored little-endian at bytes 24 to 27 of the first clip's own header,
					// and the merged file declares that rate for every clip.
					dataOutputStream.write(this.buildWavHeader(dataLength, ByteBuffer.wrap(new byte[]{clip[24], clip[25], clip[26], clip[27]}).order(ByteOrder.LITTLE_ENDIAN).getInt()));
				}
				// Skips each clip's 44-byte header so only sample data is appended.
				dataOutputStream.write(clip, 44, clip.length - 44);
				// Zero bytes are silence in 16-bit PCM. The 25000 and 120000 bytes written here
				// match the amounts counted into dataLength.
				dataOutputStream.write(new byte[(j % 3 == 2) ? 120000 : 25000]);
			}
			dataOutputStream.close();
			return true;
		} catch (IOException e) {
			AppLogger.logException(e);
			return false;
		}
	}

	private void synthesizeNativeWords(final TextToSpeech textToSpeech) {
		// Android's setLanguage returns -1 for missing data and -2 for an unsupported language.
		// Either result ends the run before anything is queued.
		final int language = textToSpeech.setLanguage(TtsManager.getLocaleFor(this.nativeLanguage));
		if (-1 == language) {
			this.reportError(TtsManager.TtsStatus.LANG_MISSING_DATA, this.nativeLanguage);
			return;
		}
		if (-2 == language) {
			this.reportError(TtsManager.TtsStatus.LANG_NOT_SUPPORTED, this.nativeLanguage);
			return;
		}
		for (int i = 0; i < this.currentList.getItems().size(); ++i) {
			// Checked before each item, so once an error stops the run, no more requests are
			// queued.
			if (this.stopped) {
				return;
			}
			String string = ((SoundData.SoundItem) this.currentList.getItems().get(i)).getWord();
			// Only when the native code is "de", a non-null lookupWordType result is put in front
			// of the spoken text. File names still use only the index.
			if ("de".equals(this.nativeLanguage)) {
				final String lookupWordType = AssetDictionary.lookupWordType(this.context, string);
				if (lookupWordType != null) {
					string = lookupWordType + string;
				}
			}
			textToSpeech.setSpeechRate(0.9f);
			final File file = new File(this.context.getCacheDir(), this.nativeLanguage + i + ".wav");
			final Bundle bundle = new Bundle();
			bundle.putCharSequence("utteranceId", this.nativeLanguage + i);
			// synthesizeToFile returns -1 when the request fails. The slow copy is queued only
			// after the normal one succeeds, and either failure reports ERROR and ends the loop.
			// The utterance id matches the cache file name without ".wav", and onDone parses it.
			if (textToSpeech.synthesizeToFile(string, bundle, file, this.nativeLanguage + i) != -1) {
				textToSpeech.setSpeechRate(0.3f);
				final File file2 = new File(this.context.getCacheDir(), this.nativeLanguage + "s" + i + ".wav");
				final Bundle bundle2 = new Bundle();
				bundle2.putCharSequence("utteranceId", this.nativeLanguage + "s" + i);
				if (textToSpeech.synthesizeToFile(string, bundle2, file2, this.nativeLanguage + "s" + i) != -1) {
					continue;
				}
			}
			this.reportError(TtsManager.TtsStatus.ERROR, "");
			break;
		}
	}

	private void synthesizeTargetWords(final TextToSpeech textToSpeech) {
		final int language = textToSpeech.setLanguage(TtsManager.getLocaleFor(this.targetLanguage));
		if (-1 == language) {
			this.reportError(TtsManager.TtsStatus.LANG_MISSING_DATA, this.targetLanguage);
			return;
		}
		if (-2 == language) {
			this.reportError(TtsManager.TtsStatus.LANG_NOT_SUPPORTED, this.targetLanguage);
			return;
		}
		// Target clips all use normal rate, set once before the loop.
		textToSpeech.setSpeechRate(1.0f);
		for (int i = 0; i < this.currentList.getItems().size(); ++i) {
			if (this.stopped) {
				return;
			}
			final File file = new File(this.context.getCacheDir(), this.targetLanguage + i + ".wav");
			final Bundle bundle = new Bundle();
			bundle.putCharSequence("utteranceId", this.targetLanguage + i);
			// The item's info text, not its word, is spoken for the target clip.
			if (textToSpeech.synthesizeToFile(((SoundData.SoundItem) this.currentList.getItems().get(i)).getInfo(), bundle, file, this.targetLanguage + i) == -1) {
				this.reportError(TtsManager.TtsStatus.ERROR, "");
				break;
			}
		}
	}

	// 44-byte PCM WAV header: mono, 16 bit, given data length and sample rate.
	private byte[] buildWavHeader(final long dataLength, final long sampleRate) {
		final long riffSize = dataLength + 36L;
		// 16-bit mono means 2 bytes per sample, so 22050 Hz gives a byte rate of 44100. riffSize
		// adds the 36 header bytes that follow the size field.
		final long byteRate = 16L * sampleRate / 8L;
		return new byte[]{82, 73, 70, 70, (byte) (riffSize & 0xFFL), (byte) (riffSize >> 8 & 0xFFL), (byte) (riffSize >> 16 & 0xFFL), (byte) (riffSize >> 24 & 0xFFL), 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, 1, 0, (byte) (sampleRate & 0xFFL), (byte) (sampleRate >> 8 & 0xFFL), (byte) (sampleRate >> 16 & 0xFFL), (byte) (sampleRate >> 24 & 0xFFL), (byte) (byteRate & 0xFFL), (byte) (byteRate >> 8 & 0xFFL), (byte) (byteRate >> 16 & 0xFFL), (byte) (byteRate >> 24 & 0xFFL), 2, 0, 16, 0, 100, 97, 116, 97, (byte) (dataLength & 0xFFL), (byte) (dataLength >> 8 & 0xFFL), (byte) (dataLength >> 16 & 0xFFL), (byte) (dataLength >> 24 & 0xFFL)};
	}

	public static boolean isBusy() {
		return SpeechSynthesizer.busy;
	}

	/**
	 * Empty s marks a generic error. Language errors pass the language code so the caller can name
	 * it.
	 */
	private void reportError(final TtsManager.TtsStatus ttsStatus, final String s) {
		this.stopped = true;
		SpeechSynthesizer.busy = false;
		this.listener.onError2(ttsStatus, s);
	}

	/**
	 * busy is cleared first. After a stop, nothing is merged and no callback is made here.
	 */
	private void finishSynthesis() {
		SpeechSynthesizer.busy = false;
		if (!this.stopped) {
			if (this.writeWavFile(this.currentList.getItems().size(), this.nativeLanguage, this.targetLanguage, this.currentList.getName())) {
				this.listener.onComplete(this.currentList);
				AppLogger.logEvent(this.context, "AU_generated");
			} else {
				this.reportError(TtsManager.TtsStatus.ERROR, "");
			}
		}
	}

	void speak(final SoundData currentList) {
		this.currentList = currentList;
		final TextToSpeech ttsEngine = TtsManager.getEngine();
		// Without an engine in the expected state, nothing starts. NOT_OPENED is reported when
		// TtsManager says an engine is available, otherwise NOT_INSTALL.
		if (ttsEngine == null || TtsManager.getEngineState() != 1) {
			if (TtsManager.isEngineAvailable()) {
				this.reportError(TtsManager.TtsStatus.NOT_OPENED, this.nativeLanguage);
			} else {
				this.reportError(TtsManager.TtsStatus.NOT_INSTALL, this.nativeLanguage);
			}
			return;
		}
		this.stopped = false;
		SpeechSynthesizer.busy = true;
		this.listener.onStart2();
		// The engine's listener is replaced on every run and is bound to this instance, its item
		// list and this engine.
		ttsEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(final String s) {
			}

			// Utterance ids are "<native><i>", "<native>s<i>" and "<target><i>"; progress counts finished clips.
			public void onDone(final String str) {
				// Every done callback after a stop clears busy and signals onDone2, including
				// callbacks for clips queued before the stop.
				if (SpeechSynthesizer.this.stopped) {
					SpeechSynthesizer.busy = false;
					SpeechSynthesizer.this.listener.onDone2();
					return;
				}
				int n = 0;
				// Slow ids are tested first because they also begin with the native code. n counts
				// finished clips: native i gives 2i+1, slow i gives 2i+2, target i gives 2·size+i.
				// With 10 items, slow clip 3 gives n = 8 of 30, so 26 percent.
				if (str.startsWith(SpeechSynthesizer.this.nativeLanguage + "s")) {
					try {
						n = Integer.parseInt(str.replace(SpeechSynthesizer.this.nativeLanguage + "s", "")) * 2 + 2;
						// Only the last slow clip triggers the target batch, so target clips are
						// queued after every native clip is done.
						if ((SpeechSynthesizer.this.nativeLanguage + "s" + (SpeechSynthesizer.this.currentList.getItems().size() - 1)).equals(str)) {
							SpeechSynthesizer.this.synthesizeTargetWords(ttsEngine);
						}
					} catch (NumberFormatException ex) {
						AppLogger.logException(ex);
					}
				} else if (str.startsWith(SpeechSynthesizer.this.nativeLanguage)) {
					try {
						n = Integer.parseInt(str.replace(SpeechSynthesizer.this.nativeLanguage, "")) * 2 + 1;
					} catch (NumberFormatException ex2) {
						AppLogger.logException(ex2);
					}
				} else if (str.startsWith(SpeechSynthesizer.this.targetLanguage)) {
					try {
						n = Integer.parseInt(str.replace(SpeechSynthesizer.this.targetLanguage, "")) + SpeechSynthesizer.this.currentList.getItems().size() * 2;
					} catch (NumberFormatException ex3) {
						AppLogger.logException(ex3);
					}
				}
				// An id that fails to parse leaves n at 0 and reports 0 percent.
				SpeechSynthesizer.this.listener.onProgress((int) (n * 100.0f / (SpeechSynthesizer.this.currentList.getItems().size() * 3)));
				// Only the last target clip's id triggers the merge.
				if (str.equals(SpeechSynthesizer.this.targetLanguage + (SpeechSynthesizer.this.currentList.getItems().size() - 1))) {
					SpeechSynthesizer.this.finishSynthesis();
				}
			}

			public void onError(final String str) {
			}

			// Any engine error ends the run through reportError and logs the utterance id with the
			// error code.
			public void onError(final String str, final int i) {
				SpeechSynthesizer.this.reportError(TtsManager.TtsStatus.ERROR, "");
				AppLogger.logException(new Throwable(str + " # " + i));
				super.onError(str, i);
			}
		});
		// Only the native batch is queued here; the rest is driven by onDone.
		this.synthesizeNativeWords(ttsEngine);
	}

	interface SynthesisListener {
		void onStart2();

		void onProgress(final int n);

		void onComplete(final SoundData trainingSet);

		void onDone2();

		void onError2(final TtsManager.TtsStatus ttsStatus, final String s);
	}
}
