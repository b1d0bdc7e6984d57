/*
 * Shows three ways to measure breath rate (PPG, voice and manual entry) as pages of a view pager,
 * with a row of tab labels above it. onContinueCreate builds the tab list, sizes the label array
 * from it and then calls initView. initView creates the adapter, inflates one label per tab and
 * selects page 0. Tab clicks move the pager, and the pager's onPageSelected recolors the labels,
 * so the labels and the pager stay in step through that single path. The adapter maps each tab's
 * type key to a fragment that its constructor builds once.
 */
package com.elderen.Measure.breatheRate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chongchong.cardioface.BreathRateCardioFragment;
import com.chongchong.cardioface.MeasureCallback;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.Common.Widget.LockTouchViewPage;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;
import com.elderen.G7Annotation.Annotation.ViewBinding;
import com.elderen.HealthCheck.model.TabItem;
import com.elderen.HealthCheck.data.CoinGainRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(id = R.layout.fragment_measure_tab2)
public class BreathRateMeasureActivity extends CCSupportNetworkActivity implements ViewPager.OnPageChangeListener
{
	@ViewBinding(id = R.id.measure_viewpager)
	protected LockTouchViewPage mViewPager;
	protected ArrayList<TabItem> mTabs;
	/**
	 * Null until onContinueCreate sizes it to match mTabs. initView fills one slot per tab and
	 * onPageSelected walks every slot, so both need the array sized first.
	 */
	private TextView   mTabButtons[] = null;
	/**
	 * Set to the current page index by onPageSelected; -1 means no page has been selected yet.
	 */
	private int        mSelIdx       = -1;

	/**
	 * Type keys that link each TabItem to its fragment in the adapter's map.
	 */
	final private String STR_TAB_1 = "PPG";
	final private String STR_TAB_2 = "VOICE";
	final private String STR_TAB_3 = "HAND";
	
	private void initTitleTabs()
	{
		// The order of the adds fixes the page order: position 0 is PPG, 1 is voice and 2 is hand.
		mTabs = new ArrayList<TabItem>();
		mTabs.add(new TabItem(STR_TAB_1, getResources().getString(R.string.cc_measure_breathrate_activity_tab_1)));
		mTabs.add(new TabItem(STR_TAB_2, getResources().getString(R.string.cc_measure_breathrate_activity_tab_2)));
		mTabs.add(new TabItem(STR_TAB_3, getResources().getString(R.string.cc_measure_breathrate_activity_tab_3)));
	}

	protected void initView() 
	{
		TabPagerAdapter pa = new TabPagerAdapter(getSupportFragmentManager());
		pa.setTabs(mTabs);
		mViewPager.setAdapter(pa);
		mViewPager.setOnPageChangeListener(this);

		TextView tabView;
		LinearLayout tabsLayout = (LinearLayout)findViewById(R.id.msg_tabs_layout_tabs);
		for(int i=0; i < mTabs.size(); i++)
		{
			// Inflated with no parent, so the layout params are set by hand. Weight 1 on a
			// wrap-content width splits the row's spare width equally among the labels.
			tabView = (TextView) getLayoutInflater().inflate(R.layout.view_tab_head_second, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			tabView.setText(mTabs.get(i).getName());
			tabView.setLayoutParams(params);
			tabsLayout.addView(tabView);
			mTabButtons[i] = tabView;
			// The tag holds the tab index, which the click listener reads back as the pager
			// position.
			tabView.setTag(i);
			tabView.setOnClickListener(mOnTabClickListener);
		}

		// Paints the labels for page 0 at once, marking it as the selected tab.
		onPageSelected(0);
	}

	private View.OnClickListener mOnTabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Moving the pager triggers onPageSelected, which restyles the labels. The current
			// label is disabled there, so clicks only ever come from the other tabs.
			int nTabIdx = (Integer) view.getTag();
			mViewPager.setCurrentItem(nTabIdx);
		}
	};

	protected boolean useDefaultActionBar()
	{
		return false;
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
    {
    	super.onContinueCreate(savedInstanceState);
    	// Keeps the screen from turning off while this window is visible.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initTitleTabs();
		// Must come after initTitleTabs, which creates mTabs, and before initView, which stores
		// the labels into this array.
		mTabButtons = new TextView[mTabs.size()];

    	setTitle(getResources().getString(R.string.cc_measure_breathrate_title));
		initView();
    }
	
	private class TabPagerAdapter extends FragmentPagerAdapter 
	{
		private ArrayList<TabItem> tabs;
		private Map<String,Fragment>fragments = new HashMap<String, Fragment>();
		/**
		 * Kept so that instantiateItem can attach the same callback to whichever PPG fragment the
		 * pager returns.
		 */
		private MeasureCallback ppgCallback;
		@Override
		public int getCount() 
		{
			// Relies on setTabs having been called; tabs is null until then.
			return tabs.size();
		}

		public TabPagerAdapter(FragmentManager fm) 
		{
			super(fm);
			fragments.put(STR_TAB_1,new BreathRateCardioFragment());
			
			BreathRateCardioFragment fragment;
			fragment = new BreathRateCardioFragment();
			fragment.setCb(ppgCallback = new MeasureCallback() 
			{

				@Override
				public void addScore(int score) 
				{
				}

				@Override
				public void syncResult(int bar, int compress, String data) 
				{
					// Stores the result under "breathRate" as a mobile measurement. Unlike the
					// direct activity, it does not finish, so the fragment's own result display
					// stays up.
					CoinGainRecord.writeDataWithExtra(BreathRateMeasureActivity.this, "breathRate", data, "type:mobile;");
				}

				@Override
				public void syncResult(int push, int age, int breathRate,
						int stress, String data) {
					
				}
			});
			fragment.setMbShowResult(true);
			// Replaces the entry put under the same key earlier in the constructor, so the PPG
			// page uses this configured fragment.
			fragments.put(STR_TAB_1, fragment);
			
			fragments.put(STR_TAB_2, new BreathRateSoundFragment());
			
			fragments.put(STR_TAB_3, new BreathRateMeasureHandFragment());
		}
		
		public void setTabs(ArrayList<TabItem> tabs)
		{
			this.tabs = tabs;
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Looks up the fragment by the tab's type key, so setTabs must run before the pager
			// asks for items. A type with no map entry would yield null.
			return fragments.get(tabs.get(position).getType());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the pager hands back the PPG fragment that the framework restored, not
			// the one built above, so whichever it is gets the callback and result display.
			Object f = super.instantiateItem(container, position);
			if (f instanceof BreathRateCardioFragment)
			{
				((BreathRateCardioFragment) f).setCb(ppgCallback);
				((BreathRateCardioFragment) f).setMbShowResult(true);
			}
			return f;
		}
		
		
	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		
	}

	/**
	 * Disables the current page's label and colors it white, and re-enables and recolors every
	 * other label. Only tabs other than the current one therefore accept clicks.
	 */
	@Override
	public void onPageSelected(int position) 
	{
		for (int i = 0; i < mTabButtons.length; i++) 
       	{
       		if (position == i) 
       		{
       			mTabButtons[i].setTextColor(getResources().getColor(android.R.color.white));
       			mTabButtons[i].setEnabled(false);
       		} 
       		else
       		{
       			mTabButtons[i].setTextColor(getResources().getColor(R.color.listview_pressed_bkg));
       			mTabButtons[i].setEnabled(true);
       		}
       	}
        mSelIdx = position;
	}
}
