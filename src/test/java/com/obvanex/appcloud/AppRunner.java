package com.obvanex.appcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.core.layout.registry.LayoutRegistry;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlaylistManager;

import com.obvanex.appcloud.util.AppConfig;
import com.obvanex.appcloud.util.AttributeCache;
import com.obvanex.appcloud.util.BitmapCacheManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appcloud.server.AppCloudServer;

/** Test helpers: the stand-in server, the app started as Android starts it, and the WebView's page events. */
public final class AppRunner {

    /** Starts the stand-in AppCloud server (once) and returns root_path. */
    public static String server() {
        try {
            // Startup failures are wrapped as unchecked so callers need no throws clause.
            return AppCloudServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new app process: Android starts each with its static singletons unset, Robolectric keeps them
     * from test to test. Each test class calls this before its test.
     */
    public static void newProcess() {
        for (Class<?> type : new Class<?>[] { AppConfig.class, AttributeCache.class, LayoutRegistry.class,
                AudioPlayer.class, PlaylistManager.class, BitmapCacheManager.class }) {
            try {
                // Each listed class must hold its singleton in a static field named exactly
                // "instance", or this throws.
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // Nulling the field means the next getInstance builds a fresh object in this test.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // DownloadMgrService's static lists start empty
        for (String name : new String[] { "downloadSongs", "downloadTasks" }) {
            try {
                Field list = DownloadMgrService.class.getDeclaredField(name);
                list.setAccessible(true);
                list.set(null, new ArrayList<Object>());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates, starts and resumes the activity, as Android does; a bindService call reaches a created DownloadMgrService. */
    public static <T extends Activity> T launch(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder registered, so a bindService call reaches
        // it without starting a real service.
        DownloadMgrService service = Robolectric.buildService(DownloadMgrService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadMgrService.class),
                service.onBind(null));
        // as on Android, unbindService does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // setup() runs create, start, postCreate and resume, then makes the window visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void idleUntil(BooleanSupplier condition) {
        // After 10 s it fails with an AssertionError instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs only what is already posted; the sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static WebView webView(AppcloudActivity activity) {
        return activity.layoutManager.contentArea.webviewManager.getCurrentWebview();
    }

    public static String loadedUrl(AppcloudActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What a WebView does when it starts loading the page it was given: tells its client. */
    public static void pageStarted(AppcloudActivity activity, String url) {
        WebView webView = webView(activity);
        // Robolectric's WebView fires no client callbacks, so onPageStarted is called by hand.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }
}
