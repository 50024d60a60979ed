package com.umeng.socialize.exception;

// TODO issue 9
public class SocializeException extends Exception {
}
