/*
 * Drives sharing through the Umeng social SDK in three stages. First, setContent stores the
 * message, title, link, app id and callback name from JSON and fetches the optional image. Next,
 * showShareBoard opens a picker activity for result. Finally, onActivityResult maps the returned
 * choice to a SHARE_MEDIA target and posts the share, after initView has loaded the stored fields
 * into the UMSocialService. When a callback name was given, the outcome reaches the page as a
 * JavaScript call with 1 for success and 0 otherwise.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.obvanex.appcloud.loader.LoadTask;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.UmengShareBoardCustomActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.FileUtil;
import com.obvanex.appcloud.util.JsonUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengShare_API extends BaseApi {
    /**
     * These are the values the share board returns in its "choice" extra, and onActivityResult
     * switches on them.
     */
    public static final int CHOICE_SHARE_FRIENDS = 1;
    public static final int CHOICE_SHARE_MORE = 6;
    public static final int CHOICE_SHARE_QQZONE = 2;
    public static final int CHOICE_SHARE_RENREN = 5;
    public static final int CHOICE_SHARE_SINAWEIBO = 3;
    public static final int CHOICE_SHARE_TXWEIBO = 4;
    public static final int CHOICE_SHARE_WEIXIN = 0;
    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String INTERFACE_NAME = "uMengShare";
    public static final String TAG = "ShareWX_API";
    /**
     * Name of the page function that is called with the share result. It stays null when
     * callback_fun is absent, and then no callback runs.
     */
    String mCallbackJsFun;
    public SocializeConfig mConfig;
    private String mShareMessage = "";
    private String mShareTitle = "";
    private String mContentUrl = "";
    Bitmap mShareImage = null;
    /**
     * A non-empty app id is needed before the WEIXIN and WEIXIN_CIRCLE targets are registered in
     * initView or posted to in onActivityResult.
     */
    public String mWX_appID = "";
    public String mImageUrl = "";
    private int mChoice = -1;
    /**
     * The service is static and is looked up once with DESCRIPTOR and RequestType.SOCIAL when the
     * class loads, so its content and config are shared by every instance.
     */
    public static final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);

    public UmengShare_API(AppcloudActivity activity) {
        super(activity);
    }

    public JsInterface getInheritInterface(WebView nowWebView) {
        return null;
    }

    public JsInterface getNewInterface(WebView nowWebView) {
        return null;
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SSO handler registered for this request code finish its authorization first.
        // Request codes without a handler skip this step.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Request code 2 is the result of the share board opened in showShareBoard()
        if (requestCode == 2 && data != null) {
            // A missing choice extra yields -1, which matches no case, leaves media null and posts
            // nothing. initView runs before the switch, so every branch sees the latest content
            // and image.
            this.mChoice = data.getIntExtra("choice", -1);
            initView();
            SHARE_MEDIA media = null;
            switch (this.mChoice) {
                case CHOICE_SHARE_WEIXIN:
                    media = SHARE_MEDIA.WEIXIN;
                    break;
                case CHOICE_SHARE_FRIENDS:
                    media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case CHOICE_SHARE_QQZONE:
                    media = SHARE_MEDIA.QZONE;
                    // QZONE bypasses postShare. Without the com.tencent.mobileqq package it only
                    // shows a toast. Otherwise it shares directly with content made of spaces and
                    // reports the outcome by toast, never through the JavaScript callback.
                    if (!AppConstants.isAppInstalled(this.mActivity, "com.tencent.mobileqq")) {
                        Toast.makeText(this.mActivity, "未安装QQ客户端", 1500).show();
                        return;
                    } else {
                        mController.setShareContent("    ");
                        mController.directShare(this.mActivity, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
                            @Override
                            public final void onStart() {
                            }

                            @Override
                            public final void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                                if (eCode == 200) {
                                    Toast.makeText(UmengShare_API.this.mActivity, "分享成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(UmengShare_API.this.mActivity, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return;
                    }
                case CHOICE_SHARE_SINAWEIBO:
                    media = SHARE_MEDIA.SINA;
                    break;
                case CHOICE_SHARE_TXWEIBO:
                    media = SHARE_MEDIA.TENCENT;
                    break;
                case CHOICE_SHARE_RENREN:
                    media = SHARE_MEDIA.RENREN;
                    break;
                case CHOICE_SHARE_MORE:
                    // This option skips the SDK and shows the app's own share dialog instead.
                    showLocalShare();
                    return;
            }
            if (media != null) {
                // Targets other than the two WEIXIN ones are always posted. Those two are posted
                // only with an app id, since initView registers them only when one is set.
                if ((this.mWX_appID != null && this.mWX_appID.length() != 0) || (media != SHARE_MEDIA.WEIXIN && media != SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    mController.postShare(this.mActivity, media, new SocializeListeners.SnsPostListener() {
                        @Override
                        public final void onStart() {
                        }

                        @Override
                        public final void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                            // Example: choice 3 maps to SINA. A result code of 200 makes the page
                            // run JS_CALLBACK_PREFIX + name + "(1)", and any other code runs it
                            // with "(0)".
                            int isShareSuccess = 0;
                            if (eCode == 200) {
                                isShareSuccess = 1;
                            }
                            if (UmengShare_API.this.mCallbackJsFun != null) {
                                UmengShare_API.this.mBrowserDiv.executeJavascript(AppConstants.JS_CALLBACK_PREFIX + UmengShare_API.this.mCallbackJsFun + "(" + isShareSuccess + ")");
                            }
                        }
                    });
                }
            }
        }
    }

    public void setContent(String json) {
        if (AppConstants.DEBUG) {
            Toast.makeText(this.mActivity, "share()", Toast.LENGTH_SHORT).show();
        }
        // Null or empty text does nothing, and text that is not a JSON object only prints a stack
        // trace, so no board opens in either case.
        if (json != null && json.length() > 0) {
            try {
                JSONObject object = new JSONObject(json);
                this.mShareMessage = JsonUtil.getString(object, "message", "");
                this.mShareTitle = JsonUtil.getString(object, "title", "");
                this.mContentUrl = JsonUtil.getString(object, "url", "");
                this.mWX_appID = JsonUtil.getString(object, "wx_appid", "");
                this.mImageUrl = JsonUtil.getString(object, "img_url", "");
                this.mCallbackJsFun = JsonUtil.getString(object, "callback_fun", null);
                // The board opens once the image is settled. It opens at once when there is no
                // image URL or the bitmap is already cached, and otherwise from the download
                // callback.
                if (this.mImageUrl != null && !this.mImageUrl.equals("")) {
                    this.mShareImage = BitmapCacheManager.getInstance(this.mActivity).get(this.mImageUrl);
                    if (this.mShareImage == null) {
                        this.mActivity.uiHolder.loadingBar.showLoadingBar();
                        // The loading bar stays up until the callback hides it. A failed download
                        // still opens the board without an image. A loaded bitmap is stored in the
                        // cache under the image URL, so a later setContent for the same URL skips
                        // the download.
                        new ImageLoadTask(this.mActivity, this.mImageUrl, this.mShareImage == null, 315, 315, true, new LoadTask.ImageLoadCallback() {
                            @Override
                            public final void onLoaded(Object obj, Object extra) {
                                UmengShare_API.this.mActivity.uiHolder.loadingBar.hideLoadingBar();
                                if (obj == null) {
                                    UmengShare_API.this.mShareImage = null;
                                    showShareBoard();
                                    return;
                                }
                                UmengShare_API.this.mShareImage = (Bitmap) obj;
                                BitmapCacheManager.getInstance(UmengShare_API.this.mActivity).put(UmengShare_API.this.mImageUrl, UmengShare_API.this.mShareImage);
                                showShareBoard();
                            }
                        }).load(this.mImageUrl);
                    } else {
                        showShareBoard();
                    }
                } else {
                    showShareBoard();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the picker with request code 2, the code onActivityResult waits for, and slides it in
     * from the bottom.
     */
    final void showShareBoard() {
        Intent intent = new Intent();
        intent.setClass(this.mActivity, UmengShareBoardCustomActivity.class);
        intent.putExtra("weixin_id", this.mWX_appID);
        this.mActivity.startActivityForResult(intent, 2);
        this.mActivity.overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_slide_out_from_bottom);
    }

    /**
     * Copies the stored message, and the image when a bitmap is present, into the shared service.
     * Both SSO handlers are registered on each call. The two WEIXIN platforms get the content URL
     * as their link only when an app id is set.
     */
    public void initView() {
        mController.setShareContent(this.mShareMessage);
        if (this.mShareImage != null) {
            mController.setShareImage(new UMImage(this.mActivity, this.mShareImage));
        }
        this.mConfig = mController.getConfig();
        this.mConfig.setSsoHandler(new QZoneSsoHandler(this.mActivity));
        this.mConfig.setSsoHandler(new TencentWBSsoHandler());
        if (this.mWX_appID != null && !this.mWX_appID.equals("")) {
            mController.getConfig().supportWXPlatform(this.mActivity, this.mWX_appID, this.mContentUrl);
            mController.getConfig().supportWXCirclePlatform(this.mActivity, this.mWX_appID, this.mContentUrl);
        }
    }

    /**
     * Adds an extra entry to the given config whose click opens the same local share dialog as
     * CHOICE_SHARE_MORE.
     */
    public void addCustomShare(SocializeConfig config) {
        CustomPlatform platform = new CustomPlatform("", "更多", R.drawable.share_more);
        platform.mClickListener = new SocializeListeners.OnCustomPlatformClickListener() {
            @Override
            public final void onClick(CustomPlatform customPlatform, SocializeEntity socializeEntity, SocializeListeners.SnsPostListener snsPostListener) {
                UmengShare_API.this.showLocalShare();
            }
        };
        config.addCustomPlatform(platform);
    }

    /**
     * Shares through the app's own dialog, attaching the image only when its cached file exists on
     * disk.
     */
    public void showLocalShare() {
        Uri uri = null;
        BitmapCacheManager.getInstance(this.mActivity);
        String cacheFullPath = BitmapCacheManager.getCachePath(this.mImageUrl);
        if (cacheFullPath != null && new File(cacheFullPath).isFile()) {
            // Share a copy of the cached image with a .jpg extension
            File dest = new File(cacheFullPath + ".jpg");
            // The .jpg copy is made once and reused while it exists. A failed copy is deleted, so
            // dest.isFile() is false and the dialog falls back to text only.
            if (!dest.exists()) {
                File cache = new File(cacheFullPath);
                try {
                    FileUtil.copyFile(cache, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                    dest.delete(); // 复制失败: 不分享残缺的文件
                }
            }
            try {
                if (dest.isFile())
                    uri = Uri.fromFile(dest);
            } catch (Exception e) {
            }
        }
        // A null uri means there is no usable image file, so only the title and message are
        // passed.
        if (uri != null) {
            this.mActivity.uiHolder.dialogs.showShareDialog(this.mShareTitle, this.mShareMessage, uri.toString());
        } else {
            this.mActivity.uiHolder.dialogs.showShareDialog(this.mShareTitle, this.mShareMessage);
        }
    }

    public void openUserCenter() {
        // Opens the SDK user center for this activity, passing 16 to the SDK as given.
        mController.openUserCenter(this.mActivity, 16);
    }

    public void test() {
        openUserCenter();
    }
}
