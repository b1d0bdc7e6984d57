/*
 * Stand-in for the ad SDK's banner view: no ad service is here, so no ad ever loads and the
 * listener is never called; the banner stays as the layout leaves it (gone).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Empty, unlike the SDK, where this fetches an ad.
	 */
	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}
}
