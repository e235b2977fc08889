/*
 * A popup panel for managing word lists. It reads all lists from PhraseDatabase once and builds
 * one ListRow per list with more than five words, followed by a button that adds an empty row for
 * a new list. Each ListRow is a name field with edit and delete buttons in view mode, and confirm
 * and cancel buttons otherwise. The confirm button's tag, "edit" or "delete", tells
 * onConfirmClicked which action is pending. Creating a list costs 1000 stars, while renaming and
 * deleting are free. The shared changed flag, read through isChanged, records the outcome, and a
 * confirmed rename, create or delete closes the whole panel.
 */
package app.wordlist;

import ui.icons.FontIcon;
import ui.icons.IconLabelButton;
import ui.icons.OvalIconButton;

import app.popup.MessageBanner;
import app.popup.MessageDialog;
import app.popup.PopupOverlay;

import app.core.Dimens;
import app.core.Prefs;
import app.core.LessonTracker;
import app.core.Strings;
import app.core.ThemeColors;

import app.dictionary.AppLogger;

import app.setup.RewardPrompt;
import app.setup.StarCountView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ListsPanel extends PopupOverlay
{
    // İzin verilen en fazla liste sayısı
    private final int maxLists = 31;
    /**
     * Set by renames and deletes in any row, and assigned from addCategory's result on a create;
     * callers read it through isChanged once the panel has closed.
     */
    private boolean changed = false;
    
    public ListsPanel(final Activity activity)
    {
        super(activity.getApplicationContext());
       
        // This local holds the application context; the rows also use ListsPanel.this.context, the
        // field inherited from PopupOverlay.
        Context context = activity.getApplicationContext();
        ensureCloseButton();
        int dpMargin = Dimens.dp(context, 5);
        
        // Panelin gövdesi. Köşeler ve gölge ayarlanıyor
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.getThemeColor());
        background.setCornerRadius(dpMargin * 2);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10 dp on the sides and top and 100 dp (5 × 20) at the bottom, with the panel
        // centred vertically.
        layoutParams.setMargins(dpMargin * 2, dpMargin * 2, dpMargin * 2, dpMargin * 20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout panelBody = new RelativeLayout(context);
        panelBody.setLayoutParams(layoutParams);
        panelBody.setBackground(background);
        panelBody.setElevation(dpMargin);

        RelativeLayout.LayoutParams scrollContainerParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // The rows sit inside a ScrollView, so a long set of lists scrolls within the panel.
        ScrollView listScrollContainer = new ScrollView(context);
        listScrollContainer.setLayoutParams(scrollContainerParams);
        panelBody.addView(listScrollContainer);

        FrameLayout.LayoutParams fullWidthParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT);
        fullWidthParams.setMargins(dpMargin, dpMargin, dpMargin, dpMargin);

        // Kategorileri listeleyen kutu
        LinearLayout listsCollection = new LinearLayout(context);
        listsCollection.setOrientation(LinearLayout.VERTICAL);
        listsCollection.setLayoutParams(fullWidthParams);
        listScrollContainer.addView(listsCollection);
        
        // Geçerli listeler çıkartılıyor
        PhraseDatabase dbms = PhraseDatabase.getInstance(this.context);
        // Lists are read only here. The panel never rebuilds its rows after a change; every
        // completed action closes it instead.
        final ArrayList<WordList> lists = dbms.getCategories();
        
        // Her listenin satırı oluşturuluyor
        for(WordList list:lists) {
            // Silinebilir listeler (5'ten fazla kelime içeren listeler)
            if(list.getWordCount()>5) {
                // Each row starts in view mode, with its name read-only and the edit and delete
                // buttons visible.
                ListRow row = new ListRow(context, list);
                listsCollection.addView(row);
            }
        }
        
        // Yeni liste oluşturma butonu ekleniyor
        LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams1.setMargins(0, dpMargin*2, 0, dpMargin*3);
        buttonParams1.gravity = Gravity.CENTER_HORIZONTAL;
        
        // Neutral button: kendi kendine durumu değiştirmiyor. Listelerin oluşturulması, düzenlenmesi vs işlemlere bağlı
        final IconLabelButton addButton = new IconLabelButton(this.context);
        addButton.setSymbol(FontIcon.Plus);
        addButton.setText(Strings.get(context,"newList"));
        addButton.setLayoutParams(buttonParams1);
        addButton.setFontColor(ThemeColors.getThemeColor());
        addButton.setBackColor(ThemeColors.WHITE);
        // The initial state compares the database's list count, including lists not shown, with
        // 31. Later clicks compare the collection's child count, which includes this button.
        addButton.setEnabled(lists.size() < maxLists);
        addButton.setOnClickListener((View v3)->this.onAddClicked(activity, listsCollection, addButton, context, v3));
 
        // The button is always the last child, and new rows are inserted directly in front of it.
        listsCollection.addView(addButton);
        getRootLayout().addView(panelBody);
    }

    //<editor-fold defaultstate="collapsed" desc="PRIVATE METHODS">
    private void onRewarded(int stars)
    {
        // RewardPrompt calls this with the number of stars earned; they are credited before the
        // congratulation banner appears.
        LessonTracker.addStars(stars);
        MessageBanner.show(container, Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"), FontIcon.Like, 3500, 1);
    }

    private void onAddClicked(final Activity activity, 
            final LinearLayout listsCollection, 
            final IconLabelButton addButton, Context context, View v3)
    {
        // Creating a list needs 1000 stars before an empty row is even offered. With fewer, the
        // panel closes and the reward prompt opens on container. The stars themselves are spent
        // only when the new row is confirmed.
        if(1000 > LessonTracker.getStars()) {
            // Paneli sök ve yeni list yaratımını ulaşılabilir hale getir!
            dismiss();
            new RewardPrompt(activity, 1000, this::onRewarded).show2(container);
            return;
        }

        // Müsaade edilen liste sayısı aşılmadı mı, bir önceki liste yaratıldı mı?
        if(listsCollection.getChildCount() < maxLists &&
                (listsCollection.getChildCount() == 1 ||
                 listsCollection.getChildCount() > 1 && 
                 listsCollection.getChildAt(listsCollection.indexOfChild(addButton)-1) instanceof ListRow && 
                    ((ListRow)listsCollection.getChildAt(listsCollection.indexOfChild(addButton)-1)).list!=null))
        {
            listsCollection.addView(
                new ListRow(context, 
                            null), 
                listsCollection.indexOfChild(addButton));
            // The button is re-evaluated against the child count, which now includes the new row.
            addButton.setEnabled(listsCollection.getChildCount() < maxLists);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="List Item Class">
    private class ListRow extends LinearLayout{
        /**
         * Null for a new row that has not been saved; it is assigned when that row is confirmed
         * with enough stars. The visible buttons and the branches of onConfirmClicked and
         * onCancelClicked depend on it.
         */
        private WordList list;
    
        //<editor-fold defaultstate="collapsed" desc="Constructor">
        private ListRow(final Context context, WordList list){
            super(context);
            this.list = list;
            
            setOrientation(LinearLayout.HORIZONTAL);
            int dpMargin = Dimens.dp(context, 5);
            
            // İsim kutusu
            GradientDrawable background = new GradientDrawable();
            background.setColor(ThemeColors.LIGHT_BACKGROUND);
            background.setCornerRadius(dpMargin);

            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The field gets a 10 dp left margin, 5 dp elsewhere and weight 1, so it takes
            // whatever width the buttons leave.
            editParams.setMargins(dpMargin * 2, dpMargin, dpMargin, dpMargin);
            editParams.weight = 1;
            
            final EditText input = new EditText(context);
            input.setHint(Strings.get(context,"enterListName"));
            input.setHintTextColor(ThemeColors.SHADOW);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
            input.setTextColor(ThemeColors.DARK_TEXT);
            input.setBackground(background);
            input.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
            input.setLayoutParams(editParams);
            input.setSingleLine(true);
            input.setTextSize(Prefs.getFontSize());
            // An alpha of 0.7 marks a saved, read-only name, and 1 marks a new row ready for
            // typing.
            input.setAlpha(this.list!=null ? .7f : 1f);

            // Geçerli isim yazılıyor veya edit işlemi için odaklanılıyor
            if(this.list!=null) {
                input.setEnabled(false);
                input.setText(this.list.getName());
            } else {
                input.requestFocus();
            }
            
            // İsim uzunluğu sınırlanıyor
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s)
                {              
                    // İçerik 20 karakterden daha uzun olamaz
                    if(s.length() > 20){
                        input.setText(s.subSequence(0, 20));
                        input.setSelection(20);
                    }
                }
            });
            
            addView(input);
            
            // Düzenleme işlemi, silme işlemi hotspot butonlar
            if(this.list!=null && this.list.getWordCount()<=5) {
                // Rows for lists with five or fewer words keep only the name field and get no
                // buttons.
                return; // Değiştirilemez ya da silinemez: edit ya da delete butonu gözükmesin
            }

            // Tüm düğmeler için ayarlar
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                                                                                   LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            buttonParams.setMargins(dpMargin, 0, dpMargin, 0);
            
            // Düğmeler
            final OvalIconButton editButton = new OvalIconButton(ListsPanel.this.context);
            editButton.setSymbol(FontIcon.Edit);
            editButton.setSize(Dimens.dp(ListsPanel.this.context, 49));
            editButton.setLayoutParams(buttonParams);
            editButton.setBackColor(ThemeColors.getThemeColor());
            editButton.setFontColor(ThemeColors.WHITE);
            editButton.setVisibility(this.list!=null ? VISIBLE : GONE);

            final OvalIconButton deleteButton = new OvalIconButton(ListsPanel.this.context);
            deleteButton.setSymbol(FontIcon.TrashBold);
            deleteButton.setSize(Dimens.dp(ListsPanel.this.context, 49));
            deleteButton.setLayoutParams(buttonParams);
            deleteButton.setBackColor(ThemeColors.getThemeColor());
            deleteButton.setFontColor(ThemeColors.WHITE);
            // The delete button is enabled only for saved lists with more than five words.
            deleteButton.setEnabled(this.list!=null && this.list.getWordCount()>5); // Yalnızca 5'ten fazla elemanlı kategoriler silinebilir
            deleteButton.setVisibility(this.list!=null ? VISIBLE : GONE);

            final OvalIconButton confirmButton = new OvalIconButton(ListsPanel.this.context);
            confirmButton.setSymbol(FontIcon.Check);
            confirmButton.setSize(Dimens.dp(ListsPanel.this.context, 49));
            confirmButton.setLayoutParams(buttonParams);
            confirmButton.setBackColor(ThemeColors.getThemeColor());
            confirmButton.setFontColor(ThemeColors.WHITE);
            confirmButton.setVisibility(this.list!=null ? GONE : VISIBLE);

            final OvalIconButton cancelButton = new OvalIconButton(ListsPanel.this.context);
            cancelButton.setSymbol(FontIcon.Cancel);
            cancelButton.setSize(Dimens.dp(ListsPanel.this.context, 49));
            cancelButton.setLayoutParams(buttonParams);
            cancelButton.setBackColor(ThemeColors.getThemeColor());
            cancelButton.setFontColor(ThemeColors.WHITE);
            cancelButton.setVisibility(this.list!=null ? GONE : VISIBLE);
            
            addView(editButton);
            addView(deleteButton);
            addView(confirmButton);
            addView(cancelButton);

            // Düğme dinleyicileri
            editButton.setOnClickListener((View view)-> startEditing(input, editButton, deleteButton, confirmButton, cancelButton, view));
            deleteButton.setOnClickListener((View view)-> startDeleting(input, editButton, deleteButton, confirmButton, cancelButton, view));
            confirmButton.setOnClickListener((View view)-> onConfirmClicked(confirmButton, input, editButton, deleteButton, cancelButton, view));
            cancelButton.setOnClickListener((View view)-> onCancelClicked(input, editButton, deleteButton, confirmButton, cancelButton, view));
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="PRIVATE METHODS">
        private static void startEditing(EditText input, OvalIconButton editButton, OvalIconButton deleteButton, OvalIconButton confirmButton, OvalIconButton cancelButton, View view)
        {
            // Düzenleme biçimi harekete geçiriliyor
            input.setEnabled(true);
            input.setAlpha(1);
            editButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            confirmButton.setVisibility(VISIBLE);
            // The tag records the pending action; onConfirmClicked treats "edit" as a rename.
            confirmButton.setTag("edit");
            cancelButton.setVisibility(VISIBLE);
        }

        private void startDeleting(EditText input, OvalIconButton editButton, OvalIconButton deleteButton, OvalIconButton confirmButton, OvalIconButton cancelButton, View view)
        {
            // Silme biçimi harekete geçiriliyor
            if(this.list!=null) {
                input.setEnabled(false);
                input.setAlpha(.3f);
                editButton.setVisibility(GONE);
                deleteButton.setVisibility(GONE);
                confirmButton.setVisibility(VISIBLE);
                // The name is dimmed to 0.3 and locked, and the "delete" tag makes confirm open
                // the confirmation dialog.
                confirmButton.setTag("delete");
                cancelButton.setVisibility(VISIBLE);
            } else {
                // Kayıtlı olmayan satır: iptal düğmesi devre dışı bırakılıyor
                cancelButton.setEnabled(false);
            }
        }

        /**
         * Only OK acts: it deletes the list, hides this row, sets changed and closes the panel.
         * Any other result leaves the row in delete-confirm mode.
         */
        private void onDeleteConfirmed(MessageDialog.ButtonResult buttonResult)
        {
            if(buttonResult == MessageDialog.ButtonResult.OK) {
                PhraseDatabase dbms = PhraseDatabase.getInstance(ListsPanel.this.context);
                dbms.deleteCategory(this.list);
                this.setVisibility(GONE);

                MessageBanner.show(this, Strings.get(ListsPanel.this.context, "listDeleted"));
                changed = true;
                
                ListsPanel.this.dismiss();
                AppLogger.logEvent(ListsPanel.this.context, "PC_deleted");
            }
        }

        /**
         * A saved row whose tag is not "edit" opens the delete confirmation when the tag is
         * "delete". A saved row in edit mode, or any new row, goes through name validation and
         * saving.
         */
        private void onConfirmClicked(OvalIconButton confirmButton, 
                                      EditText input, 
                                      OvalIconButton editButton, 
                                      OvalIconButton deleteButton, 
                                      OvalIconButton cancelButton, View view)
        {
            // Kayıtlı liste düzenleme biçiminde değilse: yalnızca silme onayı isteniyor
            if(this.list!=null && !"edit".equals(confirmButton.getTag())) {
                if((this.list!=null && "delete".equals(confirmButton.getTag()))) {

                    MessageDialog dialog = new MessageDialog(ListsPanel.this.context);
                    dialog.setOkSymbol(FontIcon.TrashBold);
                    dialog.setOkText(Strings.get(ListsPanel.this.context,"delete"));
                    dialog.setTitle(Strings.get(ListsPanel.this.context,"areYouSure"));
                    dialog.setResultListener(this::onDeleteConfirmed);
                    // The dialog is shown above this panel, and its result arrives in
                    // onDeleteConfirmed.
                    ListsPanel.this.showAbove(dialog);
                } 
            } else {
                // İsim validasyonu: boşsa uyarı gösteriliyor
                if (input.getText() == null) {
                    MessageBanner.show(this, Strings.get(ListsPanel.this.context, "enterListName"));
                    return;
                }

                // The name is trimmed in place before the empty check, so "   " counts as empty
                // and leaves the field blank.
                input.setText(input.getText().toString().trim());
                if (input.getText().length() == 0) {
                    MessageBanner.show(this, Strings.get(ListsPanel.this.context, "enterListName"));
                    return;
                }

                // İsim aynı kalsa bile, işlemin başlaması geçerli
                // Giriş stilini ayarlanıyor
                input.setEnabled(false);
                input.setAlpha(.7f);
                // The row returns to view mode before saving, so even a new row then shows the
                // edit and delete buttons.
                editButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
                confirmButton.setVisibility(GONE);
                cancelButton.setVisibility(GONE);
                
                // Önceden var olan bir kategori düzenlendiğinde saklama yapılıyor
                if(this.list != null) {
                   // A rename sets changed even when the name is the same.
                   this.list.setName(input.getText().toString());
                   PhraseDatabase dbms = PhraseDatabase.getInstance(ListsPanel.this.context);
                   dbms.updateCategory(this.list);
                   changed = true;
                } else {
                    // The star balance is checked again here. With fewer than 1000 stars, list
                    // stays null, nothing is stored and no message appears, but the panel still
                    // closes below.
                    if(LessonTracker.getStars() >= 1000) {
                        // yeni bir kategori oluşturuluyor
                        this.list = new WordList();
                        this.list.setName(input.getText().toString());

                        PhraseDatabase dbms = PhraseDatabase.getInstance(ListsPanel.this.context);
                        // Here changed is assigned rather than only set, so it takes addCategory's
                        // result; stars are spent and the event logged only when that result is
                        // true.
                        changed = dbms.addCategory(this.list.getName());
                        if (changed) {
                            LessonTracker.spendStars(1000);
                            StarCountView.showPopup(ListsPanel.this.container);
                            AppLogger.logEvent(ListsPanel.this.context, "PC_generated");
                        }
                    }
                }
                
                if(changed) {
                    MessageBanner.show(this, Strings.get(ListsPanel.this.context, "listSaved"));
                }
                
                // The panel closes after every name that passes validation, whatever the outcome
                // of the save.
                ListsPanel.this.dismiss();
            }
        }

        private void onCancelClicked(EditText input, OvalIconButton editButton, OvalIconButton deleteButton, OvalIconButton confirmButton, OvalIconButton cancelButton, View view)
        {
            // İsim alanı değişiklik öncesi değerine geliyor, tıklanabilirlik şimdi devre dışı
            input.setEnabled(false);
            input.setAlpha(.7f);
            // The row returns to view mode. For a saved row the stored name is written back; a new
            // row removes itself, which lets the add button insert another.
            editButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            confirmButton.setVisibility(GONE);
            cancelButton.setVisibility(GONE);
            
            // Var olan bir kategoride önceki isim geri yazılıyor, yeni satır ise kaldırılıyor
            if(this.list != null) {
                input.setText(this.list.getName());
            } else {
                if(getParent()!=null) {
                    ((ViewGroup)getParent()).removeView(this);
                }
            }
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="PUBLIC METHODS">
    public boolean isChanged()
    {
        // True once a rename, delete or create has been recorded during this panel's lifetime.
        return changed;
    }

    @Override
    public void show2(View view)
    {
        // The call is passed straight to PopupOverlay.
        super.show2(view);
    }
    //</editor-fold>
}
