/*
 * Full-screen grey scrim at 0x99 alpha; subclasses fill it with content and attach it to, or
 * remove it from, a BackgroundLayout.
 */
package app.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class OverlayView extends RelativeLayout
{
	protected final Activity activity;
	protected final Context appContext;
	
	public OverlayView(Activity activity)
	{
		super(activity.getApplicationContext());
		this.activity = activity;
		appContext = activity.getApplicationContext();
		
		setBackgroundColor(Color.argb(0x99,0x5d,0x5d,0x5d));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Clickable so that touches on the scrim are consumed instead of reaching the views
		// beneath.
		setClickable(true);
	}
	
	public void removeFromParent()
	{
		if (getParent() == null) return;
		((ViewGroup)getParent()).removeView(this);
	}
	
	public boolean attachTo(BackgroundLayout parent)
	{
		// Attaching an overlay that already has a parent does nothing and returns false.
		if (getParent() != null) return false;
		
		parent.addView(this);
		return true;
	}
}
