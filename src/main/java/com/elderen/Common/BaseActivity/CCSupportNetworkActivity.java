/*
 * onCreate reads the concrete class's ContentView annotation and passes its id to setContentView.
 * That call either sets the layout alone or nests it inside activity_cc_support under the title
 * and navi button, then fills every ViewBinding field by reflection. Only after that does
 * onContinueCreate run, so subclasses can use their bound views there. The bar's title then
 * follows setTitle through onTitleChanged, and showDialog routes dialogs through the support
 * fragment manager.
 */
package com.elderen.Common.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;
import com.elderen.G7Annotation.Annotation.ViewBinding;

import java.lang.reflect.Field;

/**
 * Base of every screen: sets the layout named by @ContentView, fills the @ViewBinding fields, then
 * calls onContinueCreate. Unless useDefaultActionBar says no, the layout sits under the app's own
 * action bar (a title and a navi button).
 */
public class CCSupportNetworkActivity extends FragmentActivity
{
	/**
	 * Holds the bar's two views; setContentView creates and fills it only when the default bar is
	 * used.
	 */
	public static class CCSupportActionBar
	{
		private TextView mTitle;
		private Button   mNaviBtn;

		/**
		 * Callers need the bar to exist: getCCSupportActionBar returns null before setContentView
		 * or when useDefaultActionBar is false.
		 */
		public void setNaviBtn(String text, View.OnClickListener listener)
		{
			mNaviBtn.setText(text);
			mNaviBtn.setOnClickListener(listener);
			mNaviBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null until setContentView runs with the default bar, and stays null for screens whose
	 * useDefaultActionBar returns false.
	 */
	private CCSupportActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ContentView contentView = getClass().getAnnotation(ContentView.class);
		// Without the annotation no layout is set and no views are bound here, so the subclass
		// must call setContentView itself.
		if (contentView != null)
			setContentView(contentView.id());
		onContinueCreate(savedInstanceState);
	}

	/**
	 * Hook for subclasses; by the time it runs, the annotated layout is set and the ViewBinding
	 * fields are filled.
	 */
	protected void onContinueCreate(Bundle savedInstanceState)
	{
	}

	/**
	 * A subclass returns false to get its layout alone with no bar, which leaves
	 * getCCSupportActionBar returning null.
	 */
	protected boolean useDefaultActionBar()
	{
		return true;
	}

	@Override
	public void setContentView(int layoutResID)
	{
		if (!useDefaultActionBar())
		{
			super.setContentView(layoutResID);
		}
		else
		{
			super.setContentView(R.layout.activity_cc_support);
			// The screen's layout is inflated into cc_content and attached there, so its views are
			// found through the activity's findViewById like the bar's own.
			getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.cc_content), true);
			mActionBar = new CCSupportActionBar();
			mActionBar.mTitle = (TextView) findViewById(R.id.cc_action_bar_title);
			mActionBar.mNaviBtn = (Button) findViewById(R.id.cc_action_bar_navi);
			// Shows the title current at this moment; later changes arrive through onTitleChanged.
			mActionBar.mTitle.setText(getTitle());
		}
		// Binding follows every setContentView call, so setting a new layout rebinds the fields to
		// that layout's views.
		bindViews();
	}

	private void bindViews()
	{
		// Walks from the concrete class up to, but not including, this class. Fields declared in
		// intermediate screens, such as HistoryBarChartActivity's mList, are bound too. Fields of
		// this class and its own parents are never scanned.
		for (Class<?> c = getClass(); c != CCSupportNetworkActivity.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				ViewBinding binding = field.getAnnotation(ViewBinding.class);
				if (binding == null)
					continue;
				field.setAccessible(true);
				try
				{
					// An id that the layout lacks leaves null in the field rather than raising an
					// error.
					field.set(this, findViewById(binding.id()));
				}
				catch (IllegalAccessException e)
				{
					// Rethrown unchecked, so setContentView can keep the platform signature
					// without a throws clause.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * The platform Activity hands a <fragment> tag to its own fragment manager; this sends it to
	 * the support library's, which these screens use.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		if ("fragment".equals(name))
			return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		// The check covers title changes made before the layout is set and screens without the
		// default bar.
		if (mActionBar != null)
			mActionBar.mTitle.setText(title);
	}

	public CCSupportActionBar getCCSupportActionBar()
	{
		return mActionBar;
	}

	public void showDialog(DialogFragment dialog, String tag)
	{
		dialog.show(getSupportFragmentManager(), tag);
	}

	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
