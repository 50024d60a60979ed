/*
 * Tests the ebook reader end to end against the local server. A page whose node has an ebook
 * section starts EbookReaderActivity, which downloads the book on a loader thread and caches it
 * under an MD5 name. The tests compare the drawn pages line by line with the book file. Helpers
 * open the reader from the intent AppMain started, drag across the page widget, and check drawn
 * text against the book from a byte offset. Each test resets the singletons with newProcess before
 * starting the server.
 */
package com.obvanex.appcloud.activity;

import static com.obvanex.appcloud.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.task.EbookDownloader;
import com.obvanex.appcloud.util.AppConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EbookReaderTest {

    /**
     * Expected URLs in the tests are built from this root, so it must match the address the server
     * answers on.
     */
    private static final String ROOT = "http://127.0.0.1:18571/appcloud/";
    /**
     * A relative path, so the tests must run from the project directory; the cached download is
     * compared byte for byte with this file.
     */
    private static final File BOOK = new File("stubs/server/www/ebook/tangshi.txt");

    @Before
    public void setUp() {
        // Resetting first keeps state from an earlier test out of this one.
        newProcess();
        server();
    }

    /** The reader that the page with an ebook node section starts, once its loader thread has posted. */
    private static ActivityController<EbookReaderActivity> open(String bookUrl) throws Exception {
        AppMain main = launch(AppMain.class);
        // The ebook section of this page's node makes AppMain start the reader.
        pageStarted(main, ROOT + "ebook.html?appid=imusicapp3571");
        Intent[] started = new Intent[1];
        // The array cell lets the lambda keep the intent, and the looper runs until AppMain has
        // started an activity.
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // A given bookUrl replaces the node's one, for example to point at a missing file.
        if (bookUrl != null) {
            started[0].putExtra("bookUrl", bookUrl);
        }
        ActivityController<EbookReaderActivity> reader = Robolectric.buildActivity(EbookReaderActivity.class, started[0]).setup();
        // The download runs on the private loadThread. Joining it for up to 10 s and then idling
        // the looper lets its posted result reach the page before any check.
        Field loader = EbookReaderActivity.class.getDeclaredField("loadThread");
        loader.setAccessible(true);
        ((Thread) loader.get(reader.get())).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** A finger drag over the page between fractions of its width; the canvas records the page drawn on lifting it. */
    private static void drag(EbookReaderActivity reader, float from, float to) {
        long t = System.currentTimeMillis();
        // x positions are fractions of the reader's screenWidth at a fixed y of 200, with down,
        // move and up 25 ms apart.
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * reader.screenWidth, 200, 0));
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, to * reader.screenWidth, 200, 0));
        // History is cleared just before the lift, so the canvas then holds only what the lift
        // draws.
        shadowOf(reader.canvas).resetCanvasHistory();
        reader.pageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to * reader.screenWidth, 200, 0));
    }

    /** The lines drawn into the page bitmap are the book's lines from byte offset begin. */
    private static void assertPageAt(EbookReaderActivity reader, int begin) throws Exception {
        List<String> drawn = new ArrayList<String>();
        // Each drawn text event is one line of the page.
        for (int i = 0; i < shadowOf(reader.canvas).getTextHistoryCount(); i++) {
            drawn.add(shadowOf(reader.canvas).getDrawnTextEvent(i).text);
        }
        byte[] book = Files.readAllBytes(BOOK.toPath());
        // begin is a byte offset, so decoding starts at that byte, which must fall on a UTF-8
        // character boundary for the lines to match.
        String text = new String(book, begin, book.length - begin, StandardCharsets.UTF_8);
        // More than five lines keeps a page that drew almost nothing from passing the prefix
        // check.
        assertTrue(drawn.size() > 5);
        // The drawn lines must equal, in order, the first lines of the text split on newlines.
        assertEquals(Arrays.asList(text.split("\n")).subList(0, drawn.size()), drawn);
    }

    @Test
    public void nodeOpensReaderThatDownloadsTheBookAndDrawsItsFirstPage() throws Exception {
        EbookReaderActivity reader = open(null).get();
        assertNull(reader.loadingDialog);
        // The cache name is the MD5 of the full book URL plus ".txt", inside EbookDownloader's
        // cache dir.
        File cached = new File(EbookDownloader.getCacheDir(), AppConstants.hashName(ROOT + "ebook/tangshi.txt") + ".txt");
        assertArrayEquals(Files.readAllBytes(BOOK.toPath()), Files.readAllBytes(cached.toPath()));
        assertPageAt(reader, 0);
    }

    @Test
    public void dragTurnsPagesForwardAndBackAndTheReopenedBookKeepsThePosition() throws Exception {
        ActivityController<EbookReaderActivity> controller = open(null);
        EbookReaderActivity reader = controller.get();
        // Dragging from 0.9 to 0.3 of the width turns forward, and getBufBegin then holds the
        // second page's byte offset.
        drag(reader, 0.9f, 0.3f);
        int second = reader.bookBuffer.getBufBegin();
        assertTrue(second > 0);
        assertPageAt(reader, second);
        drag(reader, 0.1f, 0.2f); // not far enough: the page stays
        assertEquals(second, reader.bookBuffer.getBufBegin());
        // A long left-to-right drag turns back to the first page at offset 0.
        drag(reader, 0.1f, 0.8f);
        assertPageAt(reader, 0);

        // The reader is turned forward and destroyed, and a fresh reader of the same book must
        // start at the second page.
        drag(reader, 0.9f, 0.3f);
        controller.pause().stop().destroy();
        assertEquals(second, open(null).get().bookBuffer.getBufBegin());
    }

    @Test
    public void pastTheLastPageTheEndPageShowsTitleTimeAndButtons() throws Exception {
        EbookReaderActivity reader = open(null).get();
        // At most 20 turns are made, so a longer book fails the checks below instead of looping
        // on.
        for (int i = 0; i < 20 && !reader.bookBuffer.isLastPage(); i++) {
            drag(reader, 0.9f, 0.2f);
        }
        View endPage = reader.findViewById(R.id.read_next);
        assertEquals(View.GONE, endPage.getVisibility());

        // One more forward drag on the last page swaps the page widget for the end page.
        drag(reader, 0.9f, 0.2f);
        assertEquals(View.VISIBLE, endPage.getVisibility());
        assertEquals(View.GONE, reader.pageWidget.getVisibility());
        assertEquals("唐诗选读", ((TextView) reader.findViewById(R.id.book_name)).getText().toString());
        // The clock shows two-digit hours and minutes.
        assertTrue(((TextView) reader.findViewById(R.id.current_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.read_skip).getVisibility());
        reader.findViewById(R.id.read_download).performClick();
        Intent page = shadowOf(reader).getNextStartedActivity();
        // The download button opens an AppCloud page with its link passed under
        // INTENT_TYPE_APPCLOUD_PATH.
        assertEquals(ROOT + "index.html?appid=imusicapp3571", page.getStringExtra(AppConstants.INTENT_TYPE_APPCLOUD_PATH));
        reader.findViewById(R.id.read_back).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void failedDownloadToastsItsMessageAndClosesTheLoadingDialog() throws Exception {
        // none.txt is absent on the server, so the download fails with a 404 status.
        EbookReaderActivity reader = open(ROOT + "ebook/none.txt").get();
        assertEquals("电子书下载失败(404)", ShadowToast.getTextOfLatestToast());
        assertNull(reader.loadingDialog);
        // The reader stays open after a failed download.
        assertFalse(reader.isFinishing());
    }
}
