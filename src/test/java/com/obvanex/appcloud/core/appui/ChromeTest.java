/*
 * Exercises the page-facing chrome calls on real activities after the home page has loaded: title,
 * button and toolbar rows, footer tabs, background colour and dialogs. Calls made through UI_API
 * are posted to the main looper, so each step idles before it looks at views. The buttonBar holds
 * the title row at index 0, the button row at 1 and the toolbar row at 2. The footer is read from
 * the last region of the root view. Every test starts in a new process with the stub server
 * running.
 */
package com.obvanex.appcloud.core.appui;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.loadedUrl;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.pageStarted;
import static com.obvanex.appcloud.AppRunner.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.core.appui.api.UI_API;
import com.obvanex.appcloud.core.layout.LayoutButton;
import com.obvanex.appcloud.core.layout.registry.LayoutRegistry;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Page chrome as pages use it: title and buttons, footer tabs, background, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ChromeTest {

    private static final String ROOT = "http://127.0.0.1:18571/appcloud/";
    private static final String HOME = ROOT + "index.html?appid=imusicapp3571";
    private static final String TABS = ROOT + "chrome-tabs?appid=imusicapp3571";

    @Before
    public void setUp() {
        newProcess();
        server();
    }

    /**
     * The activity counts as started once it has loaded the home URL.
     */
    private static <T extends AppcloudActivity> T start(Class<T> type) {
        T activity = launch(type);
        idleUntil(() -> HOME.equals(loadedUrl(activity)));
        return activity;
    }

    private static ViewGroup bar(AppcloudActivity a, int row) {
        // Row 0 of the buttonBar is the title, row 1 the buttons and row 2 the toolbar.
        return (ViewGroup) ((ViewGroup) a.uiHolder.buttonBar).getChildAt(row);
    }

    private static ViewGroup footer(AppcloudActivity a) {
        ViewGroup root = a.layoutManager.rootView;
        // The footer region is the root view's last child; the helper returns null while that
        // region is still empty.
        ViewGroup region = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        return region.getChildCount() == 0 ? null : (ViewGroup) region.getChildAt(0);
    }

    private static String text(ViewGroup row, int i) {
        return ((TextView) row.getChildAt(i)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean active(UI_API ui, int viewId) throws Exception {
        // getButton answers with a JSON object whose active flag tells whether the button is
        // selected.
        return new JSONObject(ui.getButton("{\"viewId\":" + viewId + "}")).getBoolean("active");
    }

    @Test
    public void titleAndButtonsSelectAndFollowTheLayoutValue() throws Exception {
        AppcloudActivity a = start(AppcloudActivity.class);
        UI_API ui = a.uiController.uiApi;
        ui.setTitle("我的音乐");
        ui.setButton("{\"viewId\":0,\"text\":\"单个\"}");
        idle();
        assertEquals("我的音乐", text(a.uiHolder.buttonBar, 0));
        assertEquals(1, bar(a, 1).getChildCount());
        assertEquals("单个", text(bar(a, 1), 0));
        // A single button object is accepted as well as an array, and the only button starts out
        // selected.
        assertTrue(active(ui, 0));

        ui.setButton("[{\"viewId\":0,\"text\":\"全部\",\"attrs\":\"type=all\"},"
                + "{\"viewId\":1,\"text\":\"流行\",\"attrs\":\"type=pop\",\"extra\":\"x\"}]");
        // Input that is not JSON is ignored; the two buttons from the array above stay, and the
        // title is untouched.
        ui.setButton("not json");
        idle();
        assertEquals(2, bar(a, 1).getChildCount());
        assertEquals("流行", text(bar(a, 1), 1));
        assertEquals("我的音乐", text(a.uiHolder.buttonBar, 0));

        bar(a, 1).getChildAt(1).performClick();
        assertTrue(active(ui, 1));
        assertFalse(active(ui, 0));
        // An empty query returns the selected button, here with its extra field; an unknown viewId
        // gives an empty string.
        assertEquals("x", new JSONObject(ui.getButton("{}")).getString("extra"));
        assertEquals("", ui.getButton("{\"viewId\":7}"));

        // a page opened in the layout whose query matches a button's attrs selects that button
        a.schemaProcesser.handleHref("_layout:" + ROOT + "list?type=all");
        idle();
        assertEquals(ROOT + "list?type=all", loadedUrl(a));
        assertTrue(active(ui, 0));
        assertFalse(active(ui, 1));
        a.schemaProcesser.handleHref("_layout:" + ROOT + "list?type=rock");
        idle();
        // A query that matches no button's attrs keeps the current selection.
        assertTrue(active(ui, 0));

        // a toolbar button (one object) opens its link
        ui.setToolbar("{\"text\":\"搜索\",\"href\":\"_layout:" + ROOT + "search\"}");
        idle();
        bar(a, 2).getChildAt(0).performClick();
        idle();
        assertEquals(ROOT + "search", loadedUrl(a));
    }

    @Test
    public void secondPageShowsItsOwnButtons() throws Exception {
        AppcloudActivity first = start(AppcloudActivity.class);
        first.uiController.uiApi.setButton("[{\"viewId\":0,\"text\":\"一\"},{\"viewId\":1,\"text\":\"二\"}]");
        idle();
        AppcloudActivity second = start(AppcloudActivity.class);
        second.uiController.uiApi.setButton("[{\"viewId\":0,\"text\":\"三\"}]");
        idle();
        assertEquals(1, bar(second, 1).getChildCount());
        assertEquals("三", text(bar(second, 1), 0));
        // The registry keeps buttons per activity, so the first page still has its two, and they
        // are the very views in its bar.
        List<LayoutButton> own = LayoutRegistry.getInstance().getButtons(first);
        assertEquals(2, own.size());
        assertSame(bar(first, 1).getChildAt(1), own.get(1));
        assertTrue(active(second.uiController.uiApi, 0));

        // back on the first page, its taps act on its own buttons
        bar(first, 1).getChildAt(1).performClick();
        assertTrue(active(first.uiController.uiApi, 1));
        assertFalse(active(first.uiController.uiApi, 0));
        assertTrue(active(second.uiController.uiApi, 0));
    }

    @Test
    public void footerTabsOpenTheirColumnAndFollowNewStyles() {
        AppMain main = start(AppMain.class);
        ViewGroup tabs = footer(main);
        assertEquals(2, tabs.getChildCount());
        assertEquals("下载", text(tabs, 1));
        String download = ROOT + "downloadmgr?appid=imusicapp3571";
        // hasColumn gives the tab index of a URL, 1 for the download page, and -1 for a URL that
        // no tab opens.
        assertEquals(1, main.uiController.contentPanel.hasColumn(download));
        assertEquals(-1, main.uiController.contentPanel.hasColumn(ROOT + "other"));

        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(download, loadedUrl(main));

        // a page's own footer replaces the footer, except on AppMain
        pageStarted(main, TABS);
        idleUntil(() -> "标签页".equals(text(main.uiHolder.buttonBar, 0)));
        assertSame(tabs, footer(main));
        assertEquals(2, footer(main).getChildCount());

        AppcloudActivity page = start(AppcloudActivity.class);
        pageStarted(page, TABS);
        idleUntil(() -> "标签页".equals(text(page.uiHolder.buttonBar, 0)));
        // On a plain activity the same page replaces the footer with its one tab and its colour.
        assertEquals(1, footer(page).getChildCount());
        assertEquals("标签", text(footer(page), 0));
        assertEquals(0xFF003366, ((ColorDrawable) footer(page).getBackground()).getColor());
    }

    @Test
    public void backgroundTakesAColourAndIgnoresBadJson() {
        AppcloudActivity a = start(AppcloudActivity.class);
        a.uiController.uiApi.setBackground("{\"color\":\"#336699\"}");
        // A colour string that cannot be parsed and input that is not JSON are both ignored, so
        // the first colour remains, with full alpha added.
        a.uiController.uiApi.setBackground("{\"color\":\"nope\"}");
        a.uiController.uiApi.setBackground("nope");
        idle();
        assertEquals(0xFF336699, ((ColorDrawable) a.layoutManager.contentArea.getBackground()).getColor());
    }

    @Test
    public void dialogsShowAndTipsCloseByThemselves() {
        AppcloudActivity a = start(AppcloudActivity.class);
        UI_API ui = a.uiController.uiApi;
        ui.setDialog("{\"type\":\"show\",\"title\":\"提示\",\"message\":\"确定吗\","
                + "\"buttons\":[{\"text\":\"好\",\"href\":\"javascript:ok()\"},{\"text\":\"不\"}]}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定吗", shadowOf(dialog).getMessage().toString());
        assertEquals("不", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Tapping the positive button closes the dialog and loads that button's href in the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:ok()", loadedUrl(a));

        ui.setDialog("{\"type\":\"tip\",\"message\":\"已保存\",\"time\":1000}");
        // Bad JSON shows no dialog, so the latest dialog is still the tip.
        ui.setDialog("{oops");
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("已保存", text((ViewGroup) tip.findViewById(android.R.id.content), 0));
        // The tip's time is in milliseconds; after 1000 ms it has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(tip.isShowing());
    }
}
