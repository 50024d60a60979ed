package com.umeng.socialize.controller;

// TODO issue 9
public enum RequestType { SOCIAL }
