package com.imusic.imuapp.sdk;

import android.app.Activity;

import com.imusic.imuapp.app.MusicException;

import java.io.IOException;

// TODO issue 9
public class UserApi {
	public static void loginUac(Activity activity, String a, String b, String c) {}
	public static boolean payReq(String a, String b, String c, Activity activity, String d, String e, String f, String g,
			String h, String i, String j, String k, String l, int rawId) throws IOException, MusicException { return false; }
}
