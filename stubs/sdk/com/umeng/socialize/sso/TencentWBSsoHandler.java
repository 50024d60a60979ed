package com.umeng.socialize.sso;

// TODO issue 9
public class TencentWBSsoHandler extends UMSsoHandler {
}
