/*
 * Builds and drives an on-screen control bar for the shared AudioPlayer, in either a collapsible
 * mini style or a full player style chosen by configuration. The constructor cuts one drawable
 * sheet into named bitmaps and animation frames. parseConfig reads style and visibility options,
 * may persist them, and then calls buildPanel, which inflates the layout into the activity's
 * layout manager, wires the listeners, and syncs song info, progress and the play icon from the
 * player. onPlayStateChanged, which buildPanel also calls, starts or stops a one-second timer
 * whose messages a Handler turns into seek bar and mm:ss text updates. Static flags carry the
 * autoplay, first-run and manual expand/collapse choices across panel instances, while expandPanel
 * and collapsePanel animate the mini view between its compact and expanded forms.
 */
package com.obvanex.appcloud.core.appui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.core.layout.LayoutPosition;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlaylistManager;
import com.obvanex.appcloud.util.AppConstants;
import com.obvanex.appcloud.util.BitmapUtil;
import com.obvanex.appcloud.util.ConfigUtil;
import com.obvanex.appcloud.util.JsonUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioPanel {

    /**
     * The style field stores one of these ordinals as an int (0, 1 or 2), and every branch
     * compares against ordinal(). parseConfig adds one when isMusicBox is set, so a configured
     * style 1 with isMusicBox true becomes 2, the player style.
     */
    enum PanelStyle {
        STYLE_NONE, DEFAULT_MINI, DEFAULT_PLAYER;
    }

    /**
     * 歌曲tag
     */
    final class SongTag {
        String category;
        String songId;

        /**
         * setSongInfo stores an instance as the info panel's view tag, and the info panel click
         * handler reads it back to open that song.
         */
        public SongTag(String songId, String category) {
            super();
            this.songId = songId;
            this.category = category;
        }
    }

    /**
     * This and the other static flags are shared by every AudioPanel instance. parseConfig sets
     * it, addPlaylistSongs checks it, and buildPanel uses it to start the first-run song.
     */
    private static boolean autoPlay = false;
    /**
     * Holds the last manual choice: true after the expand click and false after the close click.
     * It is only consulted while userExpanded is true.
     */
    private static boolean expandRequested = true;
    /**
     * Lets buildPanel select the playlist manager's current index on the player only once across
     * all instances while the class stays loaded.
     */
    private static boolean firstRun = true;

    /**
     * Passed to player.setRepeat at the end of every buildPanel.
     */
    private static boolean globalPlay = true;
    /**
     * Once parseConfig has saved a global visibility, later builds take visibility from
     * savedVisible unless a visibleLevel is configured.
     */
    private static volatile boolean globalOverride = false;
    private ImageButton playerPlayButton;  // 生成5个按钮，供不同的播放器在不同情况下使用。
    private ImageButton miniPlayButton;
    private TextView singerText;
    private ImageButton prevButton;
    private ImageButton playlistButton;
    private ImageButton modeButton;
    private TextView periodText;
    /**
     * These two icon resources are assigned only when the player style is built, and the mini
     * style never reads them.
     */
    private int playIconRes;
    private int pauseIconRes;
    /**
     * A non-null timer means a progress tick is scheduled, and onPlayStateChanged checks this so a
     * second timer is never started alongside it.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private ViewGroup rootView;
    private RelativeLayout infoPanel;
    private Button visibilityButton;
    private SeekBar progressBar;
    private TextView nameText;
    private ImageView coverImage;
    private TextView timeText;
    /**
     * Every buildPanel replaces this handler through createProgressHandler, so ticks from an
     * earlier timer post to whichever handler the task sees when it runs.
     */
    private Handler progressHandler;
    private ImageButton nextButton;
    private ImageButton closeButton;
    private LinearLayout panelLayout;
    private AnimationDrawable loadingAnimation;
    private View.OnClickListener playClickListener;  // 缩略图播放按钮
    private View.OnClickListener panelClickListener; // 展开按钮
    private boolean initialized = false;
    /**
     * updatePlayIcon and updateClickListeners branch on this flag. The player style always sets it
     * to true, and buildPanel clears it when the panel ends up hidden.
     */
    private boolean expanded = false; // buttomPanel伸缩状态
    /**
     * Target position of a drag, in the same units as player.getPosition. The progress handler
     * formats those units as milliseconds.
     */
    private int seekProgress = 0;

    /**
     * Set to true by any manual expand or close click. After that, builds restore expandRequested
     * instead of the configured default, unless an expandLevel is given.
     */
    private static boolean userExpanded = false;

    /**
     * bitmap资源map
     */
    public Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private AppcloudActivity activity;
    private AudioPlayer player;
    /**
     * A looping frame animation drawn behind visibilityButton. updatePlayIcon appends its frames
     * from scaleDrawables the first time it is needed.
     */
    private AnimationDrawable frameAnimation = new AnimationDrawable();

    /**
     * Holds sheet frames 02 through 15 in order, 14 drawables in all.
     */
    private List<Drawable> scaleDrawables = new ArrayList<Drawable>();

    /**
     * SeekBar进度改变事件
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListner = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are recorded, so the timer's own setProgress calls never overwrite
            // the drag target.
            if (fromUser) {
                seekProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 不拖动就松开时停在原处
            seekProgress = seekBar.getProgress();
            // The player is paused and seekPaused reported only when a song is loaded. With
            // seekPaused, updatePlayIcon shows the loading animation while the finger is down.
            if (player.getState() != AudioPlayer.noState && player.getCurrentSong() != null) {
                player.pauseForSeek();
                player.sendState(0, AudioPlayer.seekPaused);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // With no player state, the drag target is discarded and the bar simply keeps its
            // dragged position.
            if (player.getState() != AudioPlayer.noState) {
                player.seekTo(seekProgress);
            }
        }
    };



    /**
     * The player is the shared instance obtained with the application context, so every panel
     * controls the same playback.
     */
    public AudioPanel(AppcloudActivity activity) {
        super();
        this.activity = activity;
        this.player = AudioPlayer.getInstance(activity.getApplicationContext());
        // One sheet image holds every panel graphic. Each piece below is cut from it at fixed
        // offsets.
        Bitmap bit = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.scale);
        Map<String, Bitmap> images = new HashMap<String, Bitmap>();
        /** 底色为透明的miniPanled背景 */
        float y = bit.getHeight() / 430f;

        // y is the sheet height divided by 430, so all offsets are scaled from a space 430 units
        // tall. Example: for a sheet 860 px tall, y is 2, so audio_bg is full width by 106 px, and
        // audio_play starts at row 174 and measures 52 by 64 px.
        Bitmap audio_bg = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), (int) (53 * y));
        Bitmap audio_play = Bitmap.createBitmap(bit, 0, (int) (87 * y), (int) (26 * y), (int) (32 * y));
        Bitmap audio_next = Bitmap.createBitmap(bit, 0, (int) (123 * y), (int) (26 * y), (int) (26 * y));
        Bitmap audio_close = Bitmap.createBitmap(bit, 0, (int) (153 * y), (int) (26 * y), (int) (24 * y));
        Bitmap audioplayer_bg = Bitmap.createBitmap(bit, 0, (int) (181 * y), (int) (2 * y), (int) (36 * y));
        Bitmap default_img = Bitmap.createBitmap(bit, 0, (int) (221 * y), (int) (64 * y), (int) (64 * y));
        Bitmap audio_showplay = Bitmap.createBitmap(bit, 0, (int) (289 * y), (int) (66 * y), (int) (83 * y));
        Bitmap audio_pause = Bitmap.createBitmap(bit, 0, (int) (395 * y), (int) (28 * y), (int) (34 * y));
        // 加载动画图片
        Bitmap music_scale01 = Bitmap.createBitmap(bit, 0, (int) (376 * y), (int) (24 * y), (int) (17 * y));
        // All animation frames share row 376 and a 24 by 17 unit size, and only the x offset
        // changes between them. The createBitmap call throws if a scaled rectangle runs past the
        // sheet's edge.
        Bitmap music_scale02 = Bitmap.createBitmap(bit, (int) (34 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale03 = Bitmap
                .createBitmap(bit, (int) (102 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale04 = Bitmap
                .createBitmap(bit, (int) (136 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale05 = Bitmap
                .createBitmap(bit, (int) (170 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale06 = Bitmap
                .createBitmap(bit, (int) (204 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale07 = Bitmap
                .createBitmap(bit, (int) (238 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale08 = Bitmap
                .createBitmap(bit, (int) (272 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale09 = Bitmap
                .createBitmap(bit, (int) (306 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale10 = Bitmap
                .createBitmap(bit, (int) (340 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale11 = Bitmap
                .createBitmap(bit, (int) (374 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale12 = Bitmap
                .createBitmap(bit, (int) (408 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale13 = Bitmap
                .createBitmap(bit, (int) (442 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale14 = Bitmap
                .createBitmap(bit, (int) (476 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale15 = Bitmap
                .createBitmap(bit, (int) (510 * y), (int) (376 * y), (int) (24 * y), (int) (17 * y));
        Bitmap music_scale16 = Bitmap.createBitmap(bit, (int) (544 * y), (int) (376 * y), (int) (24 * y),
                (int) (17 * y));
        // These keys must match the names later passed to bitmaps.get, because a key that does not
        // match yields null from the map.
        images.put("audio_bg", audio_bg);
        images.put("audio_play", audio_play);
        images.put("audio_next", audio_next);
        images.put("audio_close", audio_close);
        images.put("audioplayer_bg", audioplayer_bg);
        images.put("default_img", default_img);
        images.put("audio_showplay", audio_showplay);
        images.put("audio_pause", audio_pause);
        images.put("music_scale01", music_scale01);
        images.put("music_scale02", music_scale02);
        images.put("music_scale03", music_scale03);
        images.put("music_scale04", music_scale04);
        images.put("music_scale05", music_scale05);
        images.put("music_scale06", music_scale06);
        images.put("music_scale07", music_scale07);
        images.put("music_scale08", music_scale08);
        images.put("music_scale09", music_scale09);
        images.put("music_scale10", music_scale10);
        images.put("music_scale11", music_scale11);
        images.put("music_scale12", music_scale12);
        images.put("music_scale13", music_scale13);
        images.put("music_scale14", music_scale14);
        images.put("music_scale15", music_scale15);
        images.put("music_scale16", music_scale16);
        // Replaces the empty map created at field initialization, so the constructor's images are
        // the only contents.
        bitmaps = images;
        scaleDrawables.clear();
        // Only frames 02 through 15 become drawables. updatePlayIcon adds each one to
        // frameAnimation at 80 ms, giving a cycle of 14 × 80 = 1120 ms.
        BitmapDrawable drawable2 = new BitmapDrawable(bitmaps.get("music_scale02"));
        BitmapDrawable drawable3 = new BitmapDrawable(bitmaps.get("music_scale03"));
        BitmapDrawable drawable4 = new BitmapDrawable(bitmaps.get("music_scale04"));
        BitmapDrawable drawable5 = new BitmapDrawable(bitmaps.get("music_scale05"));
        BitmapDrawable drawable6 = new BitmapDrawable(bitmaps.get("music_scale06"));
        BitmapDrawable drawable7 = new BitmapDrawable(bitmaps.get("music_scale07"));
        BitmapDrawable drawable8 = new BitmapDrawable(bitmaps.get("music_scale08"));
        BitmapDrawable drawable9 = new BitmapDrawable(bitmaps.get("music_scale09"));
        BitmapDrawable drawable10 = new BitmapDrawable(bitmaps.get("music_scale10"));
        BitmapDrawable drawable11 = new BitmapDrawable(bitmaps.get("music_scale11"));
        BitmapDrawable drawable12 = new BitmapDrawable(bitmaps.get("music_scale12"));
        BitmapDrawable drawable13 = new BitmapDrawable(bitmaps.get("music_scale13"));
        BitmapDrawable drawable14 = new BitmapDrawable(bitmaps.get("music_scale14"));
        BitmapDrawable drawable15 = new BitmapDrawable(bitmaps.get("music_scale15"));
        scaleDrawables.add(drawable2);
        scaleDrawables.add(drawable3);
        scaleDrawables.add(drawable4);
        scaleDrawables.add(drawable5);
        scaleDrawables.add(drawable6);
        scaleDrawables.add(drawable7);
        scaleDrawables.add(drawable8);
        scaleDrawables.add(drawable9);
        scaleDrawables.add(drawable10);
        scaleDrawables.add(drawable11);
        scaleDrawables.add(drawable12);
        scaleDrawables.add(drawable13);
        scaleDrawables.add(drawable14);
        scaleDrawables.add(drawable15);
    }

    /**
     * Configured "expand" value. It is used when the user has made no manual choice or an
     * expandLevel is set.
     */
    private boolean expandDefault = false;
    /**
     * Holds a PanelStyle ordinal and defaults to the mini style.
     */
    private int style = PanelStyle.DEFAULT_MINI.ordinal();
    private boolean visible = false;

    /**
     * 是否需要重新加载{@link #parseConfig(JSONObject jsonpar)}
     */
    public volatile boolean needsRedisplay = false;
    /**
     * When true, parseConfig moves the style up by one, and expandPanel and collapsePanel leave
     * the expanded state and animations alone.
     */
    public boolean musicBox = false;

    /**
     * Both flags are read fresh on each parseConfig call, so a key that is left out resets them to
     * false.
     */
    private boolean visibleAffectsGlobal = false;
    private boolean expandAffectsGlobal = false;
    /**
     * Shared visibility saved by the global branch of parseConfig. refreshVisibility compares
     * against it and buildPanel restores from it.
     */
    private static volatile boolean savedVisible = false;
    /**
     * -1 means the level key was absent. A visibleLevel of 0 or more stops refreshVisibility from
     * rebuilding and stops the global visibility restore. An expandLevel of 0 or more overrides
     * the manual expand choice and, together with expandDefault, forces the panel visible.
     */
    private int visibleLevel = -1;
    private int expandLevel = -1;

    /**
     * Becomes true once buildPanel runs past the STYLE_NONE return, and nothing here resets it.
     */
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * True only after a layout has been inflated and its root is VISIBLE. GONE and INVISIBLE both
     * count as not showing.
     */
    public final boolean isShowing() {
        return (rootView != null) && (rootView.getVisibility() == View.VISIBLE);
    }

    /**
     * 启用多媒体播放.
     *
     * @param enable
     */
    public static void setMultimediaEnabled(boolean enable) {
        PlaylistManager.getInstance().setAppendMode(enable);
    }

    /**
     * 设置当前的播放列表，songs = JSONArray（）.
     *
     * @param songs
     */
    public final void setPlaylist(JSONArray songs, boolean add) {
        PlaylistManager.getInstance().setAppendMode(add);
        addPlaylistSongs(songs, add);
    }

    /**
     * 播放列表中第index首
     *
     * @param index
     */
    public final void playIndex(int index) {
        player.playIndex(index);
    }


    /**
     * 添加歌曲到播放列表，添加并播放第1首。
     *
     * @param songs
     * @param add
     */
    public final DownloadItem addPlaylistSongs(JSONArray songs, boolean add) {
        JSONObject firstSong = null;
        DownloadItem item = null;
        if (songs == null) {
            return null;
        }
        for (int i = 0; i < songs.length(); i++) {
            JSONObject jsonobj = JsonUtil.getObject(songs, i);
            if (jsonobj != null) {
                // firstSong is the first non-null object even when it lacks a url, so the song to
                // play is chosen before the url check.
                if (firstSong == null) {
                    firstSong = jsonobj;
                }
                String url = JsonUtil.getString(jsonobj, "url", null);
                // Entries without a url are not added to the playlist.
                if (url == null)
                    continue;
                item = PlaylistManager.getInstance().addSong(JsonUtil.getString(jsonobj, "singer", null),
                        JsonUtil.getString(jsonobj, "name", null), url,
                        JsonUtil.getString(jsonobj, "songId", null),
                        JsonUtil.getString(jsonobj, "category", null),
                        JsonUtil.getString(jsonobj, "target", null),
                        JsonUtil.getString(jsonobj, "lyricUrl", null),
                        JsonUtil.getString(jsonobj, "imageUrl", null),
                        JsonUtil.getString(jsonobj, "url_prefix", null),
                        JsonUtil.getString(jsonobj, "param", null),
                        JsonUtil.getString(jsonobj, "nodehome", null),
                        JsonUtil.getString(jsonobj, "nodesonglrc", null),
                        JsonUtil.getString(jsonobj, "nodereview", null), add);
            }
        }
        // 发送播放
        if (autoPlay || firstSong != null) {
            // The first object's songId and category are played whenever one was found, so any
            // array holding at least one object starts playback regardless of autoPlay.
            player.playById(JsonUtil.getString(firstSong, "songId", null),
                    JsonUtil.getString(firstSong, "category", null));
        }
        return item;
    }

    /**
     * 从播放列表删除第index首(页面以列表中的位置指定歌曲).
     *
     * @param index
     */
    public final void removeSong(int index) {
        // Indexes are zero-based, and out-of-range values are ignored without error.
        List<DownloadItem> songs = PlaylistManager.getSongList();
        if (index >= 0 && index < songs.size()) {
            songs.remove(index);
        }
    }

    /**
     * 添加歌曲到播放列表末尾(同addPlaylistSongs: 没有地址的不加，已在列表中的不重复).
     *
     * @param item
     */
    public final void addSong(DownloadItem item) {
        List<DownloadItem> songs = PlaylistManager.getSongList();
        // Items without a url are skipped. The duplicate check uses List.contains, so it depends
        // on how DownloadItem defines equality.
        if (item.url != null && !songs.contains(item)) {
            songs.add(item);
        }
    }

    /**
     * 清空播放列表.
     */
    public final void clearPlaylist() {
        // Empties the shared song list; the player is not stopped here.
        PlaylistManager.getSongList().clear();
    }

    /**
     * 下载播放列表歌曲.
     *
     * @param songs
     */
    public final void downloadSongs(JSONArray songs) {
        // Parses songs the same way as addPlaylistSongs but always appends (add is true), hands
        // each item to the downloader, and never starts playback.
        JSONObject jsonobj;
        if (songs == null) {
            return;
        }
        for (int i = 0; i < songs.length(); i++) {
            jsonobj = JsonUtil.getObject(songs, i);
            if (jsonobj != null) {
                String url = JsonUtil.getString(jsonobj, "url", null);
                if (url == null)
                    continue;

                DownloadItem item = PlaylistManager.getInstance().addSong(JsonUtil.getString(jsonobj, "singer", null),
                        JsonUtil.getString(jsonobj, "name", null), url,
                        JsonUtil.getString(jsonobj, "songId", null),
                        JsonUtil.getString(jsonobj, "category", null),
                        JsonUtil.getString(jsonobj, "target", null),
                        JsonUtil.getString(jsonobj, "lyricUrl", null),
                        JsonUtil.getString(jsonobj, "imageUrl", null),
                        JsonUtil.getString(jsonobj, "url_prefix", null),
                        JsonUtil.getString(jsonobj, "param", null),
                        JsonUtil.getString(jsonobj, "nodehome", null),
                        JsonUtil.getString(jsonobj, "nodesonglrc", null),
                        JsonUtil.getString(jsonobj, "nodereview", null), true);
                // The downloader is reached through the activity's uiController, so that
                // controller must be set up before this is called.
                this.activity.uiController.downloader.download(item, true);
            }
        }
    }

    /**
     * 继续播放.
     */
    public final void play() {
        // Behaves the same as resumePlayback; both call player.resume.
        player.resume();
    }

    /**
     * 暂停并记下状态(来电等之后恢复).
     */
    public final void pauseAndSaveState() {
        // Lets the player remember that it was playing so it can resume later.
        player.pauseAndSaveState();
    }

    /**
     * 暂停.
     */
    public final void pause() {
        player.pause();
    }

    public final void stop() {
        player.stop();
    }

    /**
     * 恢复播放
     */
    public final void resumePlayback() {
        player.resume();
    }

    public final void playNext() {
        player.playNext();
    }

    /**
     * Must run after buildPanel has assigned the view fields. nextButton and progressBar are
     * required, while the other buttons exist only in some layouts and are skipped when null.
     */
    private void bindControls() {
        //下一首按钮
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the player's static error counter before a manual skip.
                AudioPlayer.errorCount = 0;
                player.playNext();
            }
        });

        //迷你播放器播放按钮
        playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decision table: an active player pauses and shows the play icon; noState, or
                // stopped with no preparation in progress, starts the current song; stopped while
                // preparing, or seekPaused, is ignored; any other state, such as paused, resumes
                // and shows the pause icon.
                if (player.isActive()) {
                    player.pause();
                    if (miniPlayButton != null) {
                        miniPlayButton
                                .setImageDrawable(new BitmapDrawable(
                                        bitmaps.get("audio_play")));
                    }
                } else if (player.getState() == AudioPlayer.noState
                        || (player.getState() == AudioPlayer.stopped && !player.preparing)) {
                    player.playCurrent();
                } else if (player.getState() == AudioPlayer.stopped
                        || player.getState() == AudioPlayer.seekPaused) {
                } else {
                    player.resume();
                    if (miniPlayButton != null) {
                        miniPlayButton
                                .setImageDrawable(new BitmapDrawable(
                                        bitmaps.get("audio_pause")));
                    }
                }
            }
        };
        panelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports state code 3 to the player, expands, and records the expansion as a
                // manual choice, so later builds keep the panel expanded.
                player.sendState(3, 0);
                expandPanel();
                userExpanded=true;
                expandRequested=true;
            }
        };
        // The seek listener is reattached to each newly found progress bar.
        progressBar.setOnSeekBarChangeListener(seekBarChangeListner);
        // Must come after both listeners above are created, because it hands them to buttons
        // according to the current expanded state.
        updateClickListeners();

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports state code 4, collapses, and records the collapse as a manual choice
                    // for later builds.
                    player.sendState(4, 0);
                    collapsePanel();
                    userExpanded = true;
                    expandRequested = false;
                }
            });
        }
        if (infoPanel != null) {
            infoPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag comes from setSongInfo. Before any song info has been set there is
                    // no tag, and the click does nothing.
                    SongTag tag = (SongTag) v.getTag();
                    if (tag == null)
                        return;
                    AudioPanel.this.activity.navigator.openSong(tag.songId, tag.category);
                }
            });
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.errorCount = 0;
                    player.playPrevious();
                }
            });
        }
        if (playlistButton != null) {
            playlistButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The playlist toggle is handled entirely by the activity's player page.
                    AudioPanel.this.activity.uiController.playerPage.showOrHidePlaylist();
                }
            });
        }
        if (modeButton != null) {
            modeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ImageButton) v).setImageLevel((AudioPlayer.playMode.ordinal() + 1) % 3);
                    AudioPlayer.nextPlayMode();
                    String text= "";
                    // The toast text is chosen from the mode after it has advanced.
                    switch (AudioPlayer.playMode.getValue()) {
                    	case 0:  text = ""; break;
                        case 1:  text = ""; break;
                        case 2:  text = ""; break;
                        default: break;
                    }
                    Toast.makeText(activity,text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Only position 0 marks the playlist button as selected, and every other position clears the
     * selection.
     */
    public final void setPlaylistSelected(int position) {
        if (playlistButton != null) {
            if(position==0){
                playlistButton.setSelected(true);
            }else {
                playlistButton.setSelected(false);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread running buildPanel. Timer ticks
     * post here, so the seek bar and text views are updated on that thread rather than on the
     * timer thread.
     */
    private void createProgressHandler() {
        progressHandler = new Handler() {
            // The UTC time zone makes elapsed milliseconds format as plain minutes and seconds.
            // For example, 83500 becomes "01:23".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 1 carries the position in arg1 and the duration in arg2, as filled in
                    // by the timer task in onPlayStateChanged.
                    case 1:
                        int progress = msg.arg1;
                        progressBar.setProgress(progress);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String time = simpleDateFormat.format(new Date(
                                progress));
                        timeText.setText(time);

                        int duration = msg.arg2;
                        simpleDateFormat
                                .setTimeZone(TimeZone.getTimeZone("UTC"));
                        time = simpleDateFormat.format(new Date(duration));
                        // Only the player layout has a duration label, so the mini style shows
                        // elapsed time alone.
                        if (periodText != null) {
                            periodText.setText(time);
                        }
                        break;
                }
            }
        };

    }

    /**
     * Rebuilds only when this panel's visible value differs from the shared savedVisible and no
     * visibleLevel is configured. Setting needsRedisplay afterwards makes the next parseConfig
     * skip its global save branch.
     */
    public final void refreshVisibility() {
        Log.i(TAG,"reDisplay: mvisible:" + visible + " mGlobal:" + visibleAffectsGlobal
                + " VisibleLevel:" + visibleLevel + " mExpandLevel:" + expandLevel+" expand:"+expandDefault);
        if (visible != savedVisible) {
            if (visibleLevel < 0) {
                buildPanel();
                needsRedisplay = true;
            }
        }
    }


    /**
     * 默认设置value都是false,
     * if(musicBox)style++，+1
     *
     * @param jsonpar
     */
    public final void parseConfig(JSONObject jsonpar) {
        // When a key is absent, style, musicBox, autoPlay, globalPlay, visible and expand keep
        // their current values, while the two global flags and the two levels fall back to false
        // and -1.
        style = JsonUtil.getInt(jsonpar, "style", style);
        musicBox = JsonUtil.getBoolean(jsonpar, "isMusicBox", musicBox);
        if (musicBox) {
             style++;
        }
        autoPlay = JsonUtil.getBoolean(jsonpar, "autoPlay", autoPlay);
        globalPlay =JsonUtil.getBoolean(jsonpar, "isGolbalPlay", globalPlay);
        visibleAffectsGlobal = JsonUtil.getBoolean(jsonpar, "visibleAffectGlobal", false);
        expandAffectsGlobal = JsonUtil.getBoolean(jsonpar, "expandAffectGlobal", false);
        visible = JsonUtil.getBoolean(jsonpar, "visible", visible);
        visibleLevel = JsonUtil.getInt(jsonpar, "visibleLevel", -1);
        expandDefault = JsonUtil.getBoolean(jsonpar, "expand", expandDefault);
        expandLevel = JsonUtil.getInt(jsonpar, "expandLevel", -1);
        Log.i(TAG,"parse: mvisible:" + visible + " mGlobal:" + visibleAffectsGlobal+ " VisibleLevel:" + visibleLevel
                        + " mExpandLevel:" + expandLevel+" expand:"+expandDefault);
        // Runs only when visibleAffectGlobal is set and no redisplay is pending. It marks the
        // global override, copies visible into the shared savedVisible, reports state code 6, and
        // removes the level and global keys from jsonpar before ConfigUtil.saveConfig, so the
        // caller's object loses those keys and the stored config lacks them.
        if ( visibleAffectsGlobal &&  !this.needsRedisplay ) {
            globalOverride = true;
            savedVisible = visible;
            player.sendState(6, 0);
            this.needsRedisplay = false;
            jsonpar.remove("expandLevel");
            jsonpar.remove("visibleLevel");
            jsonpar.remove("visibleAffectGlobal");
            jsonpar.remove("expandAffectGlobal");
            ConfigUtil config = this.activity.appInfo.config;
            int key = AppConstants.AUDIO_CONFIG;
            ConfigUtil.saveConfig(jsonpar);
        }
        // Runs on every call, whether or not the global branch was taken.
        buildPanel();
    }

    private void buildPanel() {
        // Stays at -1 except on the first run, so the autoPlay block at the end plays a song only
        // during the first build.
        int index = -1;
        // 无播放面板
        if (style == PanelStyle.STYLE_NONE.ordinal()) {
            // STYLE_NONE returns before anything is set, leaving existing views, listeners and
            // initialized untouched.
            return;
        }
        //默认迷你播放器
        if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
            // The mini layout is re-inflated only while collapsed. An expanded mini panel keeps
            // its views, but the syncing steps after the style branches still run.
            if (!this.expanded) {
                // Removing the previous root first keeps a single mini view registered at
                // AUDIO_MINI.
                if (rootView != null) {
                    this.activity.layoutManager.removeView(LayoutPosition.AUDIO_MINI, rootView);
                }
                rootView = (RelativeLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.audio_style_1, null);
                this.activity.layoutManager.addView(LayoutPosition.AUDIO_MINI, -1, rootView);

                visibilityButton = (Button) rootView.findViewById(R.id.visibility_panel);
                panelLayout = (LinearLayout) rootView.findViewById(R.id.panel_layout);
                closeButton = (ImageButton) rootView.findViewById(R.id.btn_close);
                infoPanel = (RelativeLayout) rootView.findViewById(R.id.info_panel);
                nameText = (TextView) rootView.findViewById(R.id.btn_name);
                coverImage = (ImageView) rootView.findViewById(R.id.image);
                progressBar = (SeekBar) rootView.findViewById(R.id.progress_bar);
                progressBar.setPadding(BitmapUtil.dp(0), 0, BitmapUtil.dp(0), 0);
                timeText = (TextView) rootView.findViewById(R.id.play_time);
                nextButton = (ImageButton) rootView.findViewById(R.id.btn_next);
                
                // 默认保留上次 展开折叠状态
                if (userExpanded) {
                    // A manual choice survives rebuilds. Without one, a freshly inflated mini
                    // panel starts collapsed.
                    expanded = expandRequested;
                    Log.i("king", "mExpandedbyManul==" + expandRequested);
                } else {
                    expanded = false;
                }

                miniPlayButton = (ImageButton) rootView.findViewById(R.id.btn_play);
                miniPlayButton.setImageDrawable(loadingAnimation);
                loadingAnimation = (AnimationDrawable) miniPlayButton.getDrawable();
                singerText = (TextView) rootView.findViewById(R.id.singer);

                // 从bitmaps取出所需图片
                infoPanel.setBackgroundDrawable(new BitmapDrawable(bitmaps
                        .get("audio_bg")));
                // 240 of 255 leaves the info background slightly translucent.
                infoPanel.getBackground().setAlpha(240);
                nextButton.setImageDrawable(new BitmapDrawable(bitmaps.get("audio_next")));
                closeButton.setImageDrawable(new BitmapDrawable(bitmaps.get("audio_close")));
                coverImage.setBackgroundDrawable(new BitmapDrawable(bitmaps.get("default_img")));
                panelLayout.setBackgroundDrawable(new BitmapDrawable(bitmaps.get("audio_showplay")));
                visibilityButton.setBackgroundDrawable(new BitmapDrawable(bitmaps.get("music_scale02")));
                miniPlayButton.setImageDrawable(new BitmapDrawable(bitmaps.get("audio_play")));
                bindControls();
                createProgressHandler();
                // Exactly one of panelLayout and infoPanel is left visible, depending on whether
                // infoPanel is currently shown on screen.
                if (infoPanel.isShown()) {
                    panelLayout.setVisibility(View.INVISIBLE);
                } else {
                    panelLayout.setVisibility(View.VISIBLE);
                }
                // If the player is already playing when the layout is rebuilt, the pause icon
                // appears at once.
                if (player.isActive()) {
                    miniPlayButton.setImageDrawable(new BitmapDrawable(bitmaps
                            .get("audio_pause")));
                }
                miniPlayButton.setOnClickListener(playClickListener);
            }
        //默认播放器
        } else if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
            // The player layout is always re-inflated, whatever the expanded state.
            if (rootView != null) {
                this.activity.layoutManager.removeView(LayoutPosition.AUDIO_PLAYER, rootView);
            }
            rootView = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.audio_style_player_1, null);
            this.activity.layoutManager.addView(LayoutPosition.AUDIO_PLAYER, -1, rootView);

            playerPlayButton = (ImageButton) rootView.findViewById(R.id.imgbtn_play);
            progressBar = (SeekBar) rootView.findViewById(R.id.progress_bar);
            progressBar.setPadding(BitmapUtil.dp(10), 0, BitmapUtil.dp(10), 0);
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            periodText = (TextView) rootView.findViewById(R.id.tv_period);
            nextButton = (ImageButton) rootView.findViewById(R.id.imgbtn_next);
            prevButton = (ImageButton) rootView.findViewById(R.id.imgbtn_previous);
            playlistButton = (ImageButton) rootView.findViewById(R.id.imgbtn_playlist);
            modeButton = (ImageButton) rootView.findViewById(R.id.imgbtn_mode);
            
            // The player style counts as always expanded, so updatePlayIcon's expanded branches
            // set its play and pause icons.
            expanded = true;
            playIconRes = R.drawable.selector_player_icon_play;
            pauseIconRes = R.drawable.selector_player_icon_pause;
            // Building this style also asks the player page to show itself.
            activity.uiController.playerPage.showPlayerPage();
            bindControls();
            createProgressHandler();
        }
        initialized = true;

        // The static firstRun flag makes the index selection happen only once for all panels.
        if (firstRun) {
            firstRun = false;
            index = PlaylistManager.getInstance().getCurrentIndex();
            player.selectSong(index);
        }
        // Starts or stops the progress timer and sets the icon to match whatever state the player
        // is already in.
        onPlayStateChanged(player.getState());
        String singerString = PlaylistManager.getSinger(player.currentSong);
        String nameString = PlaylistManager.getName(player.currentSong);
        String idString = PlaylistManager.getSongId(player.currentSong);
        String cateString = PlaylistManager.getCategory(player.currentSong);
        String picUrl = PlaylistManager.getImageUrl(player.currentSong);
        // setSongInfo resets the max to 0 and the times to 00:00. The lines that follow must come
        // after it, because they overwrite those values with the player's real duration and
        // position.
        setSongInfo(singerString, nameString, idString, cateString, picUrl);

        setMaxProgress(player.getDuration());  // 设置最大进度
        progressBar.setProgress(player.getPosition());  // 设置当前进度
        // Uses the same UTC mm:ss formatting as the progress handler.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = simpleDateFormat.format(new Date(player.getPosition()));
        timeText.setText(time);

        time = simpleDateFormat.format(new Date(player
                .getDuration()));
        if (periodText != null) {
            periodText.setText(time);
        }

        if (autoPlay) {
            if (index >= 0) {
                player.playSong(index);
            }
        }
        // Priority order: musicBox skips this step; otherwise a manual choice wins unless
        // expandLevel is set; otherwise the configured expand value decides. Example: after the
        // user has closed the panel, a config with expand true and no expandLevel still collapses
        // it.
        if (!musicBox) {
            if (userExpanded && expandLevel < 0) {
                if (expandRequested) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
            } else {
                if (expandDefault) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
            }
        }
        // The shared saved visibility replaces the config value unless a visibleLevel is given.
        if (globalOverride) {
            if(visibleLevel<0){
               visible = savedVisible;
            }
        }

        // An explicit expandLevel together with expand true forces the panel visible even when
        // visible was false.
        if (expandLevel >= 0) {
            if(expandDefault){
                visible = true;
            }
        }
        // The panel is always hidden while the single-picture view is active, and this check
        // overrides both rules above.
        if (activity.uiController.photoView.isViewSinglePicFlag()) {
            visible = false;
        }
        rootView.setVisibility(visible?View.VISIBLE:View.GONE);
        player.setRepeat(globalPlay) ;
        // A hidden panel counts as collapsed, so the next mini build inflates a fresh layout
        // instead of keeping the old one.
        if (!visible) {
            expanded = false;
        }
    }

    /**
     * 播放状态改变.
     *
     * @param newState
     */
    public final void onPlayStateChanged(int newState) {
        // noState and stopped stop the timer and zero the display, paused stops the timer but
        // keeps the bar where it is, and any other state such as seekPaused leaves the timer as it
        // is.
        if (newState == AudioPlayer.noState) {
            stopProgressTimer();
            resetProgress();
        } else if (newState == AudioPlayer.playing) {
            // Only one timer runs. Its task reads the position and duration on the timer thread
            // every 1000 ms, starting at once, and posts them as a what 1 message.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTask = new TimerTask() {

                    @Override
                    public void run() {
                        Message msg = progressHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = player.getPosition();
                        msg.arg2 = player.getDuration();
                        progressHandler.sendMessage(msg);
                    }
                };
                progressTimer.schedule(progressTask, 0, 1000);
            }
        } else if (newState == AudioPlayer.stopped) {
            stopProgressTimer();
            resetProgress();
        } else if (newState == AudioPlayer.paused) {
            stopProgressTimer();
        }

        // Runs for every state, so the icon follows even states that leave the timer alone.
        updatePlayIcon();
    }

    /**
     * 停止播放定时器
     */
    private void stopProgressTimer() {
        // Both references are cleared because a cancelled Timer cannot be rescheduled, and the
        // next playing state then creates a new one.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public final void onActivityStop(AppcloudActivity activity) {
        // Only AppMain saves the current index and stops playback. Any activity clears the timer
        // and pending progress messages, so no stale updates arrive after it stops.
        if (activity instanceof AppMain) {
            PlaylistManager.getInstance().setCurrentIndex(player.getCurrentIndex());
            player.stop();
        }
        stopProgressTimer();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resetProgress() {
        // Assumes a layout has been built, since progressBar and timeText are set only by
        // buildPanel.
        progressBar.setProgress(0);
        timeText.setText("00:00");
    }

    /**
     * 根据当前播放状态设置播放按钮图标.
     */
    private void updatePlayIcon() {
        // A stopped player that is preparing, or a seek in progress, shows a freshly loaded
        // loading animation in the play button.
        if ((player.getState() == AudioPlayer.stopped && player.preparing)
                || player.getState() == AudioPlayer.seekPaused) {

            loadingAnimation = (AnimationDrawable) activity.getResources()
                    .getDrawable(R.drawable.boot_loading);
            startLoadingAnimation();
        } else if (player.getState() == AudioPlayer.paused || player.getState() == AudioPlayer.stopped) {
            // Paused or stopped: only an expanded panel is changed here. The mini style shows the
            // play icon and halts the frame animation, and the player style switches to its play
            // icon.
            if (expanded) {
                if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
                    miniPlayButton.setImageDrawable(new BitmapDrawable(bitmaps
                            .get("audio_play")));
                    visibilityButton.setBackgroundDrawable(frameAnimation);
                    frameAnimation.stop();
                }
                if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
                    playerPlayButton.setImageResource(playIconRes);
                }
            }
        } else if (player.getState() == AudioPlayer.noState) {
            if (expanded) {
                if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
                    playerPlayButton.setImageResource(playIconRes);
                }
            }
        } else if (player.getState() == AudioPlayer.playing) {
            // Playing: an expanded panel shows the pause icon, while a collapsed mini panel shows
            // the loading animation and the looping frames instead.
            if (expanded) {
                if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
                    miniPlayButton.setImageDrawable(new BitmapDrawable(bitmaps
                            .get("audio_pause")));
                }
                if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
                    playerPlayButton.setImageResource(pauseIconRes);
                }
            } else {
                // 帧只加一次
                for (int i = frameAnimation.getNumberOfFrames(); i < scaleDrawables.size(); i++) {
                    frameAnimation.addFrame(scaleDrawables.get(i), 80);
                }
                frameAnimation.setOneShot(false);
                loadingAnimation = (AnimationDrawable) activity.getResources()
                        .getDrawable(R.drawable.boot_loading);
                startLoadingAnimation();
            }
        }
    }

    private void updateClickListeners() {
        // In the mini style, the play button handles playback while expanded, and a click anywhere
        // on panelLayout expands the panel while collapsed. The player style's play button gets
        // playClickListener in both cases.
        if (expanded) {
            // 展开
            if (!musicBox && panelLayout != null) {
                panelLayout.setPadding(0, 0, BitmapUtil.dp(0), 0);
            }
            if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
                 miniPlayButton.setOnClickListener(playClickListener);
            }
            if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
            	 playerPlayButton.setOnClickListener(playClickListener);
            }
        } else {
            // 收起
            boolean translucent = musicBox;
            if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
                panelLayout.setOnClickListener(panelClickListener);
            }
            if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
            	// 收起
            	playerPlayButton.setOnClickListener(this.playClickListener);
            }
        }

    }

    /**
     * 收起播放栏
     */
    public final void collapsePanel() {
        // Does nothing beyond the two visibility calls when there are no mini views, when the
        // panel is already collapsed, or when musicBox is set.
        if (panelLayout != null) {
            panelLayout.setVisibility(View.VISIBLE);
            infoPanel.setVisibility(View.INVISIBLE);
            if (expanded) {
                if (!musicBox) {
                    // 展开->收起
                    expanded = false;

                    // Slides infoPanel from its place to one parent width to the left over 550 ms.
                    // fillAfter keeps it at the end position until the end listener clears the
                    // animation.
                    TranslateAnimation backgroundAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.000f,
                            Animation.RELATIVE_TO_PARENT, -1.000f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    backgroundAnimation.setFillAfter(true);
                    backgroundAnimation.setDuration(550);
                    backgroundAnimation
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // infoPanel is hidden just below, and it is shown only for the
                                    // duration of the slide, after which panelLayout takes its
                                    // place.
                                    infoPanel.setVisibility(View.VISIBLE);
                                    panelLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    infoPanel.setVisibility(View.INVISIBLE);
                                    panelLayout.setVisibility(View.VISIBLE);
                                    infoPanel.clearAnimation();
                                }
                            });
                    infoPanel.setAnimation(backgroundAnimation);

                    // nextButton slides left by one parent width over 500 ms and is hidden
                    // immediately, without an end listener.
                    TranslateAnimation nextAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.000f,
                            Animation.RELATIVE_TO_PARENT, -1.000f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    nextAnimation.setDuration(500);
                    nextButton.setAnimation(nextAnimation);

                    infoPanel.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    // Must follow clearing expanded, so that panelLayout gets the expand listener
                    // and the playing icon becomes the frame animation.
                    updateClickListeners();
                    updatePlayIcon();
                }
            }
        }
    }

    /**
     * 展开播放栏
     */
    public final void expandPanel() {
        // Acts only on a mini panel that is currently collapsed and not a music box. Otherwise it
        // only hides panelLayout.
        if (panelLayout != null) {
            panelLayout.setVisibility(View.INVISIBLE);
            if (!expanded) {
                // 由收起->展开
                if (!musicBox) {
                    panelLayout.setVisibility(View.INVISIBLE);
                    expanded = true;

                    // Moves panelLayout right by 30% of its own width over 200 ms. It is hidden
                    // during the move and made invisible at the end, so the expanded view takes
                    // its place.
                    TranslateAnimation buttonAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.000f,
                            Animation.RELATIVE_TO_SELF, 0.300f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                    buttonAnimation.setDuration(200);
                    buttonAnimation
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    panelLayout.setVisibility(View.GONE);
                                    // The cast requires panelLayout to sit in a RelativeLayout,
                                    // and resetting leftMargin to 0 removes any offset before it
                                    // is hidden.
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelLayout
                                            .getLayoutParams();
                                    layoutParams.leftMargin = 0;
                                    panelLayout.setLayoutParams(layoutParams);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    panelLayout.clearAnimation();
                                    panelLayout.setVisibility(View.INVISIBLE);
                                }
                            });
                    panelLayout.setAnimation(buttonAnimation);

                    // The variable is reused for a second, independent 200 ms slide, which hides
                    // miniPlayButton during the motion and shows it again at the end.
                    buttonAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0.000f,
                            Animation.RELATIVE_TO_SELF, 0.300f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                    buttonAnimation.setDuration(200);
                    buttonAnimation
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    miniPlayButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    miniPlayButton.clearAnimation();
                                    miniPlayButton.setVisibility(View.VISIBLE);
                                }
                            });
                    miniPlayButton.setAnimation(buttonAnimation);

                    // infoPanel slides in from one parent width to the left over 500 ms, and
                    // nextButton slides in from one width of its own to the left over 400 ms.
                    TranslateAnimation backgroundAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, -1.000f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    backgroundAnimation.setDuration(500);
                    infoPanel.setAnimation(backgroundAnimation);

                    TranslateAnimation nextAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, -1.000f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    nextAnimation.setDuration(400);
                    nextButton.setAnimation(nextAnimation);

                    infoPanel.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    // Must follow setting expanded, so the play button gets playClickListener and
                    // updatePlayIcon uses the expanded icon rules.
                    updateClickListeners();
                    updatePlayIcon();
                }
            }
        }
    }

    /**
     * The start calls are posted to each view's queue, so they run after the new drawable has been
     * set on the view. Any style other than the mini and player styles is left unchanged.
     */
    private void startLoadingAnimation() {
        if (style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
            playerPlayButton.setImageDrawable(loadingAnimation);
            playerPlayButton.post(new Runnable() {

                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
        }
        if (style == PanelStyle.DEFAULT_MINI.ordinal()) {
            miniPlayButton.setImageDrawable(loadingAnimation);
            miniPlayButton.post(new Runnable() {

                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
            // The frame animation is stopped first when it is already running, so that start takes
            // effect again.
            visibilityButton.setBackgroundDrawable(frameAnimation);
            visibilityButton.post(new Runnable() {

                @Override
                public void run() {
                    if (frameAnimation.isRunning()) {
                        frameAnimation.stop();
                    }
                    frameAnimation.start();
                }
            });
        }

    }

    /**
     * Optional views are updated only when the current layout has them. The progress bar, the time
     * labels and the player page are then reset, so a caller must set the real duration
     * afterwards. timeText must already exist.
     */
    public final void setSongInfo(String singer, String name, String songId,
            String category, String picUrl) {
        if (nameText != null) {
            nameText.setText(name);
        }
        if (singerText != null) {
            singerText.setText(singer);
        }

        if (infoPanel != null) {
            infoPanel.setTag(new SongTag(songId, category));
        }

        if (coverImage != null) {
            BitmapUtil.loadImage(coverImage, picUrl);
        }
        setMaxProgress(0);
        timeText.setText("00:00");
        if (periodText != null) {
            periodText.setText("00:00");
        }
        this.activity.uiController.playerPage.updateDisplay();
    }

    public final void setMaxProgress(int max) {
        // Setting a new max also moves the progress back to 0.
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(0);
        }
    }

    public final boolean isPlaying() {
        return player.getState() == AudioPlayer.playing;
    }

    public final int getProgress() {
        // Both noState and stopped report 0 instead of asking the player for its position.
        if ((player.getState() == AudioPlayer.noState)
                || (player.getState() == AudioPlayer.stopped)) {
            return 0;
        } else {
            return player.getPosition();
        }
    }

    /**
     * 获取当前播放的歌曲
     *
     * @return
     */
    public final DownloadItem getCurrentSong() {
        return player.getCurrentSong();
    }

    public final int getPlaylistIndex() {
        // The index comes from the player, not from PlaylistManager's saved current index.
        return player.getCurrentIndex();
    }

    public final int getPlayState() {
        return player.getState();
    }

    /**
     * Log tag used by refreshVisibility and parseConfig.
     */
    private static final String TAG = "AudioPanel";
}
