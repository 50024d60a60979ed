/*
 * Caches UI attribute content on disk, one file per URL, named by the MD5 of the URL inside a
 * cache directory that is resolved once from the application context. A lazily created singleton
 * fills the two static directory paths in its constructor, so both stay null until getInstance has
 * run once. Reads and writes are synchronized on that single instance.
 */
package com.obvanex.appcloud.util;

import android.content.Context;
import android.util.Log;

import com.obvanex.appcloud.core.appui.beans.UiAttribute;

/**
 * UI属性缓存
 */
public final class AttributeCache {
    // 静态变量
	private static AttributeCache instance = null;
	// 缓存
	public static String defaultCache = null;
	public static String uiAttributeCache = null;
	// 应用上下文
	private Context context;

    // 单例
    public static AttributeCache getInstance(final Context c) {
        // Only the first caller's context is used; later contexts passed here are ignored.
        if (instance == null) {
            instance = new AttributeCache(c);
        }
        return instance;
    }

	// 构造函数
	private AttributeCache(final Context context) {
		// Keeping the application context means the singleton does not hold on to whichever
		// activity first called getInstance.
		this.context = context.getApplicationContext();
		defaultCache = StorageUtil.getDirPath(
				this.context, "");
		uiAttributeCache = StorageUtil.getDirPath(
				this.context, StorageUtil.CACHE_NAME);
	}

    /**
     * 
     * 描述:  获取节点属性
     * @param url
     * @return
     */
    public final synchronized UiAttribute getAttributes(String url) {
        // 默认属性值为null
        UiAttribute result = null;
        // 新建属性对象
        UiAttribute attrs = new UiAttribute();

		if (url == null) {
			return result;
		}

        // 获取MD5键
        final String sHashCode = AppConstants.toMd5(url);
        // 读取文件属性
        String data = FileUtil.read(uiAttributeCache, sHashCode);
        attrs.setUrl(url);

        Log.i("MD5","MD5:"+sHashCode+"uiAttribute:"+data);

		// A zero-length read counts as a miss and returns null, not an attribute with empty
		// content.
		if (data.length() == 0) {
			return result;
		}
		// 设置属性内容
        attrs.setContent(data);
        result = attrs;

		return result;
	}

    /**
     * 
     * 描述:  保存结点属性
     * @param attr
     */
    public final synchronized void saveAttributes(UiAttribute attr) {

		// A null attribute is ignored; the key is built the same way as in getAttributes, so
		// getAttributes(attr.getUrl()) later reads this content back.
		if (attr != null) {
			Log.i("Write URL", attr.getUrl());
            FileUtil.write(uiAttributeCache, AppConstants.toMd5(attr.getUrl()), attr.getContent());
        }
    }
}
