package com.obvanex.appcloud.activity;

import android.content.Context;

// TODO issue 9
public class PushService {
	public static void sendReceipt(Context context, String msgId, int refer) {}
}
