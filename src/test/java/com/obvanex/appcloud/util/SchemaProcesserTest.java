/*
 * Exercises the app's link routing: page opens through the activity API, prefixed hrefs and URI
 * schemes through the schema processor, node tracking as pages start, results sent back from an
 * opened page, and the back keys. Each test starts a new process and local server, then launches
 * AppMain and waits until it has loaded any URL. Checks read the next intent the main activity
 * started, the WebView's last loaded URL, and the requests the local server recorded.
 */
package com.obvanex.appcloud.util;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.loadedUrl;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.pageStarted;
import static com.obvanex.appcloud.AppRunner.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import appcloud.server.AppCloudServer;

@RunWith(RobolectricTestRunner.class)
public class SchemaProcesserTest {

    private String root;
    private AppMain main;

    @Before
    public void setUp() {
        newProcess();
        // The local server's base URL, from which every page address below is built.
        root = server();
        main = launch(AppMain.class);
        idleUntil(() -> loadedUrl(main) != null);
    }

    /**
     * Removes the start it returns, so each call sees the following one; null when nothing was
     * started, which the negative checks rely on.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pageOpenRoutesByTarget() {
        // Target current starts a new AppcloudActivity with the URL as EXTRA_URL; without a target
        // the main WebView loads it, and an empty href starts nothing.
        main.uiController.activityApi.open("{\"href\":\"" + root + "a.html\",\"target\":\"current\"}");
        Intent page = next();
        assertEquals(AppcloudActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(root + "a.html", page.getStringExtra(AppConstants.EXTRA_URL));

        main.uiController.activityApi.open("{\"href\":\"" + root + "b.html\"}");
        idleUntil(() -> (root + "b.html").equals(loadedUrl(main)));
        main.uiController.activityApi.open("{\"href\":\"\"}");
        assertNull(next());
    }

    @Test
    public void prefixesAndSchemas() {
        SchemaProcesser links = main.schemaProcesser;
        // Each prefix is stripped before use: _current and open start a new page, while _layout
        // and _default load into the main WebView.
        links.handleHref("_current:" + root + "c.html");
        assertEquals(root + "c.html", next().getStringExtra(AppConstants.EXTRA_URL));
        links.handleHref("open:" + root + "d.html");
        assertEquals(root + "d.html", next().getStringExtra(AppConstants.EXTRA_URL));
        links.handleHref("_layout:" + root + "e.html");
        idleUntil(() -> (root + "e.html").equals(loadedUrl(main)));
        links.handleHref("_default:" + root + "f.html");
        idleUntil(() -> (root + "f.html").equals(loadedUrl(main)));
        // _send records the node name without its query; waiting for the load task to clear keeps
        // it from overlapping the next link.
        links.handleHref("_send:" + root + "g.html?appid=x");
        assertEquals("g.html", main.nodeProcesser.nodeName);
        idleUntil(() -> main.nodeProcesser.loadTask == null);
        // a column the footer has opens in the layout, another one in a new page
        String tab = root + "downloadmgr?appid=imusicapp3571";
        links.handleHref("_column:" + tab);
        idleUntil(() -> tab.equals(loadedUrl(main)));
        links.handleHref("_column:" + root + "nocolumn.html");
        assertEquals(root + "nocolumn.html", next().getStringExtra(AppConstants.EXTRA_URL));
        // layout:NAME builds a local layout: the download manager in the content region
        links.handleHref("layout:downloadmgr");
        assertNotNull(main.layoutManager.contentArea.findViewById(com.obvanex.appcloud.app_imusicapp3571.R.id.listview));
        // a phone with a dialer and no market app
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")), new ResolveInfo());
        links.handleHref("tel:10086");
        Intent call = next();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // No market app resolves this intent, so nothing starts and a dialog shows;
        // intent:nohandler below takes the same path.
        links.handleHref("market:details?id=x");
        assertNull(next());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // nothing on the device handles this intent: a tip instead
        links.handleHref("intent:nohandler://x");
        assertNull(next());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // action:goBackToWindow finishes the main activity.
        links.handleHref("action:goBackToWindow");
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageNodesExternalLinksPhotosAndErrors() {
        // A server page carrying an appid sends an event request that names the node and this
        // installation's uuid.
        pageStarted(main, root + "index.html?appid=imusicapp3571");
        String uuid = InstallationId.getInstallationId(main);
        idleUntil(() -> AppCloudServer.received().stream()
                .anyMatch(p -> p.startsWith("event ") && p.contains("node=index.html") && p.contains("uuid=" + uuid)));

        // An outside URL is recorded under the external-link node name, with the app's own appid
        // appended to the query.
        pageStarted(main, "http://www.example.com");
        assertEquals(main.getString(com.obvanex.appcloud.app_imusicapp3571.R.string.external_link_node),
                main.nodeProcesser.nodeName);
        assertTrue(main.nodeProcesser.nodeQuery.endsWith("&appid=imusicapp3571"));

        // The photo URL puts the photo view in single-picture mode with cid 12 taken from the
        // query.
        pageStarted(main, root + "photo?cid=12&appid=x");
        assertTrue(main.uiController.photoView.isViewSinglePicFlag());
        assertEquals(12, main.uiController.photoView.getViewPicCid());

        // a node the server does not have, and no cached copy: the error page
        pageStarted(main, root + "missing.html?appid=x");
        idleUntil(() -> "file:///android_asset/error.html".equals(loadedUrl(main)));
    }

    @Test
    public void returnValueGoesBackToTheOpener() {
        // The target and URL are joined with no separator; the opener's callback onPicked receives
        // what the opened page sets as its return value.
        main.schemaProcesser.openPageForResult("current" + root + "pick.html", "onPicked");
        Intent intent = next();
        assertEquals(root + "pick.html", intent.getStringExtra(AppConstants.EXTRA_URL));
        AppcloudActivity page = Robolectric.buildActivity(AppcloudActivity.class, intent).setup().get();
        idleUntil(() -> (root + "pick.html").equals(loadedUrl(page)));

        page.uiController.activityApi.setReturn("song 7");
        // The returned text reaches the opener as a double-quoted script argument.
        idleUntil(() -> "javascript:onPicked(\"song 7\")".equals(loadedUrl(main)));
    }

    @Test
    public void backKeys() {
        main.uiController.uiApi.goBackToMain();
        Intent home = next();
        assertEquals(AppMain.class.getName(), home.getComponent().getClassName());
        // Comparing all flags means exactly these three are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                home.getFlags());

        main.uiController.uiApi.goBack();
        // goBack from the main activity finishes it.
        assertTrue(main.isFinishing());
    }
}
