/*
 * Publishes the two raw sound resource ids, for right and wrong answers, as constants.
 */
package app.res;

import res.R;

/**
 * Raw sound ids of the answer feedback.
 */
public class RawSounds {
    public static final int correct = R.raw.correct;
    public static final int wrong = R.raw.wrong;
}
