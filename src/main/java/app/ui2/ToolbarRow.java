/*
 * Lays out toolbar buttons in a right-aligned horizontal container and pins a separate more button
 * to the right edge. The container's right margin equals the shared button width, so the buttons
 * end just left of the more button. The row's height switches between 42dp collapsed and 72dp
 * expanded. Because buttons are 72dp tall with their 42dp icon on top, the collapsed row shows
 * mostly icons. More clicks are forwarded to a listener, and refreshSizes reapplies
 * BottomPanel.buttonWidth after it changes.
 */
package app.ui2;

import app.core.Dimens;
import app.core.ThemeColors;

import ui.icons.FontIcon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Top row inside bottom panel.
 * Keeps regular buttons and one special "more" button on right.
 */
class ToolbarRow {
  private final Context context;
  private final RelativeLayout root;
  private final LinearLayout itemsContainer;
  private final SymbolButton moreButton;

  private boolean expanded = false;
  private OnMoreClickListener moreListener;

  ToolbarRow(Context context) {
    this.context = context;

    root = new RelativeLayout(context);
    root.setClickable(true);
    root.setBackgroundColor(ThemeColors.getDimBackColor());

    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // Reads the shared width once at construction, so BottomPanel must compute it first.
    containerParams.setMargins(0, 0, BottomPanel.buttonWidth, 0);

    itemsContainer = new LinearLayout(context);
    itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
    itemsContainer.setLayoutParams(containerParams);

    RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    moreParams.height = Dimens.dp(context, 72.0F);
    // The more button gets the same width as a regular button, taken from the extra column
    // reserved in BottomPanel.
    moreParams.width = BottomPanel.buttonWidth;

    // It is kept out of itemsContainer, so findItem and the resize loop never see it, and it has
    // no tag.
    moreButton = new SymbolButton(context);
    moreButton.setSymbol(FontIcon.ThreePointsHori);
    moreButton.setLayoutParams(moreParams);
    moreButton.setOnClickListener(this::onMoreClicked);

    root.addView(itemsContainer);
    root.addView(moreButton);
  }

  /**
   * Without a registered listener the click does nothing.
   */
  private void onMoreClicked(View v) {
    if (moreListener != null) {
      moreListener.onMoreClick();
    }
  }

  void addItem(SymbolButton item) {
    itemsContainer.addView(item);
  }

  /**
   * Updates the more button, the container margin and every child to the current shared width.
   * With a 1080 px screen and 3 columns, each becomes 270 px. Each change reassigns the params so
   * a relayout follows.
   */
  void refreshSizes() {
    moreButton.getLayoutParams().width = BottomPanel.buttonWidth;
    moreButton.setLayoutParams(moreButton.getLayoutParams());

    ((RelativeLayout.LayoutParams) itemsContainer.getLayoutParams()).rightMargin = BottomPanel.buttonWidth;
    itemsContainer.setLayoutParams(itemsContainer.getLayoutParams());

    for (int i = 0; i < itemsContainer.getChildCount(); i++) {
      itemsContainer.getChildAt(i).getLayoutParams().width = BottomPanel.buttonWidth;
      itemsContainer.getChildAt(i).setLayoutParams(itemsContainer.getChildAt(i).getLayoutParams());
    }
  }

  public View getRoot() {
    return root;
  }

  /**
   * Returns View.NO_ID until setRootId is called.
   */
  public int getRootId() {
    return root.getId();
  }

  /**
   * Returns the first button whose tag equals the argument, or null. Every child must have a
   * non-null tag.
   */
  public SymbolItem findItem(String tag) {
    for (int i = 0; i < itemsContainer.getChildCount(); i++) {
      if (itemsContainer.getChildAt(i).getTag().equals(tag)) {
        return (SymbolItem) itemsContainer.getChildAt(i);
      }
    }
    return null;
  }

  public void collapse() {
    // Requires layout params to have been assigned; reassigning them triggers the relayout.
    root.getLayoutParams().height = Dimens.dp(context, 42.0F);
    root.setLayoutParams(root.getLayoutParams());
    expanded = false;
  }

  public void setRootId(int id) {
    root.setId(id);
  }

  public void setExpanded(boolean value) {
    if (expanded == value) return;

    // A row with no regular buttons never expands, so expanded stays false and a later request can
    // retry.
    if (value && itemsContainer.getChildCount() > 0) {
      expand();
    } else if (!value) {
      collapse();
    }
  }

  public void setLayoutParams(ViewGroup.LayoutParams params) {
    root.setLayoutParams(params);
  }

  void setMoreListener(OnMoreClickListener listener) {
    this.moreListener = listener;
  }

  public void expand() {
    if (itemsContainer.getChildCount() == 0) return;

    root.getLayoutParams().height = Dimens.dp(context, 72.0F);
    root.setLayoutParams(root.getLayoutParams());
    expanded = true;
  }

  public interface OnMoreClickListener {
    void onMoreClick();
  }
}
