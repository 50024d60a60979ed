package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's RequestType (not the real SDK).
 */
public enum RequestType { SOCIAL }
