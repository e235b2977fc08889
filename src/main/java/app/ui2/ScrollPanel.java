/*
 * Keeps list items in a vertical LinearLayout inside a ScrollView, and controls the panel's
 * visible size by setting the root's height directly. The height is 0 while collapsed, and when
 * expanded it covers as many rows as there are items, up to four, with further items reached by
 * scrolling. setExpanded forwards to expand or collapse only when the requested state differs. The
 * owning panel must assign layout params before either one runs.
 */
package app.ui2;

import app.core.Dimens;
import app.core.ThemeColors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Scrollable list container.
 * Expands up to four rows and then keeps internal scrolling.
 */
class ScrollPanel {
  private final RelativeLayout root;
  private final LinearLayout itemsContainer;
  private final ScrollView scrollView;

  private boolean expanded = false;

  ScrollPanel(Context context) {
    root = new RelativeLayout(context);
    root.setClickable(true);
    // Being clickable lets the panel consume touches on its own background instead of passing them
    // to the enclosing view.
    root.setBackgroundColor(ThemeColors.getDimBackColor());

    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    itemsContainer = new LinearLayout(context);
    itemsContainer.setOrientation(LinearLayout.VERTICAL);
    itemsContainer.setLayoutParams(containerParams);

    RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    scrollView = new ScrollView(context);
    scrollView.setLayoutParams(scrollParams);
    scrollView.addView(itemsContainer);

    root.addView(scrollView);
  }

  /**
   * Reassigning the same params object is what triggers a relayout after the height field changes.
   */
  private void setHeight(int height) {
    root.getLayoutParams().height = height;
    root.setLayoutParams(root.getLayoutParams());
  }

  void addItem(SymbolListItem item) {
    itemsContainer.addView(item);
  }

  public View getRoot() {
    return root;
  }

  /**
   * Linear search returning the first child whose tag equals the argument, or null. Every child
   * must have a non-null tag.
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
    setHeight(0);
    expanded = false;
  }

  public void setExpanded(boolean value) {
    if (expanded == value) return;

    // Asking to expand an empty list does nothing, so expanded stays false and a later request can
    // still succeed.
    if (value && itemsContainer.getChildCount() > 0) {
      expand();
    } else if (!value) {
      collapse();
    }
  }

  public void setLayoutParams(ViewGroup.LayoutParams params) {
    root.setLayoutParams(params);
  }

  public void expand() {
    if (itemsContainer.getChildCount() == 0) return;

    // Each expansion starts at the first item, whatever scroll position was left from last time.
    scrollView.scrollTo(0, 0);

    int oneRowHeightPx;
    LinearLayout.LayoutParams firstItemParams = (LinearLayout.LayoutParams) (itemsContainer.getChildAt(0).getLayoutParams());
    // Every row is assumed as tall as the first: 42dp plus its margins. At density 2 that is 84 +
    // 10 + 10 = 104 px, so 3 items give 312 px and 6 items are capped at 4 × 104 = 416 px.
    oneRowHeightPx = Dimens.dp(root.getContext(), 42.0F) + firstItemParams.bottomMargin + firstItemParams.topMargin;
    setHeight(itemsContainer.getChildCount() > 4 ? oneRowHeightPx * 4 : oneRowHeightPx * itemsContainer.getChildCount());
    expanded = true;
  }
}
