/*
 * Exercises the JavaScript interfaces of the main WebView (sign-in, pay, QQ and Sina sign-in, SMS
 * codes, sharing) and the push-click receiver, calling them as page scripts would and checking
 * what the app loads back into the WebView. Each test starts a new process and local server,
 * launches AppMain and waits for index.html. When the app opens a page for a result, page() takes
 * that start into the shared field started and builds the page. Then reply() or choose() hands its
 * result back under started.intent, so every reply must follow the page() call for the same start.
 * Results show up as the last javascript: URL loaded, which callback() parses.
 */
package com.obvanex.appcloud.core.appui.api;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.loadedUrl;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.server;
import static com.obvanex.appcloud.AppRunner.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.imusic.imuapp.sdk.UserApi;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.activity.NotifyClickReceiver;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.util.BitmapCacheManager;
import com.obvanex.appcloud.util.InstallationId;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appcloud.server.AppCloudServer;

/** Sign-in, pay, SMS code, share and push click, called as the pages call them. */
@RunWith(RobolectricTestRunner.class)
public class AccountShareTest {

    private AppMain main;
    /**
     * The start that page() last took off the queue; reply() reports results against its intent,
     * and tests read its request code.
     */
    private IntentForResult started;

    @Before
    public void setUp() {
        newProcess();
        server();
        main = launch(AppMain.class);
        idleUntil(() -> loadedUrl(main) != null && loadedUrl(main).contains("index.html"));
    }

    @After
    public void tearDown() {
        // The QQ test points the server at target folders, and resetting the root here keeps later
        // tests on the stock pages even when that test fails midway, since @After still runs.
        AppCloudServer.setRoot(new File("stubs/server/www"));
    }

    @Test
    public void loginIsStartedOnceAndCallsBackWithTheTicket() throws Exception {
        User_API user = api("userapi");
        // The second call comes while the first sign-in page is still open. A single page() and
        // the callback named first show that only one page is started and the first callback is
        // kept.
        user.login("13800000000", "pw", "", "first");
        user.login("13800000000", "pw", "", "second");
        reply(page());
        JSONObject result = callback("first");
        assertEquals(1, result.getInt("state"));
        assertTrue(result.getString("ticket").length() > 0);
        assertEquals("imusicapp3571", result.getString("appid"));
        // nobody signs in without account and token: no ticket
        user.login("", "", "", "again");
        reply(page());
        assertEquals(0, callback("again").getInt("state"));
    }

    @Test
    public void payTipsEachResultCodeAndCallsBack() throws Exception {
        User_API user = api("userapi");
        // Indexed by the pay result code: 0 to 5 as the page answers them, and 6, outside that
        // range, which expects the last tip.
        String[] tips = { "支付成功", "支付请求发送成功", "用户取消操作", "未完成支付，订购已取消", "支付失败，内部异常", "支付情况未知", "数据错误" };
        // Code -1 runs first without setPayResult, so the page answers its default 3 and tips[3]
        // is expected; setPayResult sets the next pay only, so each later round sets its own code.
        for (int code = -1; code < tips.length; code++) {
            if (code >= 0) {
                UserApi.setPayResult(code);
            }
            pay(user);
            reply(page());
            int state = code < 0 ? 3 : code; // unpaid unless set
            assertEquals(tips[state], ShadowToast.getTextOfLatestToast());
            JSONObject result = callback("paid");
            assertEquals(1, result.getInt("type"));
            assertEquals(state, result.getInt("state"));
        }
        // With no active network payReq returns false and no page opens, so no reply is given: the
        // callback comes at once with type 0 and state 0.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pay(user);
        assertEquals("打开支付页面失败，请检查网络", ShadowToast.getTextOfLatestToast());
        JSONObject result = callback("paid");
        assertEquals(0, result.getInt("type"));
        assertEquals(0, result.getInt("state"));
    }

