/*
 * Starts and binds DownloadMgrService when constructed, keeps the service object once the
 * connection callback arrives, and forwards downloads to it. A DownloadManagerView is created on
 * demand by showView and registered as the service's callback handler; onGotNewStyle unregisters
 * and releases it. onDestroy releases the view and unbinds. Only AppMain also stops the service
 * and cleans it up. Calls made before the service connects do nothing.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.core.appui.clazz.DownloadManagerView;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import org.json.JSONObject;

/****
 * 下载管理 JS接口类
 *
 */
public class Download_API extends BaseApi {

    public static final String TAG = "Download_API";
    public static final String INTERFACE_NAME = "downloader";
    private DownloadManagerView mDownloaderView = null;
    /**
     * Stays null until onServiceConnected; every method checks it before touching the service.
     */
    private DownloadMgrService mDownloadMgrService = null;
    /**
     * Result of bindService; onDestroy uses it to unbind even if the connection callback never
     * arrived.
     */
    private boolean mBound = false;
    /**
     * 定义与Service建立的连接
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        /**
         * 在断开Activity与Service的连接时被调用
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both fields so later calls see the service as absent and skip their work.
            mActivity.unbindService(mServiceConnection);
            mBound = false;
            mDownloadMgrService = null;
            Log.i(TAG, "onServiceDisconnected");
        }

        /**
         * 在建立Activity与Service的连接时被调用
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder localBinder) {

            mDownloadMgrService = ((DownloadMgrService.LocalBinder) localBinder).getService();
            Log.i(TAG, "onServiceConnected");
        }
    };

    public Download_API(final AppcloudActivity ctx) {
        super(ctx);

        Intent intent = new Intent(ctx, DownloadMgrService.class);
        // Started as well as bound, so unbinding alone does not end the service; it runs until
        // stopService is called.
        ctx.startService(intent);
        mBound = ctx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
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
    public void onDestroy(AppcloudActivity ctx) {
        super.onDestroy(ctx);

        if (mDownloadMgrService != null) {
            // 释放管理控件资源
            onGotNewStyle();
            // 释放服务资源
            mActivity.unbindService(mServiceConnection);

            // Only the main screen stops the service and calls cleanUp; other activities just
            // unbind, leaving the started service running.
            if (mActivity instanceof AppMain) {

            Intent intent = new Intent(mActivity, DownloadMgrService.class);
            mActivity.stopService(intent);
            mDownloadMgrService.cleanUp();
            }
        } else if (mBound) {
            // 连接回调未到: 也解除绑定
            mActivity.unbindService(mServiceConnection);
        }
    }

    /***
     * 开始下载
     */
    public void download(final DownloadItem item, final boolean showMessage) {

        // If the service is not connected yet, the download is dropped without notice.
        if (mDownloadMgrService != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mDownloadMgrService.addDownload(item, showMessage);
                }
            });
        }
    }

    /***
     * 设置属性，显示下载管理器
     *
     * @param config
     */
    public void setAttribute(JSONObject config) {

        // The config is ignored; this only shows the manager.
        showView();
    }

    /***
     * 显示下载管理器
     */
    public void showView() {
        // Creates the view at most once; repeated calls do nothing until onGotNewStyle clears it.
        if (mDownloadMgrService != null && mDownloaderView == null) {
            mDownloaderView = new DownloadManagerView(mActivity, mDownloadMgrService);
            // The handler is set before the view is shown, so service updates reach it from the
            // start.
            mDownloadMgrService.setCallbackHandler(mDownloaderView.getHandler());
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mDownloaderView.show();
                }
            });
        }
    }

    /***
     * 新页面: 移除下载管理器
     */
    @Override
    public void onGotNewStyle() {
        if (mDownloadMgrService != null && mDownloaderView != null) {
            // The handler is cleared before release, so the service no longer posts to a released
            // view.
            mDownloadMgrService.setCallbackHandler(null);
            mDownloaderView.release();
            mDownloaderView = null;
        }
    }

    /***
     * 删除下载
     */
    public void delete() {
        if (mDownloadMgrService != null && mDownloaderView != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mDownloaderView.toggleEditMode();
                }
            });
        }
    }
}
