/*
 * Builds a theme-coloured toolbar of three parts: a back button pinned left, a content area in the
 * middle, and a trailing slot pinned right, with the button and the slot both 45 dp square. The
 * content area's side margins equal the button size, so its children never lie under either end. A
 * back tap first asks BackHandler, which can veto it, and only then goes to the activity's back
 * dispatcher. addButton fills the trailing slot.
 */
package app.ui3;

import ui.icons.FontIcon;
import ui.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ToolbarLayout extends RelativeLayout
{
	/**
	 * Held as an AppCompatActivity for its back dispatcher and as the context source for
	 * addButton.
	 */
	private final AppCompatActivity activity;

	/**
	 * Package-private so that callers in this package can place views in the middle area and in
	 * the trailing slot.
	 */
	final RelativeLayout contentView;
	final RelativeLayout trailingContainer;

	interface BackHandler
	{
		boolean canGoBack();
	}

	ToolbarLayout(Activity activity, BackHandler backHandler)
	{
		super(activity.getApplicationContext());

		// The cast fails unless the activity is an AppCompatActivity.
		this.activity = (AppCompatActivity) activity;
		Context context = activity.getApplicationContext();

		int smallSpace = (int) Dimens.dpToPx(context, 5);

		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(ThemeColors.getThemeColor());

		RelativeLayout.LayoutParams rllp;

		rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.height = rllp.width = (int) Dimens.dpToPx(context, 45);

		IconTextView backButton = new IconTextView(context);
		backButton.setSymbol(FontIcon.ArrowLeft);
		backButton.setForeground(ThemeColors.WHITE);
		backButton.setPressedForeground(ThemeColors.LIGHT_GREY);
		backButton.setPressedBackground(ThemeColors.SEMI_WHITE);
		backButton.setLayoutParams(rllp);
		backButton.setOnClickListener((v) -> this.onBackClicked(backHandler, v));
		addView(backButton);

		// size of the back button, reused for margins and the trailing container
		int buttonSize = rllp.width;

		rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins equal to the back button's size on both sides keep the content clear of the back
		// button and of the trailing slot, which has the same width.
		rllp.setMargins(buttonSize, smallSpace, buttonSize, smallSpace);
		contentView = new RelativeLayout(context);
		contentView.setLayoutParams(rllp);
		addView(contentView);

		rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.height = rllp.width = buttonSize;
		trailingContainer = new RelativeLayout(context);
		trailingContainer.setLayoutParams(rllp);
		addView(trailingContainer);
	}

	private void onBackClicked(BackHandler backHandler, View v)
	{
		// When canGoBack returns false the tap is ignored; otherwise the dispatcher runs the
		// activity's registered back handling.
		if (backHandler.canGoBack())
		{
			activity.getOnBackPressedDispatcher().onBackPressed();
		}
	}

	IconTextView addButton(FontIcon icon)
	{
		IconTextView b = new IconTextView(activity.getApplicationContext());
		b.setSymbol(icon);

		// Same size as the trailing slot. No position rules are set, so every added button is
		// placed at the slot's top-left corner.
		b.setSize((int) Dimens.dpToPx(activity.getApplicationContext(), 45));
		b.setForeground(ThemeColors.WHITE);
		b.setPressedForeground(ThemeColors.WHITE);
		b.setPressedBackground(ThemeColors.SEMI_WHITE);

		trailingContainer.addView(b);

		return b;
	}


}
