/*
 * Parses a JSON string from the page holding an href and an optional target, and hands the href to
 * mSchemaProcessing: dispatch with the target when one is given, handleHref otherwise. It also
 * stores a return value on the activity and names itself "page" to the script side; both interface
 * factories return null.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.JsonUtil;
import com.obvanex.appcloud.util.StringUtil;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 和Activity相关的一些操作
 */
public class Activity_API extends BaseApi {

    public static String TAG = "Activity_API";

    public static String INTERFACE_NAME = "page";

    /***
     * 跳转到另外一个视窗
     *
     * @param json: {href:'跳转地址',target:'跳转方式'}
     */
    public void open(String json) {

        Log.i("js", "activity.open:" + json);
        JSONObject object = null;
        try {
            // A malformed string is only logged, so object stays null and the call does nothing.
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object != null) {

            // 跳转地址
            String href = JsonUtil.getString(object, "href", null);

            // An empty or absent href ends the call without any navigation.
            if (StringUtil.isNotEmpty(href)) {

                // 跳转方式
                String target = JsonUtil.getString(object, AppConstants.TARGET, null);
                // An absent or empty target falls back to handleHref, so {href:'a.html'} and
                // {href:'a.html',target:''} take the same path.
                if (target != null && target.length() > 0) {
                    mSchemaProcessing.dispatch(href, target);
                } else {
                    mSchemaProcessing.handleHref(href);
                }
            }
        }
    }

    /**
     * 设置Activity的返回值
     */
    public void setReturn(String s) {
        // The string is passed on unchanged; how it reaches the caller is up to the activity.
        mActivity.setReturnValue(s);
    }

    public Activity_API(AppcloudActivity ctx) {
        super(ctx);
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public JsInterface getInheritInterface(WebView webView) {
        return null;
    }

    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

}
