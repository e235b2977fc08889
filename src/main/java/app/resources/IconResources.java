/*
 * Gathers drawable resource ids into constants so that screens refer to icons by a role name and
 * not by a drawable name. Several role names point at one drawable, so changing a picture for one
 * role also changes every role that shares it.
 */
package app.resources;

import res.R;

/**
 * Drawable ids of the app's icons: the menu buttons, the training pages, the lesson stages, the
 * player and the notifications. Names that stand for the same picture share one drawable.
 */
public class IconResources {
    /**
     * Menu buttons, one drawable each.
     */
    public static final int DICTIONARY = R.drawable.ic_dictionary;
    public static final int TRANSLATOR = R.drawable.ic_translator;
    public static final int FAVORITES = R.drawable.ic_favorites;
    public static final int HISTORY = R.drawable.ic_history;
    public static final int PHRASES = R.drawable.ic_phrases;
    public static final int VERBS = R.drawable.ic_verbs;
    public static final int AUDIO_PLAYER = R.drawable.ic_audio_player;
    public static final int EXPORT = R.drawable.ic_export;
    public static final int IMPORT = R.drawable.ic_import;
    public static final int WORD_LISTS = R.drawable.ic_word_lists;

    /**
     * Training pages; these ids also appear among the lesson stages and the notification icons
     * below.
     */
    public static final int testIcon = R.drawable.ic_test;
    public static final int writingTestIcon = R.drawable.ic_writing_test;
    public static final int wordFillingIcon = R.drawable.ic_word_filling;
    public static final int listenTestIcon = R.drawable.ic_listen_test;
    public static final int listenWriteIcon = R.drawable.ic_listen_write;
    public static final int speakingTestIcon = R.drawable.ic_speaking_test;
    public static final int dualGameIcon = R.drawable.ic_dual_game;
    public static final int matchingGameIcon = R.drawable.ic_matching_game;
    public static final int trainingGameIcon = R.drawable.ic_training_game;
    public static final int fallGameIcon = R.drawable.ic_fall_game;
    public static final int findWordIcon = R.drawable.ic_find_word;
    public static final int gapFillingIcon = R.drawable.ic_gap_filling;
    public static final int flashcardIcon = R.drawable.ic_flashcard;
    public static final int testResultsIcon = R.drawable.ic_test_results;
    public static final int statisticsIcon = R.drawable.ic_statistics;

    // Lesson stages; a stage that is one of the tests above shows the same picture.
    public static final int chooseWord = R.drawable.ic_choose_word;
    /**
     * test, wordFilling, listening, writing and speaking share their drawables with testIcon,
     * wordFillingIcon, listenTestIcon, writingTestIcon and speakingTestIcon, so a new picture for
     * one changes both.
     */
    public static final int test = R.drawable.ic_test;
    public static final int wordFilling = R.drawable.ic_word_filling;
    public static final int listening = R.drawable.ic_listen_test;
    public static final int writing = R.drawable.ic_writing_test;
    /**
     * These three stages have drawables of their own.
     */
    public static final int listenWord = R.drawable.ic_listen_word;
    public static final int readSentence = R.drawable.ic_read_sentence;
    public static final int listenSentence = R.drawable.ic_listen_sentence;
    public static final int speaking = R.drawable.ic_speaking_test;

    /**
     * Transport buttons of the audio player.
     */
    public static final int PREVIOUS_ICON = R.drawable.ic_previous;
    public static final int PLAY_ICON = R.drawable.ic_play;
    public static final int PAUSE_ICON = R.drawable.ic_pause;
    public static final int NEXT_ICON = R.drawable.ic_next;

    /**
     * The app's own icon, used for notifications.
     */
    public static final int notificationIcon = R.drawable.ic_app;
    /**
     * The same drawable as FAVORITES.
     */
    public static final int favoriteIcon = R.drawable.ic_favorites;
}
