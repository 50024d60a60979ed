package com.umeng.socialize.controller;

// TODO issue 9
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) { return null; }
}