    @Test
    public void qqSignInNeedsTheClientAndTheUserInfo() throws Exception {
        User_API user = api("userapi");
        // Before the QQ package is installed, sign-in stops at a toast and opens no page.
        user.showQQAuth();
        idleUntil(() -> "未安装QQ客户端".equals(ShadowToast.getTextOfLatestToast()));
        install("com.tencent.mobileqq");
        user.showQQAuth();
        // The page answers with a uid, which must come back as the fifth login argument, with the
        // avatar URL URL-encoded in the sixth.
        String openid = reply(page()).getStringExtra("uid");
        idleUntil(() -> loadedUrl(main).startsWith("javascript:login("));
        assertEquals("javascript:login('imusicapp3571','2','','','" + openid + "','"
                + URLEncoder.encode("http://127.0.0.1:18571/appcloud/qq/avatar_100.png", "UTF-8") + "','','1',\"QQ乐迷\")",
                loadedUrl(main));
        // a nickname with a quote stays one string of the script
        File qq = new File("target/quote/qq");
        qq.mkdirs();
        // The server root becomes target/quote, so this file is served at qq/get_user_info.json;
        // the nickname O'K would end a single-quoted argument, so the check expects it
        // double-quoted at the end.
        Files.write(new File(qq, "get_user_info.json").toPath(), "{\"nickname\":\"O'K\",\"figureurl_qq_2\":\"\"}".getBytes());
        AppCloudServer.setRoot(qq.getParentFile());
        user.showQQAuth();
        reply(page());
        idleUntil(() -> loadedUrl(main).endsWith(",'1',\"O'K\")"));
        // the user info is not served
        AppCloudServer.setRoot(new File("target/empty"));
        user.showQQAuth();
        reply(page());
        idleUntil(() -> "获取授权失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sinaSignInCallsLoginWithTheUserInfo() {
        ((User_API) api("userapi")).showSinaAuth();
        idleUntil(() -> loadedUrl(main).startsWith("javascript:login("));
        // The digits captured as the uid must appear again, through the backreference, inside the
        // avatar URL; the nickname only has to be non-empty.
        assertTrue(loadedUrl(main), loadedUrl(main).matches("javascript:login\\('imusicapp3571','3','','','(\\d+)','http[^']+\\1[^']*','','1',\"[^\"]+\"\\)"));
    }

    @Test
    public void smsCodeIsSentAndGivenToThePage() throws Exception {
        ((User_API) api("userapi")).getSMSDate("imusicapp3571", "13800000000", server() + "sms", "T01", "done");
        idleUntil(() -> loadedUrl(main).startsWith("javascript:saveradomcookies("));
        // The six-digit code given to the page is captured and must match the randcode the server
        // received in the URL-encoded templateParam below.
        Matcher m = Pattern.compile("\\('imusicapp3571','13800000000','(\\d{6})','\\d+','done'\\)$").matcher(loadedUrl(main));
        assertTrue(loadedUrl(main), m.find());
        assertTrue(AppCloudServer.received().contains("sms mobile=13800000000&templateId=T01&templateParam="
                + URLEncoder.encode("{\"randcode\":\"" + m.group(1) + "\"}", "UTF-8")));
    }

    @Test
    public void shareGoesToTheChosenPlatform() {
        UmengShare_API share = api("uMengShare");
        String picture = server() + "pics/p1.png";
        // With a callback_fun the board reports through javascript:shared(n), here 1 after the
        // Sina Weibo choice.
        share.setContent("{\"message\":\"好歌\",\"wx_appid\":\"wx1\",\"img_url\":\"" + picture
                + "\",\"callback_fun\":\"shared\"}");
        Activity board = page();
        // The picture is already in the bitmap cache once the board is up, which the more choice
        // below relies on.
        assertNotNull(BitmapCacheManager.getInstance(main).get(picture));
        // The board was opened for request 2, with wx_appid passed on as the weixin_id extra.
        assertEquals(2, started.requestCode);
        assertEquals("wx1", started.intent.getStringExtra("weixin_id"));
        choose(board, UmengShare_API.CHOICE_SHARE_SINAWEIBO);
        assertEquals("javascript:shared(1)", loadedUrl(main));
        // "more" shares the cached picture with the text
        share.setContent("{\"message\":\"好歌\",\"img_url\":\"" + picture + "\"}");
        choose(page(), UmengShare_API.CHOICE_SHARE_MORE);
        // The share intent sits inside the chooser as EXTRA_INTENT; with a cached picture it is an
        // image share carrying a stream.
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The user center is expected to show an alert dialog rather than start a page.
        share.openUserCenter();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void shareChoicesNeedTheirClients() {
        UmengShare_API share = api("uMengShare");
        String weixin = "{\"message\":\"好歌\",\"wx_appid\":\"wx1\",\"callback_fun\":\"shared\"}";
        // Without the Weixin client the Weixin choice answers shared(0); after the install the
        // friends choice answers shared(1).
        share.setContent(weixin);
        choose(page(), UmengShare_API.CHOICE_SHARE_WEIXIN);
        assertEquals("javascript:shared(0)", loadedUrl(main));
        install("com.tencent.mm");
        share.setContent(weixin);
        choose(page(), UmengShare_API.CHOICE_SHARE_FRIENDS);
        assertEquals("javascript:shared(1)", loadedUrl(main));

        // Content without wx_appid leaves the Weixin choice off the board, so findViewWithTag
        // finds nothing.
        share.setContent("{\"message\":\"好歌\",\"title\":\"分享\"}");
        Activity board = page();
        assertNull(board.getWindow().getDecorView().findViewWithTag(UmengShare_API.CHOICE_SHARE_WEIXIN));
        // QQ Zone needs the QQ client: a toast first, then the success toast once the package is
        // installed.
        choose(board, UmengShare_API.CHOICE_SHARE_QQZONE);
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        share.setContent("{\"message\":\"好歌\",\"title\":\"分享\"}");
        choose(page(), UmengShare_API.CHOICE_SHARE_QQZONE);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // "more" without a cached picture (none given, or one that fails to load) shares the text only
        for (String img : new String[] { "", server() + "pics/missing.png" }) {
            share.setContent("{\"message\":\"好歌\",\"title\":\"分享\",\"img_url\":\"" + img + "\"}");
            choose(page(), UmengShare_API.CHOICE_SHARE_MORE);
            // Robolectric lists a plain start among those for a result too: take it off, so page() waits for the next board
            Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("好歌", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void pushClickSendsTheReceiptAndOpensTheTarget() {
        // The receiver gets the message id and the intent to open. It must post a receipt with the
        // app id, installation id, message id and refernum=1, then start the given intent, which
        // is checked on the application's shadow.
        Intent target = new Intent(main, AppcloudActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main.sendBroadcast(new Intent(main, NotifyClickReceiver.class).putExtra("msgID", "m42").putExtra("realIntent", target));
        String receipt = "receipt appid=imusicapp3571&uuid=" + InstallationId.getInstallationId(main) + "&msgid=m42&refernum=1";
        idleUntil(() -> AppCloudServer.received().contains(receipt));
        assertEquals(target.getComponent(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent());
    }

    @SuppressWarnings("unchecked")
    private <T> T api(String name) {
        return (T) shadowOf(webView(main)).getJavascriptInterface(name);
    }

    private JSONObject callback(String fun) throws Exception {
        String js = loadedUrl(main);
        assertTrue(js, js.startsWith("javascript:" + fun + "("));
        // Takes the text between the first parenthesis and the last character, so
        // javascript:paid({"type":1,"state":3}) yields that object; a call whose argument is not a
        // JSON object fails here.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    }

    private static void pay(User_API user) {
        // Every pay uses the same arguments and the callback name paid, which the pay test reads.
        user.pay("o1", "1.00", "歌曲", "", "", "", "u1", "13800000000", "", "MD5", "0", "gd", true, "paid");
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager so the app's client checks find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Android's part: starts the page the app opened for a result. */
    private Activity page() {
        // Waits for the app's start-for-result, then removes it so the next page() waits for a new
        // one; the page is built through setup as a real start would run it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        started = shadowOf(main).getNextStartedActivityForResult();
        try {
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started.intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** Android's part: hands the page's answer back to the app; returns the answer. */
    private Intent reply(Activity page) {
        Intent data = shadowOf(page).getResultIntent();
        // The result is delivered against started.intent, so this page must be the one built by
        // the latest page() call.
        shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), data);
        return data;
    }

    private void choose(Activity board, int choice) {
        // Choices are views tagged with the CHOICE_ constants; clicking sets the board's result,
        // which is then handed back.
        board.getWindow().getDecorView().findViewWithTag(choice).performClick();
        reply(board);
    }
}
