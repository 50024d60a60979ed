package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for a client app's SSO sign-in page (the QQ client's), opened by UMSsoHandler for a result
 * and closed at once: the user signs in and it answers RESULT_OK with a new "uid" (openid) and
 * "access_token".
 */
public class SsoAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		answer.putExtra("uid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		answer.putExtra("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		setResult(RESULT_OK, answer);
		finish();
	}
}
