/*
 * A subclass implements execute, and the listener given at construction receives the outcome.
 * OperationResult wraps any object, which the listener casts back to the type execute put in.
 */
package com.elderen.HealthCheck.operation;

/**
 * A network task, run off the UI thread by BlockingOperationRunner, whose outcome goes to its
 * listener.
 */
public abstract class Operation
{
	public static class OperationResult
	{
		private Object data;

		public OperationResult(Object data)
		{
			this.data = data;
		}

		public Object getData()
		{
			return data;
		}
	}

	/**
	 * Also the only route by which subclasses reach a Context; CoinTaskApi reads its server
	 * address through it.
	 */
	protected OperationListener mListener;

	public Operation(OperationListener listener)
	{
		mListener = listener;
	}

	public OperationListener getListener()
	{
		return mListener;
	}

	/** Runs off the UI thread; throws when there is no answer or a bad one. */
	public abstract OperationResult execute() throws Exception;
}
