/*
 * Wraps layout and navigation requests on the hosting AppcloudActivity, each taking JSON or plain
 * text and handing the result to components reached through the activity's uiHolder. Toolbar and
 * button requests accept either a JSON array or a single object, which is wrapped in a one-element
 * array, and setTitle reuses the button path. Background and dialog work is posted to the UI
 * thread. The helpers for that work are kept in fields, which onGotNewStyle and onDestroy release.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.core.dialog.ShowDialog;
import com.obvanex.appcloud.core.widget.TipDialog;
import com.obvanex.appcloud.core.appui.AppBackground;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UI_API extends BaseApi {
    private TipDialog mTipDialog;
    private ShowDialog mShowDialog;
    private AppBackground mAppBackground = null;
    public static String TAG = "UI_API";
    public static String INTERFACE_NAME = "layout";

    public UI_API(AppcloudActivity activity) {
        super(activity);
    }

    /**
     * Text that parses neither as an array nor as an object is dropped after the stack traces are
     * printed. For example {"viewId":1} is passed on as [{"viewId":1}].
     */
    public void setToolbar(String json) {
        JSONArray array = null;
        JSONObject object = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                return;
            }
            array = new JSONArray();
            array.put(object);
        }
        this.mActivity.uiHolder.buttonBar.setToolbar(array);
    }

    public void setButton(String json) {
        Log.i(TAG, "setButton:" + json);
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Not an array: accept a single button object instead
        if (array == null) {
            try {
                JSONObject object = new JSONObject(json);
                array = new JSONArray();
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }
        }
        // Both parse failures leave array null, so the button bar is not touched at all.
        if (array != null) {
            this.mActivity.uiHolder.buttonBar.setButtons(array);
        }
    }

    /**
     * Returns the button bar's answer for the parsed key object, or an empty string when the key
     * is not valid JSON object text.
     */
    public String getButton(String key) {
        JSONObject object = null;
        try {
            object = new JSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object == null ? "" : this.mActivity.uiHolder.buttonBar.getButton(object);
    }

    /**
     * The AppBackground is created on the calling thread the first time and reused after that.
     * Only the setBackground call itself is posted to the UI thread.
     */
    public void setBackground(final String json) {
        if (this.mAppBackground == null) {
            this.mAppBackground = new AppBackground(this.mActivity);
        }
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                UI_API.this.mAppBackground.setBackground(json);
            }
        });
    }

    public void setDialog(final String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            // A missing type falls back to the tip dialog, and a type matching neither constant
            // shows nothing. Each call builds a new dialog instance instead of reusing the
            // previous one.
            String type = JsonUtil.getString(object, "type", AppConstants.DIALOG_TYPE_TIP);
            if (type.equals(AppConstants.DIALOG_TYPE_SHOW)) {
                this.mShowDialog = new ShowDialog(this.mActivity);
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        UI_API.this.mShowDialog.show(json);
                    }
                });
            } else if (type.equals(AppConstants.DIALOG_TYPE_TIP)) {
                this.mTipDialog = new TipDialog(this.mActivity);
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        UI_API.this.mTipDialog.show(json);
                    }
                });
            }
        }
    }

    /**
     * Builds [{"context":TITLE_CONTEXT,"viewId":3,"text":title}] and sends it through setButton,
     * so the title is handled like any other button entry. A null title is sent as empty text.
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        JSONObject object = new JSONObject();
        JSONArray myArray = null;
        try {
            object.put("context", AppConstants.TITLE_CONTEXT);
            object.put("viewId", 3);
            object.put("text", title);
            myArray = new JSONArray();
            myArray.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (myArray != null) {
            setButton(myArray.toString());
        }
    }

    public void goBack() {
        // Acts as if the back key were pressed, passing no KeyEvent object to the activity.
        this.mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    public void goBackToWindow() {
        this.mActivity.backToWindow();
    }

    public void goBackToMain() {
        Intent intent = new Intent();
        intent.setClass(this.mActivity, AppMain.class);
        // CLEAR_TOP with SINGLE_TOP returns to a running AppMain by finishing the activities above
        // it rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.mActivity.startActivity(intent);
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /**
     * Both interface factories return null, so this API supplies no extra JsInterface for any
     * WebView.
     */
    public JsInterface getInheritInterface(WebView nowWebView) {
        return null;
    }

    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onGotNewStyle() {
        super.onGotNewStyle();
        // Drops the dialog references when a new style arrives. setDialog builds fresh instances
        // on its next call in any case.
        if (this.mTipDialog != null) {
            this.mTipDialog = null;
        }
        if (this.mShowDialog != null) {
            this.mShowDialog = null;
        }
    }

    @Override
    public void onDestroy(AppcloudActivity activity) {
        super.onDestroy(activity);
        this.mTipDialog = null;
        this.mShowDialog = null;
        // Clearing mAppBackground makes a later setBackground call create a new AppBackground.
        this.mAppBackground = null;
    }
}
