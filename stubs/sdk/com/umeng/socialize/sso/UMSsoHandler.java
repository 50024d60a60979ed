package com.umeng.socialize.sso;

import android.content.Intent;

// TODO issue 9
public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {}
}
