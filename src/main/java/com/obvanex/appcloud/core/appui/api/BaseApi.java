/*
 * Base of every object exposed to page script. It carries the page, its layout and the link
 * processor, and has no-op hooks for activity results, destroy and a new page style.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.LayoutCore;
import com.obvanex.appcloud.util.SchemaProcesser;

/**
 * 网页脚本接口的基类(接口名由getInterfaceName给出)
 */
public abstract class BaseApi {

    protected AppcloudActivity mActivity;
    // 页面布局
    protected LayoutCore mLayout;
    // 执行网页脚本的页面布局
    protected LayoutCore mBrowserDiv;
    // 链接分发
    protected SchemaProcesser mSchemaProcessing;

    /**
     * Reads layoutManager and schemaProcesser at construction, so both must exist first;
     * AppcloudActivity creates them before any API. mLayout and mBrowserDiv refer to the same
     * layout.
     */
    public BaseApi(AppcloudActivity activity) {
        mActivity = activity;
        mLayout = activity.layoutManager;
        mBrowserDiv = activity.layoutManager;
        mSchemaProcessing = activity.schemaProcesser;
    }

    public abstract String getInterfaceName();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(AppcloudActivity activity) {
    }

    /**
     * 页面有新的样式时重置
     */
    public void onGotNewStyle() {
    }
}
