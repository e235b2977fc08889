/*
 * Builds a full-screen root view with a themed background and colours the activity's status and
 * navigation bars, choosing each step by API level.
 */
package app.ui3;

import app.core.ThemeColors;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class BackgroundLayout extends RelativeLayout
{
	public BackgroundLayout (Activity activity)
	{
		super(activity.getApplicationContext());
		Window window = activity.getWindow();
		int sdk = Build.VERSION.SDK_INT;
		
		// setColors with offsets needs API 29. Stops 0, 0.06, 0.06 and 1 give a hard edge, so the
		// top 6% shows the theme color and the rest the back color.
		if (sdk >= 29)
		{
			GradientDrawable gradient = new GradientDrawable();
			gradient.setColors(
				new int[] {
						ThemeColors.getThemeColor(),
						ThemeColors.getThemeColor(),
						ThemeColors.getBackColor(),
						ThemeColors.getBackColor(),
				},
			  new float[]{0f, 0.06f,0.06f, 1f});
			
			setBackground(gradient);
		}
		else
		{
			setBackgroundColor(ThemeColors.getBackColor());
		}
		
		if (sdk >= 26) // Oreo
		{
			window.setNavigationBarColor(ThemeColors.getDimBackColor());
			View decorView = window.getDecorView();
		    // The light navigation bar flag needs API 26, which is why it sits inside the outer
		    // check; from API 30 on, no visibility flags are set.
		    if (sdk < 30) // Android 11
		    { 
		    	if (ThemeColors.isLightMode())
		    	{
		    		// Light mode sets the light navigation bar flag here; any other case only keeps
		    		// the layout stable.
		    		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		    	}
		    	else
		    	{
		    		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		    	}
			}
		}

		if (sdk < 35) // before Android 15
		{
			// The status bar color takes effect only when system bar backgrounds are drawn and
			// translucent status is cleared.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ThemeColors.getThemeColor());
		}
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pads the content so that it is not drawn under the system bars.
		setFitsSystemWindows(true);
	}
}
