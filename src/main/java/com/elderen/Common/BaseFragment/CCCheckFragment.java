/*
 * Base for the measurement fragments: subclasses build their controls in initView, and
 * findViewById searches the fragment's own root view.
 */
package com.elderen.Common.BaseFragment;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class CCCheckFragment extends Fragment
{
	protected abstract void initView(View mainView);

	/**
	 * Works only while the view exists, because getView returns null before onCreateView returns
	 * and after the view is destroyed.
	 */
	public View findViewById(int id)
	{
		return getView().findViewById(id);
	}
}
