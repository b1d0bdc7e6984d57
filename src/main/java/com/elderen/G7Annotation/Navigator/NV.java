/*
 * Shorthand for starting an activity by its class, carrying only string extras.
 */
package com.elderen.G7Annotation.Navigator;

import android.content.Context;
import android.content.Intent;

public class NV
{
	/**
	 * Starts the activity with string extras given in pairs: key, value, key, value...
	 */
	public static void o(Context context, Class<?> activityClass, String... keyValues)
	{
		Intent intent = new Intent(context, activityClass);
		// The i + 1 bound drops an unpaired trailing key: with ("a", "1", "b") only a=1 is put.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
		{
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		context.startActivity(intent);
	}
}
