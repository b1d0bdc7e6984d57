/*
 * Success does nothing by default, so subclasses override it to use the result. Failure formats
 * the exception's message into the cc_error string.
 */
package com.elderen.HealthCheck.operation;

import android.content.Context;
import android.widget.Toast;

import com.elderen.FreeHealthCheck.R;

/**
 * Gets an operation's outcome on the UI thread. A failure shows a toast with the error.
 */
public class OperationListener
{
	/**
	 * Used for the failure toast and by operations that need resources.
	 */
	protected Context mContext;

	public OperationListener(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void operationExecutedSuccess(Operation op, Operation.OperationResult result)
	{
	}

	public void operationExecutedFailed(Operation op, Exception e)
	{
		Toast.makeText(mContext, mContext.getString(R.string.cc_error, e.getMessage()), Toast.LENGTH_SHORT).show();
	}
}
