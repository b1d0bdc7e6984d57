/*
 * Holds the application object as a process-wide singleton and keeps the signed-in user's name,
 * password and coin balance in the private "cc_user" preferences. getCCUser builds a new CCUser
 * from those three keys on every call, and setCCUser writes all three back in one edit.
 */
package com.elderen.BloodApp;

import android.app.Application;
import android.content.SharedPreferences;

import com.elderen.user.model.CCUser;

public class BloodApp extends Application
{
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static BloodApp instance;

	/** App-wide switch for interstitial ads. */
	public boolean mbInterstitialAD = true;

	public static BloodApp getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	private SharedPreferences getUserPreferences()
	{
		return getSharedPreferences("cc_user", MODE_PRIVATE);
	}

	/**
	 * The signed-in user, or an empty one (no user name) before anyone signs in.
	 */
	public CCUser getCCUser()
	{
		SharedPreferences sp = getUserPreferences();
		// A fresh object each call, so edits to it reach storage only through setCCUser.
		CCUser user = new CCUser();
		user.Username = sp.getString("Username", "");
		user.Password = sp.getString("Password", "");
		user.Coin = sp.getInt("Coin", 0);
		return user;
	}

	public void setCCUser(CCUser user)
	{
		getUserPreferences().edit()
				.putString("Username", user.Username)
				.putString("Password", user.Password)
				.putInt("Coin", user.Coin)
				.apply();
	}
}
