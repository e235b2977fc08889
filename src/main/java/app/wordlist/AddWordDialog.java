/*
 * Lets the user type a new phrase pair, pick a list and save it, at a cost of 50 stars. The
 * PhraseEditor's onSave callback reads and trims both inputs and rejects empty fields. It then
 * passes a WordPair to saveWord, which checks the star balance, enforces a length of 3 to 100
 * characters per side, writes through PhraseDatabase and spends the stars. The static wordSaved
 * flag is cleared on construction and set after a successful save, so other code can tell whether
 * anything was added.
 */
package app.wordlist;

import app.core.LessonTracker;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;

import app.popup.MessageDialog;
import app.popup.MessageBanner;

import app.setup.RewardPrompt;
import app.setup.StarCountView;

import app.ui3.AdScreen;

import ui.icons.FontIcon;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddWordDialog extends AdScreen
{
    //<editor-fold defaultstate="collapsed" desc="Static Fields ">
    public static boolean wordSaved = false ;
    /**
     * A value of -1 means no preselection; any value above -1 is passed to the list selector when
     * the screen is constructed. Being static, it is only read here and never cleared.
     */
    public static int pendingCategoryId = -1;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Fields ">
    private final PhraseEditor form;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Constructor ">
    public AddWordDialog(Activity activity)
    {
        super(activity, false, true, false);
         
        // Because the flag is static, it would otherwise still hold the previous screen's result;
        // resetting it here makes it reflect only saves made through this instance.
        wordSaved = false;
        
        // Klavye görünür açılıyor
        if(this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // onSave does all validation and saving, onCancel does nothing on this screen, and
        // onTextCleared reopens the keyboard for the field that was emptied.
        form = new PhraseEditor(appContext, false, new PhraseEditor.EditCallbacks()
        {
            @Override
            public void onSave()
            {
                // Without a selected list nothing is saved and no message is shown.
                if(AddWordDialog.this.form.wordSelector.getSelectedCategory() == null) {
                    return;
                }

                WordPair item = new WordPair();
                if(AddWordDialog.this.form.firstInput.getText() != null) {
                    // Trimming runs before newlines become spaces, so the stored phrase is a
                    // single line; for example, " big\ndog " becomes "big dog".
                    item.setWordA(AddWordDialog.this.form.firstInput.getText().toString().trim().replace('\n', ' '));
                } else {
                    item.setWordA("");
                }

                if(AddWordDialog.this.form.secondInput.getText() != null) {
                    item.setWordB(AddWordDialog.this.form.secondInput.getText().toString().trim().replace('\n', ' '));
                } else {
                    item.setWordB("");
                }

                // Dil bilgisi
                item.setLanguageA(AddWordDialog.this.form.firstLanguage);
                item.setLanguageB(AddWordDialog.this.form.secondLanguage);

                // Kategori bilgisi
                item.setCategoryId(AddWordDialog.this.form.wordSelector.getSelectedCategory().getWordCount());

                // Boş alan kontrolü
                if(item.getWordA().isEmpty() || item.getWordB().isEmpty()) {
                    // Both strings appear in one dialog. Focus then moves to the first empty
                    // field, and the first input takes precedence when both are empty.
                    MessageDialog.showMessage(getRootLayout(),
                                              Strings.get(appContext, "cannotSaved"),
                                              Strings.get(appContext, "enterWords"));

                    if(item.getWordA().isEmpty()) {
                        AddWordDialog.this.form.firstInput.requestFocus();
                    } else {
                        AddWordDialog.this.form.secondInput.requestFocus();
                    }
                } else {
                    // Üç karakterden az ve yüz karakterden fazla olanların işlenmesine izin verilmemeli
                    if(saveWord(item)) {
                        // giriş alanları temizleniyor
                        AddWordDialog.this.form.firstInput.setText("");
                        // The inputs are cleared only when saveWord returns true, so a rejected
                        // entry (too few stars or a bad length) stays on screen to be corrected.
                        AddWordDialog.this.form.secondInput.setText("");
                    }
                }
            }

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onTextCleared(TextView originView)
            {
                showKeyboardFor(originView);
            }
        });

        form.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        form.setBackgroundColor(ThemeColors.getThemeColor());
        getBodyLayout().addView(form);

        if(pendingCategoryId > -1) {
            form.wordSelector.setSelectedWithCatID(pendingCategoryId);
        }
    }
    //</editor-fold>

    private void onRewarded(int stars)
    {
        // RewardPrompt calls this with the number of stars earned; they are credited before the
        // congratulation banner appears.
        LessonTracker.addStars(stars);
        MessageBanner.show(getRootLayout(), Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"), FontIcon.Like, 3500, 1);
    }

    private boolean saveWord(WordPair item)
    {
        // The star balance is tested before the lengths, so with fewer than 50 stars the reward
        // prompt appears even for an entry that would fail the length rule. No stars are spent on
        // any path that returns false.
        if(50 > LessonTracker.getStars()) {
            // Yeterli yıldız yok: ödül teklifi gösteriliyor
            new RewardPrompt(activity, 50, this::onRewarded).show2(getRootLayout());
            return false;
        }
        
        // Karakter sayısı test ediliyor
        if(item.getWordA().length() > 100 || item.getWordB().length() > 100) {
            // Both limits are inclusive, and the long check runs first. For example, "ox" (2
            // characters) fails the short check, and a 101-character side fails the long check
            // even if the other side is too short.
            MessageBanner.show(getRootLayout(), 
                String.format(Strings.get(appContext,"wordsLengthLong"), 100), 
                FontIcon.Exclamation, 2500);
        } else if(item.getWordA().length() < 3 || item.getWordB().length() < 3) {
            MessageBanner.show(getRootLayout(), 
                String.format(Strings.get(appContext,"wordsLengthShort"), 3), 
                FontIcon.Exclamation, 2500);
        } else {
            // Kelime veritabanına ekleniyor
            PhraseDatabase dbms = PhraseDatabase.getInstance(appContext);
            dbms.addPhrase(item);
            MessageBanner.show(getRootLayout(), Strings.get(appContext,"saved"), FontIcon.Save);
            
            // Kelimenin kaydedildiği işaretleniyor
            wordSaved = true;

            // Stars düşürülüyor
            LessonTracker.spendStars(50);
            // Shows the balance after the 50 stars have been deducted.
            StarCountView.showPopup(getRootLayout());
            AppLogger.logEvent(appContext, "PH_added");
            return true;
        }
        
        return false;
    }
}
