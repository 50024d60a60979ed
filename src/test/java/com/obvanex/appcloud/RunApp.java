/*
 * Runs AppMain under Robolectric against the local server. It waits until the WebView has loaded
 * the configured home URL and fires the page start. It then waits until the node processor's load
 * task is cleared, prints every visible text and writes a PNG of the window to target/app.png.
 */
package com.obvanex.appcloud;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.loadedUrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.util.AppConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts AppMain as Android would, waits for the home page, prints what the screen shows and writes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        System.out.println("AppCloud server stand-in at " + AppRunner.server());
        AppMain main = AppRunner.launch(AppMain.class);
        String home = AppConfig.getInstance(main).getHomeUrl();
        // The home URL is loaded by posted work, so the main looper runs until the WebView reports
        // it.
        idleUntil(() -> home.equals(loadedUrl(main)));
        // The shadow WebView does not notify its client, so onPageStarted is called here by hand.
        AppRunner.pageStarted(main, home);
        idleUntil(() -> main.nodeProcesser.loadTask == null);
        System.out.println("WebView page: " + loadedUrl(main));
        printTexts(main.getWindow().getDecorView());
        View decor = main.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the decor size comes from the
        // layout pass done in setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app.png");
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped, whether GONE or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
