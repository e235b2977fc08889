/*
 * Wraps one Context to answer package questions: permissions of the caller or of a named package,
 * instant-app status of the calling uid, whether a uid owns a package, and application info,
 * labels, icons and package info. Each method looks up PackageManager or AppOpsManager from the
 * held context on every call, and isCallerInstantApp passes same-process calls to
 * InstantAppDetector's cache.
 */
package app.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.n_2;

import android.util.Pair;

public class PackageHelper
{
	protected final Context context;

	public PackageHelper(Context context)
	{
		this.context = context;
	}

	public int checkCallingOrSelfPermission(String permission)
	{
		return context.checkCallingOrSelfPermission(permission);
	}
	
	public int checkPackagePermission(String permission, String packageName)
	{
		return context.getPackageManager().checkPermission(permission, packageName);
	}

	public boolean isCallerInstantApp()
	{
		// Same-process calls reuse the cached answer. For another uid the lookup goes by package
		// name and runs only when n_2.g() is true; otherwise the result is false.
		if (Binder.getCallingUid() == android.os.Process.myUid()) return InstantAppDetector.isInstantApp2(context);
		if (!n_2.g()) return false;
		// getNameForUid returns null for an unknown uid, which counts as not an instant app.
		String name = context.getPackageManager().getNameForUid(Binder.getCallingUid());
		return name == null ? false : context.getPackageManager().isInstantApp(name);
	}

	public final boolean checkPackageUid(int uid, String packageName)
	{
		try
		{
		  AppOpsManager appOpsManager =
			  (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		  if (appOpsManager == null)
		  {
			throw new NullPointerException(
				"context.getSystemService(Context.APP_OPS_SERVICE) is null");
		  }
		  // checkPackage throws SecurityException when the package does not belong to the uid, and
		  // that becomes false; the NullPointerException above is not caught and reaches the
		  // caller.
		  appOpsManager.checkPackage(uid, packageName);
		  return true;
		}
		catch (SecurityException e)
		{
		  return false;
		}
	}


	public ApplicationInfo getPackageApplicationInfo(String packageName, int flags)
		throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getApplicationInfo(packageName, flags);
	}

	public CharSequence getAppLabel(String packageName)
		throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getApplicationLabel(
			context.getPackageManager().getApplicationInfo(packageName, 0));
	}

	public Pair getAppLabelAndIcon(String packageName)
		throws PackageManager.NameNotFoundException
	{
		ApplicationInfo applicationInfo =
			context.getPackageManager().getApplicationInfo(packageName, 0);
		// The pair holds the label first and the icon Drawable second, both taken from a single
		// ApplicationInfo lookup.
		return Pair.create(context.getPackageManager().getApplicationLabel(applicationInfo),
			context.getPackageManager().getApplicationIcon(applicationInfo));
	}

	public PackageInfo getPackageInfo2(String packageName, int flags)
		throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getPackageInfo(packageName, flags);
	}
}
