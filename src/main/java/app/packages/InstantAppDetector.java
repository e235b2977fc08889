/*
 * Answers whether the app runs as an instant app and caches one answer per application context in
 * static fields, guarded by the class lock. When n_2.g() is true it asks PackageManager; otherwise
 * it probes for the instant-apps runtime class.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.util.n_2;

public abstract class InstantAppDetector
{
	private static Context appContext;
	private static Boolean cachedInstantApp;

	public static synchronized boolean isInstantApp2(Context context)
	{
		Context applicationContext = context.getApplicationContext();

		// The cached result is only valid for the same application context.
		if (appContext != null && cachedInstantApp != null && appContext == applicationContext)
		{
			return cachedInstantApp;
		}

		// Cleared before probing so that, if the probe throws anything other than
		// ClassNotFoundException, the next call recomputes instead of reusing an old answer.
		cachedInstantApp = null;
		if (n_2.g())
		{
			cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
		}
		else
		{
			try
			{
				context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
				cachedInstantApp = true;
			}
			catch (ClassNotFoundException e)
			{
				cachedInstantApp = false;
			}
		}
		appContext = applicationContext;
		return cachedInstantApp;
	}

}
