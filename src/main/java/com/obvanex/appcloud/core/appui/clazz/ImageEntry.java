package com.obvanex.appcloud.core.appui.clazz;

/**
 * 网格图片的一项
 */
public class ImageEntry {
}
