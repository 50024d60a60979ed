/*
 * Drives the footer toolbar on top of ToolPanelAPI. It creates a FooterToolbar in mToolbarPanel on
 * first use, adds that toolbar to the layout's footer through setAttribute, and posts attribute
 * and button changes to the UI thread. setStyle applies only while hasContentInited is false.
 * onGotNewStyle resets the toolbar in every activity except AppMain.
 */
package com.obvanex.appcloud.core.appui.api;

import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.core.layout.FooterToolbar;
import com.obvanex.appcloud.core.layout.LayoutPosition;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部面板
 */
public class FooterPanelAPI extends ToolPanelAPI {

    private static final String INTERFACE_NAME = "footer";
    private static final String TAG = "FooterPanelAPI";

    public FooterPanelAPI(AppcloudActivity ctx) {
        super(ctx);
    }

    /***
     * 单独可以被继承的接口
     */

    public JsInterface getInheritInterface(WebView webView) {
        return null;
    }

    /***
     * 单独可以被发射的接口
     */
    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /***
     * 设置底部面板的内容
     *
     * @param config 底部面板的属性
     * @param array  底部面板的按钮
     */
    @Override
    public void setStyle(JSONObject config, JSONArray array) {
        // setAttribute runs first so that the toolbar it creates is also added to the footer
        // before buttons are set.
        if (!hasContentInited()) {
            setAttribute(config);
            setContent(array);
        }
    }

    /***
     * 设置底部面板的按钮
     *
     * @param array 底部面板的按钮
     */
    @Override
    public void setContent(final JSONArray array) {

        super.setContent(array);

        // Unlike in setAttribute, a toolbar created here is not added to mLayout.
        if (mToolbarPanel == null) {
            mToolbarPanel = new FooterToolbar(mActivity);
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mToolbarPanel.setContent(array);
            }
        });
    }

    /***
     * 设置底部面板的属性
     *
     * @param config 底部面板的属性
     */

    @Override
    public void setAttribute(final JSONObject config) {

        super.setAttribute(config);

        if (mToolbarPanel == null) {
            mToolbarPanel = new FooterToolbar(mActivity);
            // The view goes into the FOOTER slot, with -1 passed as the index.
            mLayout.addView(LayoutPosition.FOOTER, -1,
                    mToolbarPanel.getView());
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToolbarPanel.setAttribute(config);
            }
        });
    }

    /****
     * 根据列名查找列的位置
     * @param href
     */
    public int hasColumn(String href) {
        // Returns -1 when no toolbar exists; otherwise the toolbar's own lookup result for the
        // href.
        return mToolbarPanel == null ? -1 : mToolbarPanel.indexOfColumn(href);
    }

    /***
     * 有新的样式时重置底部面板（主界面除外）
     */
    @Override
    public void onGotNewStyle() {
        // AppMain keeps its footer across new styles; other activities reset it, and the next
        // setAttribute builds and adds a new toolbar.
        if (!(mActivity instanceof AppMain)) {
            super.onGotNewStyle();
            mToolbarPanel = null;
        }
    }

}
