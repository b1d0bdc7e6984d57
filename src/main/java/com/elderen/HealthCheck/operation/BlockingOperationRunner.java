/*
 * Each call shows a modal progress dialog and starts a new thread that calls execute. Whether
 * execute returns or throws, a handler on the main looper dismisses the dialog and then calls the
 * operation's listener with the result or with the exception.
 */
package com.elderen.HealthCheck.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs an operation off the UI thread behind a progress dialog, then hands its outcome to its
 * listener on the UI thread.
 */
public class BlockingOperationRunner
{
	/** The dialog's activity comes with each operation, so the context is not kept. */
	public BlockingOperationRunner(Context context)
	{
	}

	public void sendBlockOperation(Activity activity, final Operation op, String message)
	{
		// Indeterminate and not cancelable, so the user cannot close it before the operation ends.
		final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only one of the two ends up set: a thrown exception leaves result null and goes
				// to operationExecutedFailed instead.
				Operation.OperationResult result = null;
				Exception error = null;
				try
				{
					result = op.execute();
				}
				catch (Exception e)
				{
					error = e;
				}
				final Operation.OperationResult finalResult = result;
				final Exception finalError = error;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						dialog.dismiss();
						if (finalError == null)
							op.getListener().operationExecutedSuccess(op, finalResult);
						else
							op.getListener().operationExecutedFailed(op, finalError);
					}
				});
			}
		}).start();
	}
}
