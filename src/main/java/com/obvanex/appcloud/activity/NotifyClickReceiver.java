/*
 * When a notification is tapped, it sends a receipt for the msgID extra through PushService and
 * then starts the Intent carried in the realIntent extra.
 */
package com.obvanex.appcloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanex.appcloud.app_imusicapp3571.R;

/**
 * 文件说明：系统消息点击广播接收器
 * */
public class NotifyClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//发起消息回执
		PushService.sendReceipt(context, intent.getStringExtra("msgID"), R.string.msgRefernum);
		//启动通知携带的目标Intent
		Intent realintent = intent.getParcelableExtra("realIntent");
		context.startActivity(realintent);
	}
}
