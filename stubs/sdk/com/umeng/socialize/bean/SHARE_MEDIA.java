package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (not the real SDK): the platforms the app uses.
 */
public enum SHARE_MEDIA { QQ, QZONE, RENREN, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE }
