/*
 * A popup that edits an existing phrase pair belonging to a list row. showWord loads the row's
 * WordPair into the PhraseEditor, picks flag icons, selects the pair's list and shows the popup.
 * The editor's onSave callback validates the trimmed inputs, then either closes the popup when
 * nothing differs or calls saveWord. saveWord charges 25 stars only when the text differs, updates
 * the record through PhraseDatabase and sets saved. dismiss hides the keyboard, uses saved to
 * refresh the row once, and then closes.
 */
package app.wordlist;

import app.popup.PopupOverlay;
import app.popup.MessageBanner;

import app.core.Dimens;
import app.core.LessonTracker;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;

import app.setup.RewardPrompt;
import app.setup.StarCountView;

import app.ui3.AdScreen;

import app.wordlist.PhraseListAdapter.PhraseRow;

import ui.icons.FontIcon;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

class EditWordDialog extends PopupOverlay
{
    //<editor-fold defaultstate="collapsed" desc="Fields">
    private PhraseRow card;
    /**
     * The pair being edited. It stays null until showWord receives a row with a phrase, and onSave
     * just dismisses while it is null.
     */
    private WordPair word;
    /**
     * Set by saveWord after a database update, and cleared by dismiss when it refreshes the row,
     * so each save causes exactly one refresh.
     */
    private boolean saved = false;
    /**
     * Kept separately because the superclass receives only the application context; it is needed
     * for RewardPrompt and for finding the focused view when hiding the keyboard.
     */
    private final Activity activity;
    private final PhraseEditor form;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    public EditWordDialog(final Activity activity)
    {
        super(activity.getApplicationContext());
        this.activity = activity;

        // Yuvarlak köşeli arka fon
        int dpMargin = Dimens.dp(context, 5);
        
        GradientDrawable dialogR = new GradientDrawable();
        dialogR.setColor(ThemeColors.getThemeColor());
        dialogR.setCornerRadius(dpMargin);
        
        RelativeLayout.LayoutParams layoutParams = 
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The corner radius is 5 dp. Margins are 10 dp on the sides and top and 20 dp at the
        // bottom, and the editor is pinned to the bottom of the root layout.
        layoutParams.setMargins(dpMargin * 2, dpMargin * 2, dpMargin * 2, dpMargin * 4);

        // onCancel closes the popup; onTextCleared only moves focus back to the field that was
        // emptied.
        form = new PhraseEditor(this.context, true, new PhraseEditor.EditCallbacks()
        {
            @Override
            public void onSave()
            {
                // dize mevcut olmadan diyalog penceresi saklama yapılamaz
                if(word==null||form.wordSelector.getSelectedCategory()==null) {
                    // With no loaded pair or no selected list, the popup closes without saving and
                    // without a message.
                    dismiss();
                    return;
                }

                String wordA = "";
                if(form.firstInput.getText()!=null) {
                    wordA = form.firstInput.getText().toString().trim();
                }

                String wordB = "";
                if(form.secondInput.getText()!=null) {
                    wordB = form.secondInput.getText().toString().trim();
                }

                if(wordA.isEmpty()||wordB.isEmpty()) {
                    // Both strings go into a single banner on container, one per line; focus then
                    // moves to the first empty field.
                    MessageBanner.show(container, Strings.get(context, "cannotSaved") + "\n" + Strings.get(context, "enterWords"));

                    if(wordA.isEmpty()) {
                        form.firstInput.requestFocus();
                    } else {
                        form.secondInput.requestFocus();
                    }

                    return;
                }

                int categoryId = form.wordSelector.getSelectedCategory().getWordCount();
                // İçerik değiştirilmediyse...
                if(word.getWordA().equals(wordA) && 
                   word.getWordB().equals(wordB) && 
                   word.getCategoryId() == categoryId) {
                    // The comparison uses the trimmed inputs before newlines are replaced. When
                    // both words and the list match the stored values, the popup just closes and
                    // no stars are spent.
                    dismiss();
                } else {
                    // Değişiklik saklanıyor
                    saveWord(wordA, wordB, categoryId);
                }
            }

            @Override
            public void onCancel()
            {
                dismiss();
            }

            @Override
            public void onTextCleared(TextView originView)
            {
                originView.requestFocus();
            }
        });

        form.setLayoutParams(layoutParams);
        form.setBackground(dialogR);
        getRootLayout().addView(form);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" method="PRIVATE">
    private void onRewarded(int stars)
    {
        LessonTracker.addStars(stars);
        MessageBanner.show(container, Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"), FontIcon.Like, 3500, 1);
    }

    private void saveWord(String wordA, String wordB, int categoryId)
    {
        // Kelimeler aynı kaldıysa yalnızca kategori değişiyor
        boolean isWordChanged = word.getWordA().equals(wordA) && word.getWordB().equals(wordB) ? true : false;
        // Only a text change costs stars. For example, with 20 stars an edit from "cat" to "cats"
        // ends here without saving, while the same 20 stars with only a new list selected goes on
        // to the save.
        if(!isWordChanged && 25 > LessonTracker.getStars()) {
            // Paneli kapat ve yeni kelime yaratımını ulaşılabilir hale getir!
            if(container!=null) {
                // The popup is dismissed before the reward prompt is shown on container; without a
                // container, a banner on the root layout reports the shortfall instead.
                dismiss();

                new RewardPrompt(activity, 25, this::onRewarded).show2(container);
            } else {
                // basit uyarı
                MessageBanner.show(getRootLayout(), 
                    Strings.get(context, "inadequateStarsTitle") + "\n" + 
                    Strings.get(context,"neededStars") + " 25", 
                    FontIcon.Exclamation, 2000);
                dismiss();
            }

            return;
        }

        if(!isWordChanged) {
            // İçerik değiştirildi: kelimeler güncelleniyor
            word.setWordA(wordA.replace('\n', ' '));
            word.setWordB(wordB.replace('\n', ' '));
            // Editing the text also marks the pair archived, and newlines become spaces as on the
            // add screen.
            word.setArchived(true);

            // Stars düşürülüyor
            LessonTracker.spendStars(25);
        }

        // The list id is written on both paths, whether or not the text changed.
        word.setCategoryId(categoryId);

        // Kelime veritabanında güncelleniyor
        PhraseDatabase dbms = PhraseDatabase.getInstance(context);
        dbms.updatePhrase(word);
        StarCountView.showPopup(container);
        // This must be set before the dismiss call below so that the row gets refreshed.
        saved = true;

        MessageBanner.show(getRootLayout(), Strings.get(context, "saved" ), FontIcon.Save);
        AppLogger.logEvent(context, "PH_edit");
        dismiss();
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" method="PUBLIC">
    public void showWord(View view, PhraseRow wordCard)
    {
        // Cleared so that only a save made during this showing refreshes the row.
        saved = false;

        this.card = wordCard;
        this.word = wordCard.getPhrase();
        // The card reference is replaced even when the phrase is null, and in that case the popup
        // is not shown.
        if(this.word==null) return; // Null: işlem yok

        // Verilen kelimedeki kelimelerin gösterimi
        form.firstInput.setText(this.word.getWordA());

        // Şimdi geçerli dil için bayraklar ayarlanıyor
        form.firstIcon.setImageResource(
            (AdScreen.getAdConfig().getFirstLanguage().getCode().equals(this.word.getLanguageA()) ? 
                AdScreen.getAdConfig().getFirstLanguage() : 
                AdScreen.getAdConfig().getSecondLanguage()).getFlagResource());

        form.secondInput.setText(this.word.getWordB());
        form.secondIcon.setImageResource(
            (AdScreen.getAdConfig().getFirstLanguage().getCode().equals(this.word.getLanguageB()) ? 
                AdScreen.getAdConfig().getFirstLanguage() : 
                AdScreen.getAdConfig().getSecondLanguage()).getFlagResource());

        // Geçerli liste
        form.wordSelector.setSelectedWithCatID(this.word.getCategoryId());

        // The popup is shown only after all fields, flags and the list have been filled in.
        show2(view);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="PUBLIC METHODS">
    @Override
    public void dismiss()
    {
        // Klavye gizleniyor
        if(activity.getCurrentFocus() != null) {
            // The keyboard is hidden using the window token of whichever view currently holds
            // focus in the activity.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 
                                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The refresh needs both a save during this showing and a card set by showWord, and saved
        // is cleared first so repeated dismiss calls refresh only once.
        if(saved && card!=null) {
            saved = false;
            card.refresh();
        }

        // MUTLAKA dismiss işlemi yaparken bunu unutma: 
        super.dismiss();
    }
    //</editor-fold>
}
