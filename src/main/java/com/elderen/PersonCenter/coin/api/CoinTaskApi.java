/*
 * BlockingOperationRunner runs execute off the UI thread. It posts a form-encoded body with the
 * credentials, add_coin, current coin and task key to coin_server_url plus "/coin/task". It then
 * reads the whole answer as UTF-8 JSON into a CoinTaskResponse. Any network, HTTP or parse error
 * is thrown and reaches the listener's failure callback. CoinToash_show toasts the number of coins
 * added.
 */
package com.elderen.PersonCenter.coin.api;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.elderen.FreeHealthCheck.R;
import com.elderen.HealthCheck.operation.Operation;
import com.elderen.HealthCheck.operation.OperationListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the coin server to add a task's coins for a user. The server's address is the
 * coin_server_url setting.
 */
public class CoinTaskApi extends Operation
{
	/**
	 * The parsed answer; only status is required, and the other fields default to "" or 0 when
	 * absent.
	 */
	public static class CoinTaskResponse
	{
		public String status;
		public String msg;
		public int add_coin;
		public int coin;
	}

	private String mUsername;
	private String mPassword;
	private String mAddCoin;
	private int mCoin;
	private String mTaskKey;

	public CoinTaskApi(String username, String password, String addCoin, int coin, String taskKey, OperationListener listener)
	{
		super(listener);
		mUsername = username;
		mPassword = password;
		mAddCoin = addCoin;
		mCoin = coin;
		mTaskKey = taskKey;
	}

	@Override
	public OperationResult execute() throws Exception
	{
		// Uri.Builder percent-encodes each value, and getEncodedQuery gives
		// "username=...&password=..." with no leading "?".
		String body = new Uri.Builder()
				.appendQueryParameter("username", mUsername)
				.appendQueryParameter("password", mPassword)
				.appendQueryParameter("add_coin", mAddCoin)
				.appendQueryParameter("coin", String.valueOf(mCoin))
				.appendQueryParameter("task", mTaskKey)
				.build().getEncodedQuery();
		// The base address is a string resource read through the listener's context, so the
		// listener must hold a Context.
		URL url = new URL(getListener().getContext().getString(R.string.coin_server_url) + "/coin/task");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws here for status codes of 400 and up, so those answers take
			// the failure path.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
			// read.
			for (int n; (n = in.read(buffer)) > 0; )
				answer.write(buffer, 0, n);
			in.close();

			JSONObject json = new JSONObject(answer.toString("UTF-8"));
			CoinTaskResponse r = new CoinTaskResponse();
			// getString throws when status is missing, failing the operation; optString and optInt
			// give "" and 0 instead.
			r.status = json.getString("status");
			r.msg = json.optString("msg");
			r.add_coin = json.optInt("add_coin");
			r.coin = json.optInt("coin");
			return new OperationResult(r);
		}
		finally
		{
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}

	public static void CoinToash_show(Context context, int addCoin)
	{
		Toast.makeText(context, context.getString(R.string.cc_coin_added, addCoin), Toast.LENGTH_SHORT).show();
	}
}
