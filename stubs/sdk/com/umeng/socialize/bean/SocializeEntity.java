package com.umeng.socialize.bean;

// TODO issue 9
public class SocializeEntity {
}
