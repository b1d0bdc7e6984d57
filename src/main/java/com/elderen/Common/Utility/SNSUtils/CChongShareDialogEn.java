/*
 * setData, setDauInfo and setResolveData must all be called before the dialog is shown.
 * onCreateDialog uses the activity and the list to build the labels, and the click handler later
 * reads the subject and text. The picked entry's activity is started directly by package and class
 * name, and then the dialog closes.
 */
package com.elderen.Common.Utility.SNSUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * Lists the apps that take plain text; picking one sends the share text to it.
 */
public class CChongShareDialogEn extends DialogFragment
{
	private Activity mActivity;
	private String mSubject;
	private String mTitle;
	private String mText;
	/**
	 * The entries in display order; the clicked position indexes straight back into this list.
	 */
	private List<ResolveInfo> mResolveInfos;

	public void setData(Activity activity)
	{
		mActivity = activity;
	}

	public void setDauInfo(String subject, String title, String text)
	{
		mSubject = subject;
		mTitle = title;
		mText = text;
	}

	public void setResolveData(List<ResolveInfo> resolveInfos)
	{
		mResolveInfos = resolveInfos;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// One label per entry, loaded through the activity's package manager; an empty list gives
		// a dialog with only its title.
		CharSequence[] labels = new CharSequence[mResolveInfos.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = mResolveInfos.get(i).loadLabel(mActivity.getPackageManager());

		return new AlertDialog.Builder(mActivity)
				.setTitle(mTitle)
				.setItems(labels, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ResolveInfo info = mResolveInfos.get(which);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
						intent.putExtra(Intent.EXTRA_TEXT, mText);
						// The explicit class sends the intent straight to the picked app, so no
						// system chooser appears.
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						mActivity.startActivity(intent);
						dismiss();
					}
				})
				.create();
	}
}
