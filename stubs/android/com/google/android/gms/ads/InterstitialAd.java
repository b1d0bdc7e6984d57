/*
 * Stand-in for the ad SDK's interstitial: no ad service is here, so nothing ever loads or shows
 * and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	public boolean isLoaded()
	{
		// Fixed false; in the SDK this turns true once an ad loads.
		return false;
	}

	public boolean isLoading()
	{
		return false;
	}

	public void loadAd(AdRequest request)
	{
	}

	public void show()
	{
	}
}
