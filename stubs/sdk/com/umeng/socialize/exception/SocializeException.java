package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's SocializeException (not the real SDK).
 */
public class SocializeException extends Exception {
}
