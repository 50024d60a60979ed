package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SocializeEntity (not the real SDK): the shared item, unused by the app.
 */
public class SocializeEntity {
}
