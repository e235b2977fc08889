/*
 * Implements a search bar overlay: a rounded container holding a single-line text field and a
 * clear button, attached to and removed from a RelativeLayout root. show attaches the container,
 * marks the panel expanded, records it in the static currentSearchBar and notifies the close
 * listener; clear empties the text, detaches the container and notifies the listener again. Every
 * text change is forwarded to the query listener and toggles the clear button's visibility. Back
 * handling goes through isAllowed and handleBack, which collapse a visible panel and report the
 * back press as consumed.
 */
package app.setup;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.popup.OverlayControl;
import app.popup.VisibilityListener;
import app.ui3.AdScreen;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Locale;

public class SearchPanel implements OverlayControl {
    // The most recently shown search bar, consulted on back navigation
    private static OverlayControl currentSearchBar;
    private final RelativeLayout container;
    private final EditText editText;
    private final IconTextView clearButton;
    /**
     * Set to true only in show and to false only in clear; isShowing returns it.
     */
    private boolean expanded = false;
    private SearchTextListener textListener;
    private VisibilityListener closeListener;

    public SearchPanel(Context context) {
        // The 36dp size is used both for the clear button and for the field's right margin, so
        // typed text never runs under the button.
        int size = Dimens.dp(context, 36);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.LIGHT_BACKGROUND);
        drawable.setCornerRadius(Dimens.dp(context, 5));

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container = new RelativeLayout(context);
        container.setBackground(drawable);
        container.setLayoutParams(relParams);

        RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        fieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fieldParams.setMargins(Dimens.dp(context, 10), 0, size, 0);

        editText = new EditText(context);
        editText.setHint(Strings.get(context, "searchHint"));
        editText.setHintTextColor(ThemeColors.SHADOW);
        // The FILTER variation marks the field as a filter or search input for the keyboard.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextColor(ThemeColors.DARK_TEXT);
        editText.setBackgroundColor(ThemeColors.TRANSPARENT);
        editText.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        editText.setLayoutParams(fieldParams);
        editText.setSingleLine(true);
        editText.setTextSize(Prefs.getTextSize());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // This also fires for programmatic changes, so onClearClicked and clear both send ""
            // to the query listener and hide the clear button.
            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText() != null) {
                    if (textListener != null)
                        textListener.onSearchTextChanged(
                                editText.getText().toString());
                    clearButton.setVisibility(editText.getText().length() == 0
                            ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new IconTextView(context);
        clearButton.setSymbol(FontIcon.CancelSmall);
        clearButton.setSize(size);
        clearButton.setForeground(ThemeColors.DARK_TEXT);
        clearButton.setPressedForeground(ThemeColors.DARK_TEXT);
        clearButton.setLayoutParams(btnParams);
        // The clear button starts hidden because the field starts empty.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener((v) -> onClearClicked(v));

        container.addView(editText);
        container.addView(clearButton);

        // setImeHintLocales exists only from API 24, which is why the SDK check is > 23.
        // LocaleList rejects duplicate locales, so the primary and secondary languages must
        // differ.
        if(Prefs.isLocaleHintEnabled() && Build.VERSION.SDK_INT > 23){
            ImeCompat.prepare();
            editText.setImeHintLocales(LocaleListBuilder.build(new Locale[] {
                    AdScreen.getAdConfig().getPrimaryLanguage().getLocale(),
                    AdScreen.getAdConfig().getSecondaryLanguage().getLocale(),
            }));
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Restarting input makes an already-attached keyboard pick up the new hint locales.
            imm.restartInput(editText);
        }
    }

    private void onClearClicked(View v) {
        editText.setText("");
    }

    /**
     * Returns true when no bar has been shown yet. Otherwise it delegates to handleBack, which may
     * clear that bar as a side effect. currentSearchBar is not reset by clear, so after a clear,
     * handleBack runs again, finds the panel not showing and returns true.
     */
    public static boolean isAllowed() {
        return currentSearchBar == null || currentSearchBar.handleBack();
    }

    /**
     * Passes the current expanded state: true after show and false after clear.
     */
    private void notifyCloseListener() {
        if (closeListener != null)
            closeListener.onVisibilityChanged(expanded);
    }

    // Returns false when the back press was consumed by this panel
    @Override
    public boolean handleBack() {
        // The press is consumed only when the panel is expanded and its container is on screen.
        // Because canClear and isCollapsible both return true here, consuming the press always
        // clears the panel.
        boolean allowed = true;
        if (isShowing() && canClear() && isOnScreen()) {
            if (isCollapsible())
                this.clear();
            allowed = false;
        }
        return allowed;
    }

    @Override
    public boolean isShowing() {
        return expanded;
    }

    @Override
    public boolean isOnScreen() {
        return container.isShown();
    }

    public boolean isCollapsible() {
        return true;
    }

    public RelativeLayout getView() {
        return container;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns an empty string rather than null when the field has no text.
     */
    public String getQuery() {
        return editText.getText() == null
                ? "" : editText.getText().toString();
    }

    /**
     * If the container is not attached, the method returns early and expanded is left unchanged.
     * The cast relies on show having attached the container to a RelativeLayout. Clearing the text
     * before detaching makes the query listener receive "" first.
     */
    public void clear() {
        if (container.getParent() == null) {
            return;
        }
        editText.setText("");
        ((RelativeLayout) container.getParent()).removeView(container);
        expanded = false;
        notifyCloseListener();
    }

    public boolean canClear() {
        return true;
    }

    public void setCloseListener(VisibilityListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnQueryChangedListener(
            SearchTextListener textListener) {
        this.textListener = textListener;
    }

    /**
     * Does nothing if the panel is already expanded or the container already has a parent, so
     * repeated calls do not add the view twice.
     */
    public void show(RelativeLayout rootLayout) {
        if (expanded || container.getParent() != null)
            return;
        expanded = true;
        rootLayout.addView(container);
        currentSearchBar = this;
        notifyCloseListener();
    }

    public interface SearchTextListener {
        void onSearchTextChanged(String text);
    }

}
