package com.umeng.socialize.bean;

// TODO issue 9
public enum SHARE_MEDIA { QQ, QZONE, RENREN, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE }
