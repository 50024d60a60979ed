/*
 * Base for footer panels: subclasses build the panel in setStyle, and the flag records whether
 * content has been set since the last style reset.
 */
package com.obvanex.appcloud.core.appui.api;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.layout.FooterToolbar;
import com.obvanex.appcloud.core.layout.LayoutPosition;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目面板的基类
 */
public abstract class ToolPanelAPI extends BaseApi {

    protected FooterToolbar mToolbarPanel;
    /**
     * Cleared on each new style and set again by setContent.
     */
    private boolean contentInited = false;

    public ToolPanelAPI(AppcloudActivity ctx) {
        super(ctx);
    }

    public abstract void setStyle(JSONObject config, JSONArray array);

    /**
     * Subclasses that override this must call it to set the flag.
     */
    public void setContent(JSONArray array) {
        contentInited = true;
    }

    public void setAttribute(JSONObject config) {
    }

    public boolean hasContentInited() {
        return contentInited;
    }

    @Override
    public void onGotNewStyle() {
        // A new style drops the old content and removes the previous toolbar view from the footer.
        contentInited = false;
        if (mToolbarPanel != null) {
            mLayout.removeView(LayoutPosition.FOOTER, mToolbarPanel.getView());
        }
    }
}
