/*
 * Stand-in for the ad SDK's AdListener: no ad service is here, so nothing ever calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
