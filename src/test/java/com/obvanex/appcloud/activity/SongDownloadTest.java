/*
 * Drives the song download flow end to end under Robolectric, against the local stub server that
 * server() starts. It covers queueing songs through the page API, fetching them into storage,
 * per-item notifications, the download manager list with its continue, pause and edit-delete
 * controls, and restoring the saved list in a new process. Each test begins with newProcess(), so
 * static state such as the DownloadMgrService song list starts empty. Tests that point
 * AppCloudServer at another root rely on tearDown to put the stub folder back. Helpers find a
 * notification by the item's hash code and build list rows through the adapter instead of reading
 * on-screen children.
 */
package com.obvanex.appcloud.activity;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.loadedUrl;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.pageStarted;
import static com.obvanex.appcloud.AppRunner.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.api.Download_API;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.task.SongDownloadTask;
import com.obvanex.appcloud.util.AppConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import appcloud.server.AppCloudServer;

@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest {

    /**
     * Stub server content: the expected song bytes are read from here, and tearDown restores it as
     * the server root.
     */
    private static final File WWW = new File("stubs/server/www");
    private String root;
    private byte[] song;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Base URL of the stub server; item and page URLs are built by appending relative paths to
        // it.
        root = server();
        // Reference bytes that every finished download is compared against.
        song = Files.readAllBytes(new File(WWW, "download/song.mp3").toPath());
    }

    @After
    public void tearDown() {
        // Some tests switch the root to an empty folder to make downloads fail; restoring it here
        // keeps the next test from starting against that root.
        AppCloudServer.setRoot(WWW);
    }

    @Test
    public void downloadFetchesSongIntoStorageWithNotificationAndToastsThenPlaysItsFile() throws Exception {
        AppMain main = start();
        // A JSON array of one song, as a page would pass it; its URL points at the stub file, so
        // the download can complete.
        String songs = "[{\"url\":\"" + root + "download/song.mp3\",\"name\":\"歌名\",\"singer\":\"歌手\","
                + "\"songId\":\"1\",\"category\":\"c\"}]";
        main.uiController.audioApi.download(songs);
        DownloadItem item = DownloadMgrService.getDownloadSongs().get(0);
        assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
        // A freshly queued item is in status 2; the waits below use status 0, which holds once the
        // whole file is on disk.
        assertEquals(2, item.getStatus());
        // Asking again for an item that is already queued only shows a toast and adds no second
        // entry.
        main.uiController.downloader.download(item, true);
        assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());

        // The download runs off the main thread; idleUntil keeps running the looper until the item
        // reaches status 0.
        idleUntil(() -> item.getStatus() == 0);
        assertArrayEquals(song, Files.readAllBytes(new File(item.getLocalPath(main)).toPath()));
        assertEquals(song.length, item.getTotalSize());
        assertEquals(song.length, item.getDownloadedSize());
        // The notification's remote views are inflated into a throwaway FrameLayout so that its
        // text fields can be read.
        View shown = notification(main, item).contentView.apply(main, new FrameLayout(main));
        assertEquals("歌手-歌名", text(shown, R.id.download_notification_item_name));
        assertEquals("100%", text(shown, R.id.download_notification_item_tv));
        assertEquals("下载完成", text(shown, R.id.download_notification_btn_control));

        // Asking for a finished item gives a third kind of toast, and the list still holds a
        // single entry.
        main.uiController.downloader.download(item, true);
        assertEquals("已经下载过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DownloadMgrService.getDownloadSongs().size());

        // only the downloaded file is playable here
        addMediaInfo(toDataSource(item.getLocalPath(main)), new MediaInfo(1000, 0));
        // Playing the same song JSON can only start if the player is given the local file, because
        // only that data source has media info.
        main.uiController.audioApi.play(songs);
        idleUntil(() -> main.uiController.audioApi.isPlaying());
    }

    @Test
    public void notificationOpensManagerPageWhereFailedItemContinuesPausesAndResumes() throws Exception {
        AppMain main = start();
        // With an empty server root the request fails, and the item ends in status 3.
        AppCloudServer.setRoot(new File("target/empty"));
        DownloadItem item = item("download/song.mp3");
        main.uiController.downloader.download(item, false);
        idleUntil(() -> item.getStatus() == 3);
        // The root is restored here so that continuing the download later in this test can
        // succeed.
        AppCloudServer.setRoot(WWW);

        // The notification's pending intent carries the download-manager target; delivering it
        // through onNewIntent makes AppMain load the manager page.
        Intent tap = shadowOf(notification(main, item).contentIntent).getSavedIntent();
        assertEquals(AppConstants.CLOUD_D, tap.getStringExtra("target"));
        getInstrumentation().callActivityOnNewIntent(main, tap);
        String page = root + "downloadmgr?appid=imusicapp3571";
        idleUntil(() -> page.equals(loadedUrl(main)));
        // Reporting the page start to AppMain is what puts the native list into the content area,
        // so the test waits for the list only after this call.
        pageStarted(main, page);
        idleUntil(() -> main.layoutManager.contentArea.findViewById(R.id.listview) != null);
        ListView list = (ListView) main.layoutManager.contentArea.findViewById(R.id.listview);

        assertEquals("0%(下载失败)", text(row(list, 0), R.id.download_item_tv));
        assertEquals("歌手-歌名", text(row(list, 0), R.id.download_item_name));
        // press returns the button text from before the tap: the failed row offers continue, and
        // once it is running it offers pause. Pausing leaves status 1, and the next continue runs
        // the item to completion.
        assertEquals("继续", press(list));
        assertEquals("暂停", press(list));
        assertEquals(1, item.getStatus());
        assertEquals("继续", press(list));
        idleUntil(() -> item.getStatus() == 0);
        assertArrayEquals(song, Files.readAllBytes(new File(item.getLocalPath(main)).toPath()));
        assertEquals("100%", text(row(list, 0), R.id.download_item_tv));
        assertEquals("播放", text(row(list, 0), R.id.download_btn_control));

        // the next page in the same window has no download list
        pageStarted(main, root + "index.html?appid=imusicapp3571");
        // Starting another page in the same window must take the list out of the content area.
        idleUntil(() -> main.layoutManager.contentArea.findViewById(R.id.listview) == null);
    }

    @Test
    public void eachDownloadKeepsItsOwnNotification() {
        AppMain main = start();
        DownloadItem first = item("download/song.mp3");
        // The query string gives a distinct URL, and so a distinct item and hash code, while the
        // server still returns the same file.
        DownloadItem second = item("download/song.mp3?copy=2");
        main.uiController.downloader.download(first, false);
        idleUntil(() -> first.getStatus() == 0);
        main.uiController.downloader.download(second, false);
        idleUntil(() -> second.getStatus() == 0);
        // Two notifications remain, because each one's id is its item's hash code.
        assertEquals(2, manager(main).size());
    }

    @Test
    public void editModeDeletesOnlyCheckedItemsWithTheirFilesAndCancelDeletesNothing() {
        AppMain main = start();
        Download_API downloader = main.uiController.downloader;
        DownloadItem first = item("download/song.mp3");
        DownloadItem second = item("download/song.mp3?copy=2");
        downloader.download(first, false);
        downloader.download(second, false);
        idleUntil(() -> first.getStatus() == 0 && second.getStatus() == 0);
        downloader.delete(); // no list shown yet: nothing to edit
        // Only after showView is there a list for delete to switch into edit mode.
        downloader.showView();
        View page = main.layoutManager.contentArea;
        ListView list = (ListView) page.findViewById(R.id.listview);

        // The first delete enters edit mode and shows a checkbox on every row.
        downloader.delete();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.download_layout_checkbox).getVisibility());
        page.findViewById(R.id.cb_select_all).performClick();
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.download_item_cb)).isChecked());
        // Cancel leaves edit mode, hides the confirm button and deletes nothing, even though every
        // row was checked.
        page.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.btn_enter).getVisibility());
        assertEquals(2, DownloadMgrService.getDownloadSongs().size());

        downloader.delete();
        // A fresh view for row 0, used below the way a scrolling list reuses a view.
        View reused = row(list, 0);
        // The list shows the latest download first (the saved order in the closing test is open,
        // then done), so row 1 is the first item.
        row(list, 1).findViewById(R.id.download_layout_checkbox).performClick();
        // scrolling shows row 1 in row 0's view
        list.getAdapter().getView(1, reused, list);
        // Confirming deletes only the checked item and its file. The check must stay with position
        // 1 even after row 0's view was rebound to that position.
        page.findViewById(R.id.btn_enter).performClick();
        assertEquals(Arrays.asList(second), DownloadMgrService.getDownloadSongs());
        assertFalse(new File(first.getLocalPath(main)).exists());
        assertTrue(new File(second.getLocalPath(main)).exists());
        assertEquals(View.GONE, page.findViewById(R.id.cb_select_all).getVisibility());
    }

    @Test
    public void closingAppMainSavesListAndNextStartResumesUnfinishedItem() throws Exception {
        AppMain main = start();
        DownloadItem done = item("download/song.mp3");
        DownloadItem open = item("download/song.mp3?copy=2");
        main.uiController.downloader.download(done, false);
        idleUntil(() -> done.getStatus() == 0);
        main.uiController.downloader.download(open, false);
        // The task is looked up while it still runs, so its completion can be awaited after
        // AppMain is gone.
        SongDownloadTask task = DownloadMgrService.findTask(open);
        // AppMain closes with progress messages still queued: they, and later calls, find the list
        getInstrumentation().callActivityOnDestroy(main);
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The saved list keeps the newest item first.
        assertEquals(Arrays.asList(open, done), DownloadMgrService.getDownloadSongs());

        // the next start, in a new process, with half the song on disk
        File file = new File(open.getLocalPath(main));
        // Writing half the song makes the file look like an interrupted download for the next
        // start.
        Files.write(file.toPath(), Arrays.copyOf(song, song.length / 2));
        newProcess();
        AppMain again = launch(AppMain.class);
        List<DownloadItem> restored = DownloadMgrService.getDownloadSongs();
        assertEquals(Arrays.asList(open, done), restored);
        // The finished item comes back already in status 0, and only the unfinished one is
        // resumed.
        assertEquals(0, restored.get(1).getStatus());
        idleUntil(() -> restored.get(0).getStatus() == 0);
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));

        // the downloaded song plays from its file (only the file is playable here)
        addMediaInfo(toDataSource(done.getLocalPath(again)), new MediaInfo(1000, 0));
        // A song JSON that gives only url, songId and category still plays, from the file already
        // downloaded.
        again.uiController.audioApi.play("[{\"url\":\"" + done.url + "\",\"songId\":\"1\",\"category\":\"c\"}]");
        idleUntil(() -> again.uiController.audioApi.isPlaying());
    }

    /** AppMain started, its download service bound, its home page loaded. */
    private static AppMain start() {
        AppMain main = launch(AppMain.class);
        // A non-null loaded URL means the theme was read and the home page load has begun.
        idleUntil(() -> loadedUrl(main) != null);
        return main;
    }

    private DownloadItem item(String path) {
        // The remaining constructor arguments are left null; the singer and name strings show up
        // as "歌手-歌名" in notifications and rows.
        return new DownloadItem("歌手", "歌名", root + path, "1", "c", null, null, null, null, null, null, null, null);
    }

    private static Notification notification(Context context, DownloadItem item) {
        // The notification id is the item's hashCode(), so this finds the notification for this
        // item only.
        return manager(context).getNotification(item.hashCode());
    }

    private static ShadowNotificationManager manager(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row that reflects the item's
        // current state.
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses the first row's action button; returns the button's text before. */
    private static String press(ListView list) {
        View button = row(list, 0).findViewById(R.id.download_btn_control);
        button.performClick();
        return ((TextView) button).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
