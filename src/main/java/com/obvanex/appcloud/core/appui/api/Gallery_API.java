/*
 * Connects the page to a GalleryManager that setStyle creates on first use; the style can arrive
 * as JSON text or as Base64 of JSON text. getPictures returns the manager's picture info as a
 * string and, when an onSuccess function name is given, also passes the info to that function
 * through Activity_API.open with a javascript: href. The single-picture flag, index and cid are
 * only stored here through getters and setters; the flag gates save, which writes the cached
 * bitmap of the current picture to MediaStore. onGotNewStyle hides, recycles and drops the
 * manager, and onDestroy releases it.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.JsonUtil;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.core.appui.GalleryManager;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 浏览图 Gallery控制类
 */

public class Gallery_API extends BaseApi {

    public static String TAG = "Gallery_API";
    public static String INTERFACE_NAME = "gallery";

    /**
     * save does nothing unless this flag was set through setViewSinglePicFlag.
     */
    private boolean viewSinglePicFlag = false;
    /**
     * -1 means no index has been set.
     */
    private int viewPicIndex = -1;
    private int viewPicCid = -1;
    public GalleryManager mGalleryManager = null;

    public Gallery_API(AppcloudActivity ctx) {
        super(ctx);
    }

    /**
     * 配置图片浏览器样式
     *
     * @param config
     */
    public void setStyle(String config) {

        if (mGalleryManager == null) {
            mGalleryManager = new GalleryManager(mActivity);
        }

        // Parsed on the calling thread; an unreadable config reaches the manager as a null style
        // string.
        final JSONObject object = parseJsonObject(config);
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mGalleryManager.setStyle(object == null ? null : object.toString());
            }
        });

    }

    /***
     * 字符串转换为JSONObject，失败时按Base64解码后再转换
     *
     * @param jsonStr
     */
    private static JSONObject parseJsonObject(String jsonStr) {
        // Plain JSON is tried first; only if that yields null is the string Base64-decoded and
        // parsed again. A decode failure is caught and logged, and null is returned.
        JSONObject resultObj = JsonUtil.parseObject(jsonStr);
        if (resultObj == null) {
            try {
                byte[] input = Base64.decode(jsonStr, Base64.DEFAULT);
                // The decoded bytes are turned into text with the platform default charset.
                resultObj = JsonUtil.parseObject(new String(input));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultObj;
    }

    /**
     * Gallery获取相册信息 参数1：调用成功的回调函数 获取已保存的图片
     */
    public String getPictures(String paramsJson) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null, not an empty string, when the parameters do not parse or setStyle has not
        // created the manager yet.
        if (jsonObject == null || mGalleryManager == null) {
            return null;
        }

        JSONObject jsonObj = mGalleryManager.getPictureInfo();

        String content = "";

        if (!jsonObject.isNull("onSuccess")) {
            String jsFunName = jsonObject.optString("onSuccess");
            // For onSuccess "cb" and info {"n":2}, this builds javascript:cb({"n":2}).
            String jsStr = "javascript:" + jsFunName + "(" + jsonObj + ")";
            JSONObject object = new JSONObject();
            try {
                object.put("href", jsStr);
                // An empty target makes Activity_API.open route the href through handleHref.
                object.put("target", "");
                mActivity.uiController.activityApi.open(object.toString());
            } catch (Exception e) {
            }
        }

        try {
            // The same info is returned to the caller whether or not the callback was sent.
            content = jsonObj.toString();
        } catch (Exception e) {
        }

        return content;
    }

    /**
     * 浏览图片
     */
    public void preview() {
        if (mGalleryManager != null) {
            mGalleryManager.preview();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePreview() {
        // The previewer can be null before a preview has started, so both levels are checked.
        if (mGalleryManager != null && mGalleryManager.previewer != null) {
            mGalleryManager.previewer.pausePreview();
        }
    }

    /**
     * 是否处于播放状态
     */
    public boolean isPlaying() {
        return mGalleryManager == null || mGalleryManager.previewer == null ? false
                : mGalleryManager.previewer.isPlaying();
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /**
     * 单独可以被继承的接口
     */
    public JsInterface getInheritInterface(WebView webView) {
        return null;
    }

    /**
     * 单独可以被发射的接口
     */
    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    public boolean isViewSinglePicFlag() {
        return viewSinglePicFlag;
    }

    public void setViewSinglePicFlag(boolean viewSinglePicFlag) {
        this.viewSinglePicFlag = viewSinglePicFlag;
    }

    public void setViewPicIndex(int viewPicIndex) {
        this.viewPicIndex = viewPicIndex;
    }

    public int getViewPicIndex() {
        return viewPicIndex;
    }

    public void setViewPicCid(int viewPicCid) {
        this.viewPicCid = viewPicCid;
    }

    public int getViewPicCid() {
        return viewPicCid;
    }

    @Override
    public void onGotNewStyle() {
        if (mGalleryManager != null) {
            // The preview is hidden before the manager's resources are recycled and the reference
            // is dropped.
            mGalleryManager.hidePreview();
            mGalleryManager.recycle();
            mGalleryManager = null;
        }

    }

    /**
     * 返回图片名称
     */
    public String getViewPicTitle() {
        String title = "";
        if (mGalleryManager != null) {
            try {
                // Any exception, such as a null previewer, is swallowed, leaving the empty title.
                title = mGalleryManager.previewer.getViewPicTitle();
            } catch (Exception e) {
            }
        }
        return title;
    }

    /**
     * Activity销毁时被调用，释放资源
     *
     * @param ctx
     */
    @Override
    public void onDestroy(AppcloudActivity ctx) {
        super.onDestroy(ctx);

        if (mGalleryManager != null) {
            mGalleryManager.release();
        }
    }

    /**
     * 保存缓存图片到相册
     */
    public void save() {

        // Outside single-picture mode, or with no manager, the call does nothing and shows no
        // toast.
        if (mGalleryManager != null && isViewSinglePicFlag()) {
            String url = JsonUtil.getString(mGalleryManager.getCurrentPicture(), "url", null);
            if (url == null) {
                Toast.makeText(mActivity, "保存失败.", Toast.LENGTH_SHORT).show();
                return;
            }

            BitmapCacheManager cacheManager = BitmapCacheManager.getInstance(mActivity);
            // Only a picture already in the bitmap cache can be saved; nothing is downloaded here.
            Bitmap bitmap = cacheManager.get(url);
            if (bitmap == null) {
                Toast.makeText(mActivity, "图片加载完毕才能保存.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The title is the file name taken from the url, and the description is the cache
                // directory name string.
                MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                        bitmap,
                        AppConstants.getFileName(url),
                        mActivity.getString(R.string.cache_dir_name));
                Toast.makeText(mActivity, "已保存至相册.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "save exception: " + e.getMessage());
                Toast.makeText(mActivity, "保存失败.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***
     * 浏览单图
     *
     * @param position
     */
    public void viewSinglePic(final int position) {

        if (mGalleryManager != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Shows the picture at the given position on the UI thread; the position is
                    // not checked here.
                    mGalleryManager.showPicture(position);
                }
            });
        }
    }
}
