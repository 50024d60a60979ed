package com.imusic.imuapp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the iMusic SDK's pages (not the real SDK), opened by UserApi for a result and closed at
 * once. Pay page: answers the pay result code it was given. UAC sign-in page: signs in with a token or
 * an account and password and answers RESULT_OK with a new "Ticket"; with neither nobody signs in and
 * it answers RESULT_CANCELED without data.
 */
public class UserApiActivity extends Activity {

	static final String ACCOUNT = "account";
	static final String PASSWORD = "password";
	static final String TOKEN = "token";
	static final String PAY_RESULT = "pay_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		if (in.hasExtra(PAY_RESULT)) {
			setResult(in.getIntExtra(PAY_RESULT, 0));
		} else if (!TextUtils.isEmpty(in.getStringExtra(TOKEN))
				|| !TextUtils.isEmpty(in.getStringExtra(ACCOUNT)) && !TextUtils.isEmpty(in.getStringExtra(PASSWORD))) {
			setResult(RESULT_OK, new Intent().putExtra("Ticket", UUID.randomUUID().toString()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
