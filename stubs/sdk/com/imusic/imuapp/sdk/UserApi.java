package com.imusic.imuapp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.imusic.imuapp.app.MusicException;

import java.io.IOException;

/**
 * Stand-in for the iMusic SDK's UserApi (not the real SDK). As the SDK does, loginUac opens the UAC
 * sign-in page and payReq the Bestpay pay page for an Activity result (UserApiActivity stands in for
 * both pages): sign-in answers request 200 with the "Ticket" extra, pay answers request 199 with the
 * pay result code (0 paid .. 5 unknown). Pay answers 3 (unpaid) unless a test's own setPayResult call
 * says otherwise; the pay page cannot open without a network (payReq gives false).
 */
public class UserApi {

	public static final int REQUEST_LOGIN = 200;
	public static final int REQUEST_PAY = 199;
	// 未完成支付，订购已取消
	private static final int UNPAID = 3;
	private static int nextPayResult = UNPAID;

	/** For tests: the answer of the next pay only. */
	public static synchronized void setPayResult(int resultCode) {
		nextPayResult = resultCode;
	}

	public static void loginUac(Activity activity, String account, String password, String token) {
		Intent page = new Intent(activity, UserApiActivity.class);
		page.putExtra(UserApiActivity.ACCOUNT, account);
		page.putExtra(UserApiActivity.PASSWORD, password);
		page.putExtra(UserApiActivity.TOKEN, token);
		open(activity, page, REQUEST_LOGIN);
	}

	public static boolean payReq(String orderId, String payAmount, String productName, Activity activity,
			String productDesc, String backNotifyUrl, String pageNotifyUrl, String uuid, String mobilePhone,
			String extraNumber, String signType, String buyType, String province, int internalJarId)
			throws IOException, MusicException {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return false;
		}
		int result;
		synchronized (UserApi.class) {
			result = nextPayResult;
			nextPayResult = UNPAID;
		}
		open(activity, new Intent(activity, UserApiActivity.class).putExtra(UserApiActivity.PAY_RESULT, result),
				REQUEST_PAY);
		return true;
	}

	private static void open(Activity activity, Intent page, int requestCode) {
		activity.runOnUiThread(() -> activity.startActivityForResult(page, requestCode));
	}
}
