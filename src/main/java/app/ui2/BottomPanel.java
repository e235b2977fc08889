/*
 * Builds a bottom-aligned panel: a ToolbarRow pinned to the bottom and a ScrollPanel placed
 * directly above it, with the whole panel starting collapsed at 42dp. The toolbar's more button
 * toggles expansion. Expanding stretches the root to its parent's measured height, expands both
 * child panels and reports the new toolbar height to the height listener. A touch release on the
 * root while expanded collapses it again. Every button and list item shares one click listener
 * that reports the item and its tag, then collapses the panel. The static button width is computed
 * here and read by ToolbarRow, so it must be set before that row is built.
 */
package app.ui2;

import app.core.Dimens;

import ui.icons.FontIcon;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Bottom action panel.
 * Shows a top buttons row and an expandable list panel.
 */
public class BottomPanel {
  /**
   * Shared by every panel and read directly by ToolbarRow; stays 48 only until a constructor,
   * refreshWidth or setColumnCount overwrites it, and the last writer wins across instances.
   */
  static int buttonWidth = 48;

  private final Context context;
  private final RelativeLayout root;
  private final ToolbarRow topBar;
  private final ScrollPanel itemList;

  private OnItemSelectedListener itemListener;
  private OnHeightChangeListener heightListener;

  private boolean expanded = false;
  private int columnCount = 4;
  private int lastScreenWidth;

  public BottomPanel(Context context) {
    this.context = context;

    lastScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    // One extra column is reserved for the more button; e.g. a 1080 px wide screen with 4 columns
    // gives 1080 / 5 = 216 px. This must run before ToolbarRow is constructed below, because its
    // constructor reads this width.
    buttonWidth = context.getResources().getDisplayMetrics().widthPixels / (columnCount + 1);

    RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Fixed collapsed height; it overrides the WRAP_CONTENT passed above.
    rootParams.height = Dimens.dp(context, 42.0F);

    root = new RelativeLayout(context);
    root.setLayoutParams(rootParams);
    root.setClickable(true);
    root.setOnTouchListener(this::onTouch);

    RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    buttonsParams.height = Dimens.dp(context, 42.0F);

    topBar = new ToolbarRow(context);
    topBar.setLayoutParams(buttonsParams);
    // The list's ABOVE rule below needs a real id to anchor to, so one is generated before the
    // list is laid out.
    topBar.setRootId(View.generateViewId());
    topBar.setMoreListener(this::toggle);
    root.addView(topBar.getRoot());

    RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    listParams.addRule(RelativeLayout.ABOVE, topBar.getRootId());
    // The list stays hidden at zero height until ScrollPanel.expand gives it a row-based height.
    listParams.height = 0;

    itemList = new ScrollPanel(context);
    itemList.setLayoutParams(listParams);
    root.addView(itemList.getRoot());
  }

  /**
   * Width comes from the current shared button width, and ToolbarRow.refreshSizes overwrites it
   * later. The tag is what findItem matches and what the item listener receives.
   */
  private SymbolButton createSymbolButton(FontIcon symbol, String text, String tag) {
    LinearLayout.LayoutParams width = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    width.height = Dimens.dp(context, 72.0F);
    width.width = buttonWidth;
    SymbolButton button = new SymbolButton(context);
    button.setTag(tag);
    button.setSymbol(symbol);
    button.setText(text);
    button.setLayoutParams(width);
    button.setOnClickListener(itemClickListener);
    return button;
  }

  /**
   * The 5dp top and bottom margins are read back by ScrollPanel.expand when it computes the height
   * of one row.
   */
  private SymbolListItem createListItem(FontIcon symbol, String text, String tag) {
    LinearLayout.LayoutParams width = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    width.setMargins(0, Dimens.dp(context, 5.0F), 0, Dimens.dp(context, 5.0F));
    SymbolListItem item = new SymbolListItem(context);
    item.setTag(tag);
    item.setSymbol(symbol);
    item.setText(text);
    item.setLayoutParams(width);
    item.setOnClickListener(itemClickListener);
    return item;
  }

  /**
   * The panel collapses only when a listener is registered, so with no listener a click leaves it
   * expanded.
   */
  private void onItemClicked(SymbolItem item) {
    if (item == null) return;

    if (itemListener != null) {
      itemListener.onItemSelected(item, item.getTag().toString());
      setExpanded(false);
    }
  }

  private void notifyHeightChanged(int newHeight) {
    if (heightListener != null) {
      heightListener.onHeightChanged(newHeight);
    }
  }

  private final View.OnClickListener itemClickListener = this::handleClick;

  /**
   * Only a release on the root collapses the panel, and only when it is expanded. Returning false
   * leaves normal touch handling to continue.
   */
  private boolean onTouch(View v, MotionEvent e) {
    if (e.getAction() == MotionEvent.ACTION_UP && expanded) {
      setExpanded(false);
    }
    return false;
  }

  private void toggle() {
    setExpanded(!expanded);
  }

  private void handleClick(View v) {
    // The cast holds because only the two create methods attach this listener, and both build
    // SymbolItem views.
    onItemClicked((SymbolItem) v);
  }

  public void addButton(FontIcon symbol, String text, String tag) {
    topBar.addItem(createSymbolButton(symbol, text, tag));
  }

  public void addListItem(FontIcon symbol, String text, String tag) {
    itemList.addItem(createListItem(symbol, text, tag));
  }

  /**
   * Work happens only when the screen width changed, e.g. after rotation. Only the toolbar is
   * resized, because list items already fill the width.
   */
  public void refreshWidth() {
    if (lastScreenWidth != context.getResources().getDisplayMetrics().widthPixels) {
      lastScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
      buttonWidth = context.getResources().getDisplayMetrics().widthPixels / (columnCount + 1);
      topBar.refreshSizes();
    }
  }

  public View getRoot() {
    return root;
  }

  /**
   * Toolbar buttons are searched first, so a tag used in both places resolves to the button.
   * Returns null when neither has the tag.
   */
  public SymbolItem findItem(String tag) {
    SymbolItem result = topBar.findItem(tag);
    if (result != null) {
      return result;
    } else {
      return itemList.findItem(tag);
    }
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * Repeating the current state is ignored, so listeners are not notified twice. Expanding
   * requires the root to be attached to a ViewGroup parent that has already been measured. The
   * height reported to the listener is the toolbar's 72dp or 42dp, not the root height.
   */
  public void setExpanded(boolean value) {
    if (this.expanded == value) return;
    expanded = value;
    root.getLayoutParams().height = expanded ? ((ViewGroup) root.getParent()).getMeasuredHeight() : Dimens.dp(context, 42.0F);
    root.setLayoutParams(root.getLayoutParams());
    topBar.setExpanded(expanded);
    itemList.setExpanded(expanded);
    notifyHeightChanged(Dimens.dp(context, expanded ? 72.0F : 42.0F));
  }

  /**
   * The new count takes effect immediately. With a 1080 px screen and 3 columns each button
   * becomes 1080 / 4 = 270 px. The value must not be -1, because columnCount + 1 is the divisor.
   */
  public void setColumnCount(int value) {
    if (columnCount != value) {
      columnCount = value;
      buttonWidth = context.getResources().getDisplayMetrics().widthPixels / (columnCount + 1);
      topBar.refreshSizes();
    }
  }

  /**
   * Replaces any earlier listener; null stops selection callbacks and the collapse that follows
   * them.
   */
  public void setItemListener(OnItemSelectedListener listener) {
    itemListener = listener;
  }

  public void setHeightListener(OnHeightChangeListener listener) {
    this.heightListener = listener;
  }
}
