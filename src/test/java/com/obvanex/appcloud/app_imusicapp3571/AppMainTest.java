/*
 * Covers AppMain startup: the theme is fetched from the stub server and cached, and then the home
 * page is loaded. When no theme can be had, the activity shows a toast and stays open without
 * loading a page.
 */
package com.obvanex.appcloud.app_imusicapp3571;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.loadedUrl;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvanex.appcloud.util.AttributeCache;
import com.obvanex.appcloud.util.AppConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appcloud.server.AppCloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {

    private static final String HOME = "http://127.0.0.1:18571/appcloud/index.html?appid=imusicapp3571";

    @Before
    public void setUp() {
        newProcess();
        server();
    }

    @After
    public void tearDown() {
        AppCloudServer.setRoot(new File("stubs/server/www"));
    }

    @Test
    public void startLoadsThemeThenHomePageAndCachesTheTheme() {
        AppMain main = launch(AppMain.class);
        idleUntil(() -> HOME.equals(loadedUrl(main)));
        // The progress bar stands at 90 once the home page has loaded.
        assertEquals(90, main.uiController.progressBar.getProgress());

        // the server no longer serves the theme: the second start takes it from the cache
        AppCloudServer.setRoot(new File("target/empty"));
        // This launch is in the same process, so the theme cache filled by the first start is
        // still there.
        AppMain again = launch(AppMain.class);
        idleUntil(() -> HOME.equals(loadedUrl(again)));
        assertEquals(90, again.uiController.progressBar.getProgress());
    }

    @Test
    public void themeNotServedShowsToastAndStaysUp() {
        AppCloudServer.setRoot(new File("target/empty"));
        AppMain main = launch(AppMain.class);
        String themeUrl = AppConfig.getInstance(main).getBaseUrl();
        // After newProcess nothing is cached for the theme URL, so the failed fetch has no
        // fallback.
        assertNull(AttributeCache.getInstance(main).getAttributes(themeUrl));
        idleUntil(() -> "没有加载到主题文件.".equals(ShadowToast.getTextOfLatestToast()));
        // Without a theme no page is loaded, yet the activity is not finishing.
        assertNull(loadedUrl(main));
        assertEquals(false, main.isFinishing());
    }
}
