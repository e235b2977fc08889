/*
 * Holds the figures of one finished test and shows them to the user. The counts, time and index
 * are plain fields filled by the full constructor or the setters and read back by buildSummary as
 * text for the result dialog. showResultDialog shows a dialog that can only be closed by its
 * buttons, which report refresh or results through the listener. Non-premium users first see a
 * loading overlay for one second, then an interstitial request, and the dialog follows only if
 * that request reports it was displayed. getTitles returns translated test titles, built on the
 * first call and then cached.
 */
package com.bratenix.dictionarylibrary.test;

import app.core.Prefs;
import app.core.Strings;
import time.TimeUtils;
import app.popup.LoadingOverlay;
import app.popup.MessageDialog;
import app.ui3.AdScreen;

import ui.icons.FontIcon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TestResultStats {

    public interface ResultDismissListener {
        void onDismissed(int action); // 1 = refresh, 0 = show results
    }

    private int questionCount;
    private int bonusCount;
    private int rightCount;
    private int wrongCount;
    private int pointCount;
    private int time;
    private int index;

    /**
     * Leaves every field at 0, to be filled through the setters.
     */
    public TestResultStats() {
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getIndex() {
        return index;
    }

    public int getTime() {
        return time;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setRightCount(int count) {
        rightCount = count;
    }

    public void setBonusCount(int count) {
        bonusCount = count;
    }

    public void setPointCount(int count) {
        pointCount = count;
    }

    public void setQuestionCount(int count) {
        questionCount = count;
    }

    public void setIndex(int value) {
        index = value;
    }

    public void setTime(int value) {
        time = value;
    }

    public void setWrongCount(int value) {
        wrongCount = value;
    }

    public TestResultStats(int index, int questionCount, int rightCount, int wrongCount, int pointCount, int time, int bonusCount) {
        this.index = index;
        this.questionCount = questionCount;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.pointCount = pointCount;
        this.time = time;
        this.bonusCount = bonusCount;
    }

    /**
     * The dialog can't be cancelled or dismissed from outside, so the listener fires only from a
     * button.
     */
    public static void showResultDialog(Activity activity, String message, View rootView, ResultDismissListener listener) {

        Context context = activity.getApplicationContext();

        MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(false);
        dialog.setDismissible(false);
        dialog.setCancelSymbol(FontIcon.Refresh);
        dialog.setCancelText(Strings.get(context, "refresh"));
        dialog.setOkSymbol(FontIcon.ListBullet);
        dialog.setOkText(Strings.get(context, "testRes"));
        dialog.setTitle(Strings.get(context, "testRes"));
        dialog.setMessage(message);
        // Cancel, labelled refresh, maps to 1; any other result maps to 0, which shows the
        // results.
        dialog.setResultListener((MessageDialog.ButtonResult result) -> listener.onDismissed(result == MessageDialog.ButtonResult.CANCEL ? 1 : 0));

        // For a premium user the dialog is shown right away; otherwise a one-second loading
        // overlay runs first and then an interstitial is requested.
        if (Prefs.isPremium()) {
            dialog.show2(rootView);
            return;
        }

        LoadingOverlay loading = new LoadingOverlay(context);
        loading.show2(rootView);

        // The interstitial request runs on the main thread after the 1000 ms delay, while the
        // loading overlay stays visible.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> showDelayed(activity, loading, dialog, rootView), 1000
        );


    }

    private static void showDelayed(Activity activity, LoadingOverlay loading, MessageDialog dialog, View rootView) {
        AdScreen.showInterstitial(activity, (boolean displayed) -> finishDialog(loading, dialog, rootView, displayed));
    }

    /**
     * The overlay is dismissed in both cases, but the dialog appears only when displayed is true;
     * with false, no dialog is shown and the listener is never called.
     */
    private static void finishDialog(LoadingOverlay loading, MessageDialog dialog, View rootView, boolean displayed) {
        loading.dismiss();
        if (displayed) {
            dialog.show2(rootView);
        }
    }


    /**
     * Five lines of "label : value"; time is formatted by TimeUtils. Time and points use two tabs
     * so their values line up with the others.
     */
    public String buildSummary(Context context) {
        // Only the time is formatted; the counts and points are appended as plain integers, and
        // the points line has no trailing newline.
        return
                Strings.get(context, "quesCount") + " : " + "\t" + questionCount + "\n" +
                        Strings.get(context, "rightAns") + " : " + "\t" + rightCount + "\n" +
                        Strings.get(context, "wronAns") + " : " + "\t" + wrongCount + "\n" +
                        Strings.get(context, "time") + " : " + "\t\t" + TimeUtils.of(time).format("mm:ss") + "\n" +
                        Strings.get(context, "point") + " : " + "\t\t" + pointCount;
    }

    private static String[] titles;
    /**
     * The array is built once and kept for the life of the class. Later calls return the same
     * twelve strings whatever context is passed, even if the resources would now give other text.
     */
    public static String[] getTitles(Context context) {
        if (titles == null) {
            titles = new String[]{
                    Strings.get(context, "title_activity_test"),
                    Strings.get(context, "title_activity_dual_game"),
                    Strings.get(context, "title_activity_writing_test"),
                    Strings.get(context, "tof"),
                    Strings.get(context, "listTest"),
                    Strings.get(context, "listWri"),
                    Strings.get(context, "matcGame"),
                    Strings.get(context, "fallGame"),
                    Strings.get(context, "wordFilling"),
                    Strings.get(context, "gapFil"),
                    Strings.get(context, "speTest"),
                    Strings.get(context, "findWord"),
            };
        }
        return titles;
    }

}
