package com.obvanex.appcloud.core.appui.clazz;

// TODO issue 7
public class ImageEntry {
}
