/*
 * Native full-player page in the content area, built lazily by showPlayerPage. It shows the
 * current song line, a LyricView that follows playback and a toggleable playlist. Entry points may
 * be called from any thread; each one switches to the UI thread. setPlayItem and setStatus can
 * arrive before the page exists: the item is kept and replayed when the page is built. Lyric
 * following is a self-reposting 200 ms runnable on a main-looper handler that setStatus restarts
 * and onDestroy removes.
 */
package com.obvanex.appcloud.core.appui.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.LyricView;
import com.obvanex.appcloud.core.layout.LayoutPosition;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页(完整播放器的页面): 在内容区域显示当前歌曲、随播放移动的歌词(LyricView)和播放列表
 */
public class PlayerPageAPI extends BaseApi {

    // 播放时歌词跟随进度的间隔(毫秒)
    private static final int LYRIC_INTERVAL = 200;
    /**
     * Shared player instance obtained with the application context.
     */
    private final AudioPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout pageView;
    private TextView songText;
    private LyricView lyricView;
    private ListView playlistView;
    private DownloadItem playItem;

    /**
     * Reposts itself every LYRIC_INTERVAL until removed; it reads lyricView without a check, so it
     * is started only once lyricView exists.
     */
    private final Runnable lyricUpdater = new Runnable() {
        @Override
        public void run() {
            lyricView.updateForTime(player.getPosition());
            lyricView.invalidate();
            handler.postDelayed(this, LYRIC_INTERVAL);
        }
    };

    public PlayerPageAPI(AppcloudActivity ctx) {
        super(ctx);
        player = AudioPlayer.getInstance(ctx.getApplicationContext());
    }

    @Override
    public String getInterfaceName() {
        return "playerPage";
    }

    /***
     * 加载歌曲的歌词
     *
     * @param item
     */
    public void setPlayItem(DownloadItem item) {
        // Kept even when the page is not shown yet, so showPlayerPage can apply it later.
        playItem = item;
        if (lyricView != null) {
            lyricView.setLyric(item);
        }
    }

    /***
     * 播放时歌词跟随进度，否则停住
     *
     * @param status
     */
    public void setStatus(final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing before any restart keeps exactly one updater chain; any status other
                // than playing just freezes the lyrics.
                handler.removeCallbacks(lyricUpdater);
                if (lyricView != null && status == AudioPlayer.playing) {
                    // Runs once immediately so the lyric position updates at once, and that run
                    // schedules the following ones.
                    lyricUpdater.run();
                }
            }
        });
    }

    /***
     * 显示或隐藏播放列表(显示时代替歌词)
     */
    public void showOrHidePlaylist() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageView == null) {
                    return;
                }
                // Toggles on the current visibility, so each call flips between playlist and
                // lyrics.
                boolean show = playlistView.getVisibility() != View.VISIBLE;
                if (show) {
                    // Rebuilt from the current song list on each show, so changes made while
                    // hidden appear.
                    List<String> names = new ArrayList<String>();
                    for (DownloadItem item : PlaylistManager.getSongList()) {
                        names.add(item.getTitle() + " - " + item.getSinger());
                    }
                    playlistView.setAdapter(new ArrayAdapter<String>(mActivity,
                            android.R.layout.simple_list_item_1, names));
                }
                playlistView.setVisibility(show ? View.VISIBLE : View.GONE);
                lyricView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    /***
     * 显示播放页(已显示时不重复)
     */
    public void showPlayerPage() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the page once; later calls do nothing until the views are gone.
                if (pageView != null) {
                    return;
                }
                pageView = new LinearLayout(mActivity);
                pageView.setOrientation(LinearLayout.VERTICAL);
                pageView.setBackgroundColor(mActivity.getResources().getColor(R.color.playlist_bg));
                songText = new TextView(mActivity);
                songText.setGravity(Gravity.CENTER);
                songText.setTextColor(Color.WHITE);
                pageView.addView(songText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lyricView = new LyricView(mActivity);
                pageView.addView(lyricView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                playlistView = new ListView(mActivity);
                playlistView.setVisibility(View.GONE);
                pageView.addView(playlistView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                // Added to the content area at position -1 like the other content views.
                mLayout.addView(LayoutPosition.CONTENT, -1, pageView);
                // Already on the UI thread here, so these three calls run immediately and fill the
                // new views with the stored song, lyric and play state.
                updateDisplay();
                setPlayItem(playItem);
                setStatus(player.getState());
            }
        });
    }

    /***
     * 显示当前播放的歌曲
     */
    public void updateDisplay() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Blank when nothing is loaded; before the page exists the lookup still runs but
                // nothing is shown.
                DownloadItem song = player.getCurrentSong();
                if (songText != null) {
                    songText.setText(song == null ? "" : song.getTitle() + " - " + song.getSinger());
                }
            }
        });
    }

    @Override
    public void onDestroy(AppcloudActivity activity) {
        // Stops the lyric chain so the handler no longer runs it after the page closes.
        handler.removeCallbacks(lyricUpdater);
    }
}
