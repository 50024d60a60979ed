/*
 * Covers the picture features: the gallery browser and its thumbnail strip, the slideshow,
 * single-picture pages with saving, the thumbnail grid, and the image loader with its memory, disk
 * and network levels. Styles are given to Gallery_API, which puts the browser as the last child of
 * the content area; images come from the stub server's pics folder. Each test starts a new process
 * and launches a plain AppcloudActivity. Because loads finish asynchronously, the tests poll
 * bitmaps through the helpers at the bottom until the expected sizes appear.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.api.Gallery_API;
import com.obvanex.appcloud.core.appui.clazz.GridImageView;
import com.obvanex.appcloud.core.appui.clazz.PictureGallery;
import com.obvanex.appcloud.loader.ImageLoadTask;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapCacheManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appcloud.server.AppCloudServer;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    private static final String ROOT = "http://127.0.0.1:18571/appcloud/";
    private static final String PICS = ROOT + "pics/";
    /**
     * Two pictures, each with a URL and a title; the tests use it both raw and Base64-encoded.
     */
    private static final String TWO = "{\"items\":[{\"url\":\"" + PICS + "p1.png\",\"title\":\"one\"},{\"url\":\"" + PICS
            + "p2.png\",\"title\":\"two\"}]}";
    private AppcloudActivity a;

    @Before
    public void setUp() {
        newProcess();
        server();
        a = launch(AppcloudActivity.class);
    }

    @After
    public void tearDown() {
        AppCloudServer.setRoot(new File("stubs/server/www"));
    }

    @Test
    public void browserShowsPicturesWithReflectedStripAndHandsInfoToPage() {
        // The style is given Base64-encoded here; the slideshow test passes the same JSON raw, so
        // both forms are accepted.
        a.uiController.photoView.setStyle(Base64.encodeToString(TWO.getBytes(), Base64.NO_WRAP));
        // The browser's first child is the large gallery and its second is the thumbnail strip.
        PictureGallery gallery = (PictureGallery) browser().getChildAt(0);
        Gallery strip = (Gallery) browser().getChildAt(1);
        // The selected picture is shown at its full width of 8 once loaded, while the strip
        // thumbnail ends up 9 high.
        idleUntil(() -> width(bitmap(gallery.getSelectedView())) == 8);
        idleUntil(() -> bitmap(strip.getChildAt(0)) != null && bitmap(strip.getChildAt(0)).getHeight() == 9);
        // Loading from the network also wrote p1 to the disk cache.
        assertTrue(BitmapCacheManager.getInstance(a).isFileCached(PICS + "p1.png"));
        // the thumbnails stand side by side
        assertTrue(strip.getChildAt(0).getRight() <= strip.getChildAt(1).getLeft());

        // getPictures returns the gallery info at once and also calls the named page function with
        // it through a javascript: URL.
        String info = a.uiController.photoView.getPictures("{\"onSuccess\":\"fn\"}");
        idleUntil(() -> ("javascript:fn(" + info + ")").equals(loadedUrl(a)));
        assertTrue(info.contains("\"index\":0") && info.contains("p2.png"));
    }

    @Test
    public void slideshowTurnsLoadedPicturesUntilPaused() {
        Gallery_API api = a.uiController.photoView;
        api.setStyle(TWO);
        PictureGallery gallery = (PictureGallery) browser().getChildAt(0);
        idleUntil(() -> bitmap(gallery.getSelectedView()) != null);
        assertEquals("one", api.getViewPicTitle());
        api.preview();
        assertTrue(api.isPlaying());
        // After three seconds of slideshow the second picture is current and the strip is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("two", api.getViewPicTitle());
        assertEquals(View.GONE, browser().getChildAt(1).getVisibility());
        api.pausePreview();
        assertFalse(api.isPlaying());
        idleUntil(() -> bitmap(gallery.getSelectedView()) != null);
        // Once paused, six more seconds do not move off the second picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("two", api.getViewPicTitle());
    }

    @Test
    public void callsBeforeAStyleAndAnUnreadableStyleShowNoPictures() {
        Gallery_API api = a.uiController.photoView;
        // Before any style, getPictures returns null, and preview or pause do nothing.
        assertNull(api.getPictures("{\"onSuccess\":\"fn\"}"));
        api.preview();
        api.pausePreview();
        assertFalse(api.isPlaying());
        api.setStyle("not json");
        // An unreadable style leaves an empty items list.
        assertTrue(api.getPictures("{}").endsWith("\"items\":[]}"));
    }

    @Test
    public void photoPageWithCidShowsThatPictureAloneAndSavesItOnceLoaded() {
        pageStarted(a, ROOT + "photo?cid=2");
        // The photo page adds a second child to the content area, the browser, which here has only
        // the gallery and no strip.
        idleUntil(() -> a.layoutManager.contentArea.getChildCount() == 2);
        Gallery_API api = a.uiController.photoView;
        assertEquals(1, browser().getChildCount());
        assertEquals("绿", api.mGalleryManager.getCurrentPicture().optString("title"));
        idleUntil(() -> BitmapCacheManager.getInstance(a).contains(PICS + "p2.png"));
        // Saving a loaded picture inserts it into the external images store.
        api.save();
        assertEquals("已保存至相册.", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());

        // The two later saves show distinct toasts, one for a picture not yet loaded and one for a
        // save that fails.
        api.viewSinglePic(2);
        api.save();
        assertEquals("图片加载完毕才能保存.", ShadowToast.getTextOfLatestToast());
        api.viewSinglePic(3);
        api.save();
        assertEquals("保存失败.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridShowsThumbnailsBadgeAndFailureAndTapsCallPageOrOpenDetail() {
        String page = ROOT + "pics.html?appid=x";
        a.layoutManager.loadUrl(page);
        pageStarted(a, page);
        // The grid page fills the browser with three cells.
        idleUntil(() -> browser() instanceof GridImageView && ((GridImageView) browser()).getChildCount() == 3);
        GridImageView grid = (GridImageView) browser();
        int size = grid.getChildAt(0).getWidth();
        // Two cells get thumbnails as wide as the cell, and the third falls back to the
        // load_failed drawable.
        idleUntil(() -> width(bitmap(grid.getChildAt(0))) == size && width(bitmap(grid.getChildAt(1))) == size
                && shadowOf(((ImageView) grid.getChildAt(2).findViewById(R.id.imageview)).getDrawable())
                        .getCreatedFromResId() == R.drawable.load_failed);
        // Thumbnails are cached under a key built from the thumbnail URL and the requested size.
        assertTrue(BitmapCacheManager.getInstance(a).contains(BitmapCacheManager.getThumbKey(PICS + "p1s.png", size, size)));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imageview_badge).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imageview_badge).getVisibility());

        // Tapping cell 1 opens a new detail page whose URL is the page URL plus the grid suffix,
        // carrying index 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(page + AppConstants.GRID_URL_SUFFIX, detail.getStringExtra(AppConstants.EXTRA_URL));
        assertEquals(1, detail.getIntExtra(AppConstants.EXTRA_INDEX, -1));
        assertTrue(detail.getBooleanExtra(AppConstants.EXTRA_NEW_PAGE, false));
        // Tapping cell 0 instead calls showPic(0) in the page.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idleUntil(() -> "javascript:showPic(0)".equals(loadedUrl(a)));
    }

    @Test
    public void picturesComeFromMemoryThenDiskThenNetworkAndFailWithNull() {
        Bitmap own = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        BitmapCacheManager.getInstance(a).put(PICS + "own.png", own);
        // A bitmap already in memory is returned as the same object.
        assertSame(own, load(PICS + "own.png", true, false));
        assertEquals(8, load(PICS + "p1.png", true, true).getWidth());
        // With cache false the network result is not written to disk, which the two isFileCached
        // checks show.
        load(PICS + "p2.png", true, false);
        assertTrue(BitmapCacheManager.getInstance(a).isFileCached(PICS + "p1.png"));
        assertFalse(BitmapCacheManager.getInstance(a).isFileCached(PICS + "p2.png"));

        // a new process without the server: only what is on disk loads, sampled down when not original
        newProcess();
        AppCloudServer.setRoot(new File("target/empty"));
        // In a new process with an empty server, p1 comes from disk; asking for a non-original
        // image gives width 4 instead of the original 8.
        assertEquals(4, load(PICS + "p1.png", false, true).getWidth());
        // p2 was never written to disk, so without the network the loader hands back null.
        assertNull(load(PICS + "p2.png", true, false));
    }

    @Test
    public void browserShowsPercentWhileLoadingAndNetErrorAfterTimeout() throws Exception {
        // The socket accepts connections but never answers, so the picture load never completes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            a.uiController.photoView.setStyle("{\"items\":[{\"url\":\"http://127.0.0.1:" + silent.getLocalPort() + "/p.png\"}]}");
            PictureGallery gallery = (PictureGallery) browser().getChildAt(0);
            idleUntil(() -> gallery.getSelectedView() != null);
            TextView text = gallery.getSelectedView().findViewById(R.id.textview_percent);
            assertEquals("0%", text.getText().toString());
            assertFalse(gallery.isNetErrorShowing());
            // After five seconds without data the gallery shows its network error in place of the
            // percentage.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(gallery.isNetErrorShowing());
            assertEquals("net error", text.getText().toString());
        }
    }

    private Bitmap load(String url, boolean original, boolean cache) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback may run on another thread, and the lambda needs an effectively final
        // holder, so the bitmap and tag are kept in an AtomicReference.
        new ImageLoadTask(a, url, original, 2, 2, cache, (bitmap, tag) -> result.set(new Object[] { bitmap, tag }))
                .load(url);
        idleUntil(() -> result.get() != null);
        // The tag passed to the callback is the URL being loaded.
        assertEquals(url, result.get()[1]);
        return (Bitmap) result.get()[0];
    }

    private ViewGroup browser() {
        ViewGroup content = a.layoutManager.contentArea;
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private static Bitmap bitmap(View item) {
        // Accepts either an ImageView or a cell holding one under imageview; null or a non-bitmap
        // drawable gives null.
        ImageView image = item == null ? null : item instanceof ImageView ? (ImageView) item
                : (ImageView) item.findViewById(R.id.imageview);
        return image != null && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static int width(Bitmap b) {
        // A missing bitmap counts as width -1, so a size check fails and the polling goes on
        // instead of throwing.
        return b == null ? -1 : b.getWidth();
    }
}
