/*
 * Both flags live in the private "health_plan" preferences. init_default sets default_plan the
 * first time it runs, while init_upgrade stores the installed versionCode under plan_version on
 * every call.
 */
package com.elderen.HealthPlan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class HealthPlanInitializer
{
	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences("health_plan", Context.MODE_PRIVATE);
	}

	/** Sets the default health plan up, once. */
	public static void init_default(Context context)
	{
		SharedPreferences sp = getPreferences(context);
		// Once true, the flag is never cleared here, so later calls write nothing.
		if (!sp.getBoolean("default_plan", false))
			sp.edit().putBoolean("default_plan", true).apply();
	}

	/** Records the app version the plan was set up for. */
	public static void init_upgrade(Context context)
	{
		try
		{
			// Read from the app's own package info.
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			getPreferences(context).edit().putInt("plan_version", version).apply();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Our own package is always found.
		}
	}
}
