/*
 * Bridges page calls to an AudioPanel built in the constructor, posting most panel changes through
 * runOnUiThread so that calls arriving on other threads reach the views on the UI thread. The
 * constructor also listens to the phone call state and registers an activity event listener that
 * stops playback when the event comes from AppMain. A ringing or answered call pauses playback and
 * saves the player state, and the end of a call resumes playback when that saved state was playing
 * or seek-paused. onDestroy stops the panel, stops the call-state listener and drops the panel.
 * After that, the null-checked getters return defaults: false, -1, null or AudioPlayer.noState.
 */
package com.obvanex.appcloud.core.appui.api;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.util.JsonUtil;
import com.obvanex.appcloud.core.appui.AudioPanel;
import com.obvanex.appcloud.core.appui.clazz.JsInterface;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.core.control.event.ActivityEventListener;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlaylistManager;

import java.util.Collections;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Audio_API extends BaseApi {

    public static String INTERFACE_NAME = "audio";
    public static String TAG = "Audio_API";
    /**
     * Created in the constructor and set to null in onDestroy; methods that check for null become
     * no-ops after destruction.
     */
    AudioPanel audioPanel = null;
    TelephonyManager telephonyManager;
    /**
     * Registered for call-state changes in the constructor and removed with LISTEN_NONE in
     * onDestroy.
     */
    PhoneStateHandler phoneStateHandler = new PhoneStateHandler();

    public Audio_API(AppcloudActivity ctx) {
        super(ctx);

        audioPanel = new AudioPanel(ctx);

        // 处理和打电话之间播放的交互
        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes arrive in PhoneStateHandler, which decides whether to pause or
        // resume.
        telephonyManager.listen(phoneStateHandler,
                PhoneStateListener.LISTEN_CALL_STATE);

        // 主界面触发该事件时停止播放
        ctx.uiController.activityEvents
                .register(new ActivityEventListener() {

                    @Override
                    public final void onEvent(AppcloudActivity activity) {

                        // Events from any other activity are ignored, so only the main screen
                        // stops playback this way.
                        if (activity instanceof AppMain) {
                            Audio_API.this.stop();
                        }
                    }
                });
    }

    public JsInterface getInheritInterface(WebView webView) {
        return null;
    }

    public JsInterface getNewInterface(WebView webView) {
        return null;
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    /***
     * 设置整个歌曲播放时长
     *
     * @param duration
     */
    public void setDuration(final int duration) {

        // Ignored until the panel reports it is initialized, so durations sent earlier are lost
        // rather than queued.
        if (audioPanel.isInitialized()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.setMaxProgress(duration);
                }
            });
        }
    }

    /***
     * 伸展播放面板
     */
    public void expand() {
        if (audioPanel.isInitialized()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.expandPanel();
                }
            });
        }
    }

    /***
     * 收缩播放面板
     */
    public void pucker() {
        if (audioPanel.isInitialized()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.collapsePanel();
                }
            });
        }
    }

    /***
     * 设置播放状态
     *
     * @param state
     */
    public void setStatus(final int state) {

        // The state value is passed to the panel as is; this method does not check its range.
        if (audioPanel.isInitialized()) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.onPlayStateChanged(state);
                }
            });
        }
    }

    /***
     * 设置歌曲基本信息
     *
     * @param img
     * @param name
     * @param singer
     * @param album
     * @param time
     */
    public void setSongInfo(final String img, final String name, final String singer, final String album, final String time) {
        if (audioPanel.isInitialized()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.setSongInfo(img, name, singer, album, time);
                }
            });
        }
    }

    /***
     * 配置播放样式
     *
     * @param config
     */
    public void setStyle(final JSONObject config) {
        // A null config, such as a string that did not parse, is skipped; unlike the setters
        // above, this one does not wait for isInitialized.
        if (config != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.parseConfig(config);
                }
            });
        }
    }

    public void setStyle(String string) {
        // If parseObject yields null for the string, the null check in the object overload drops
        // the call.
        setStyle(JsonUtil.parseObject(string));
    }

    /***
     * 删除播放列表
     *
     * @param selectArrayString
     */
    public void removePlaylist(final String selectArrayString) {

        // The array is parsed on the calling thread; when it is null, nothing is posted.
        final JSONArray array = JsonUtil.parseArray(selectArrayString);
        if (array != null) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 位置是调用时列表中的位置: 从后往前删
                    TreeSet<Integer> positions = new TreeSet<Integer>(Collections.reverseOrder());
                    for (int i = 0; i < array.length(); i++) {
                        // optInt returns 0 for an entry that is not a number, so such an entry
                        // removes position 0.
                        positions.add(array.optInt(i));
                    }
                    for (int position : positions) {
                        audioPanel.removeSong(position);
                    }
                }
            });
        }
    }

    /***
     * 添加到播放列表
     *
     * @param arrayString
     */
    public void addPlaylist(String arrayString) {
        final JSONArray array = JsonUtil.parseArray(arrayString);
        if (array != null && audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < array.length(); i++) {
                        // Entries are converted and appended in array order; optJSONObject gives
                        // null for an entry that is not an object.
                        audioPanel.addSong(JsonUtil.toSong(array.optJSONObject(i)));
                    }
                }
            });
        }
    }

    /***
     * 切换播放模式
     *
     * @param position
     */
    public void playPos(final int position) {
        if (audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.playIndex(position);
                }
            });
        }
    }

    /***
     * 播放指定歌曲
     *
     * @param arrayString
     */
    public void play(String arrayString) {
        final JSONArray array = JsonUtil.parseArray(arrayString);
        if (array != null && audioPanel != null) {

            // Unlike the other panel calls, this one runs on the calling thread and passes true to
            // addPlaylistSongs.
            audioPanel.addPlaylistSongs(array, true);
        }
    }

    /***
     * 下载歌曲
     *
     * @param arrayString
     */
    public void download(String arrayString) {
        final JSONArray array = JsonUtil.parseArray(arrayString);
        if (array != null && audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.downloadSongs(array);
                }
            });
        }
    }

    /***
     * 设置播放列表（非强制）
     *
     * @param array
     */
    public void setPlaylistAuto(JSONArray array) {
        // Passes force=false to the shared applyPlaylist; the panel decides what non-forced means.
        applyPlaylist(array, false);
    }

    /***
     * 设置播放列表（强制）
     *
     * @param array
     */
    public void setPlaylist(JSONArray array) {
        applyPlaylist(array, true);
    }

    /**
     * Shared by the JSONArray and String overloads; the String path parses first, so a string that
     * does not parse does nothing.
     */
    private void applyPlaylist(final JSONArray array,
                               final boolean force) {
        if (array != null && audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.setPlaylist(array, force);
                }
            });
        }
    }

    /***
     * 设置播放列表（非强制）
     *
     * @param arrayString
     */
    public void setPlaylistAuto(String arrayString) {
        applyPlaylist(arrayString, false);
    }

    /***
     * 设置播放列表（强制）
     *
     * @param arrayString
     */
    public void setPlaylist(String arrayString) {
        applyPlaylist(arrayString, true);
    }

    private void applyPlaylist(String arrayString, boolean force) {
        applyPlaylist(JsonUtil.parseArray(arrayString), force);
    }


    /***
     * 清空播放列表
     */
    public void clearPlaylist() {
        if (audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.clearPlaylist();
                }
            });
        }
    }

    /***
     * 继续播放
     */
    public void play() {
        if (audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.play();
                }
            });
        }
    }

    public void forePause() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saves the player state while pausing; PhoneStateHandler reads that saved state
                // when a call ends to decide whether to resume.
                audioPanel.pauseAndSaveState();
            }
        });
    }

    /***
     * 暂停播放
     */
    public void pause() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPanel.pause();
            }
        });
    }

    /***
     * 停止播放
     */

    public void stop() {
        if (audioPanel != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    audioPanel.stop();
                }
            });
        }
    }

    /***
     * 重新播放
     */
    public void restart() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPanel.resumePlayback();
            }
        });
    }

    /***
     * 播放下一首
     */
    public void next() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPanel.playNext();
            }
        });
    }

    /***
     * 是否设置过播放样式
     */
    public boolean isAttributeSetOnce() {
        // Reports panel initialization, which is the same flag the setters above wait for.
        return audioPanel == null ? false : audioPanel.isInitialized();
    }

    /***
     * 播放面板是否显示
     */
    public boolean isShowing() {
        return audioPanel == null ? false : audioPanel.isShowing();
    }

    /***
     * 返回播放列表大小
     */
    public int getPlaylistSize() {
        // Read from the static PlaylistManager rather than the panel, so it still answers after
        // onDestroy.
        return PlaylistManager.getSongList().size();
    }

    @Override
    public void onDestroy(AppcloudActivity ctx) {
        super.onDestroy(ctx);

        if (audioPanel != null) {
            // The panel gets its stop callback before the reference is cleared below.
            audioPanel.onActivityStop(ctx);
        }
        // 界面销毁后不再处理电话状态
        telephonyManager.listen(phoneStateHandler, PhoneStateListener.LISTEN_NONE);

        audioPanel = null;
    }

    /***
     * 获取播放状态
     */
    public boolean isPlaying() {
        return audioPanel == null ? false : audioPanel.isPlaying();
    }

    /***
     * 获取播放进度
     */
    public int getPlayPosition() {
        // -1 means there is no panel; otherwise this is the panel's progress value.
        return audioPanel == null ? -1 : audioPanel.getProgress();
    }

    /***
     * 获取当前播放歌曲
     */
    public DownloadItem getCurrentItem() {
        return audioPanel == null ? null : audioPanel.getCurrentSong();
    }

    /***
     * 获取当前播放歌曲位置
     */
    public int getCurrentId() {
        return audioPanel == null ? -1 : audioPanel.getPlaylistIndex();
    }

    /***
     * 获得当前播放歌曲状态
     */
    public int getPlayState() {
        return audioPanel == null ? AudioPlayer.noState : audioPanel.getPlayState();
    }

    /***
     * 播放悄悄话
     *
     * @param url
     */
    public void playWhisper(String url, String encrypt) {
        Log.i("whisper", "call playWhisper:" + url);
        // Whisper audio uses a separate player on uiController and does not go through audioPanel.
        mActivity.uiController.whisperPlayer.play(url, encrypt);
    }

    /***
     * 停止悄悄话
     */
    public void stopWhisper() {
        Log.i("whisper", "call stopWhisper:");
        // Stopping a whisper calls pause on that player, not stop.
        mActivity.uiController.whisperPlayer.pause();
    }

    public void onViewPagerSwitchPos(final int id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPanel.setPlaylistSelected(id);
            }
        });
    }

    public void reDisplay() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPanel.refreshVisibility();
            }
        });
    }

    final class PhoneStateHandler extends PhoneStateListener {

        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {

            // Only the main screen reacts to calls; in other activities the state is only passed
            // to the superclass.
            if (mActivity instanceof AppMain) {

                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i(TAG, "CALL_STATE_IDLE");

                        // Example: a call rings while a song plays, forePause saves playing, and
                        // when the line returns to idle the saved state matches, so play()
                        // resumes.
                        if (mActivity instanceof AppMain
                                && (AudioPlayer.savedState == AudioPlayer.playing
                                || AudioPlayer.savedState == AudioPlayer.seekPaused)) {
                            Audio_API.this.play();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:

                        Log.i(TAG, "CALL_STATE_RINGING");

                        // Ringing and off-hook are handled the same way: pause and save the state
                        // so that idle can resume.
                        forePause();

                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i(TAG, "CALL_STATE_OFFHOOK");

                        forePause();

                        break;
                    default:
                        break;
                }
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
