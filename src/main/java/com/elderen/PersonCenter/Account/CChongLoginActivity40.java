/*
 * The layout and four views come from ContentView and ViewBinding, so they are ready in
 * onContinueCreate. An optional "z13" string extra shows a message over the form. The button trims
 * the name, refuses an empty one with a toast, and otherwise writes the name and password into the
 * stored user and closes the screen.
 */
package com.elderen.PersonCenter.Account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elderen.BloodApp.BloodApp;
import com.elderen.Common.BaseActivity.CCSupportNetworkActivity;
import com.elderen.FreeHealthCheck.R;
import com.elderen.G7Annotation.Annotation.ContentView;
import com.elderen.G7Annotation.Annotation.ViewBinding;
import com.elderen.user.model.CCUser;

/**
 * Sign-in screen. No sign-in service is here: this screen stands in for it and keeps the name and
 * password as the app's user, whose coin balance stays.
 */
@ContentView(id = R.layout.activity_login)
public class CChongLoginActivity40 extends CCSupportNetworkActivity
{
	@ViewBinding(id = R.id.login_msg)
	private TextView mMsgText;
	@ViewBinding(id = R.id.login_username)
	private EditText mUsername;
	@ViewBinding(id = R.id.login_password)
	private EditText mPassword;
	@ViewBinding(id = R.id.login_button)
	private View mLoginBtn;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState)
	{
		super.onContinueCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.login));

		String msg = getIntent().getStringExtra("z13");
		// Without the extra, the message view keeps whatever text its layout gives it.
		if (msg != null)
			mMsgText.setText(msg);

		mLoginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = mUsername.getText().toString().trim();
				if (TextUtils.isEmpty(name))
				{
					showToast(getResources().getString(R.string.login_username_empty));
					return;
				}
				// Starts from the stored user so its Coin carries over; only Username and Password
				// change.
				CCUser user = BloodApp.getInstance().getCCUser();
				user.Username = name;
				// Unlike the name, the password is taken untrimmed and may be empty.
				user.Password = mPassword.getText().toString();
				BloodApp.getInstance().setCCUser(user);
				finish();
			}
		});
	}
}
