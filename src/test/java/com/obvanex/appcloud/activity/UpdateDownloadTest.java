/*
 * Checks that a theme advertising an update makes AppMain start the download dialog. The dialog
 * fetches the package from the stub server, shows 100% and then starts the package installer on
 * the downloaded file. The test serves its own theme from a temporary folder, so tearDown must
 * point the server back at the stub folder.
 */
package com.obvanex.appcloud.activity;

import static com.obvanex.appcloud.AppRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appcloud.server.AppCloudServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void themeWithNewerVersionDownloadsTheUpdateTo100PercentAndOpensTheInstaller() throws Exception {
        // a theme of our own with an update section, and the update file beside it
        File root = folder.getRoot();
        File update = new File("stubs/server/www/update/imusicapp3571.apk");
        new File(root, "update").mkdirs();
        new File(root, "theme").mkdirs();
        Files.copy(update.toPath(), new File(root, "update/imusicapp3571.apk").toPath());
        // The JSON is written with single quotes and then given the double quotes JSON needs. Its
        // URL goes through the same server, whose root becomes this folder, so it serves the
        // copied package.
        Files.write(new File(root, "theme/imusicapp3571.json").toPath(), ("{'update': {'versionCode': 2, 'fileName': 'imusic.apk',"
                + " 'fileSize': '3K', 'url': 'http://127.0.0.1:18571/appcloud/update/imusicapp3571.apk'}}").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8));
        AppCloudServer.setRoot(root);

        AppMain main = launch(AppMain.class);
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Robolectric only records the started intent, so the dialog activity is built by hand
        // from it.
        DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, started[0]).setup().get();
        assertEquals("安装包大小3K", ((TextView) dialog.findViewById(R.id.tv_filesize)).getText().toString());

        Intent[] installer = new Intent[1];
        // The installer intent is started only once the download is done, at which point the
        // progress text reads 100%.
        idleUntil(() -> (installer[0] = shadowOf(dialog).getNextStartedActivity()) != null);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File downloaded = new File(installer[0].getData().getPath());
        // The downloaded file takes the fileName given in the theme, not the name on the server.
        assertEquals("imusic.apk", downloaded.getName());
        assertArrayEquals(Files.readAllBytes(update.toPath()), Files.readAllBytes(downloaded.toPath()));
    }
}
