package com.obvanex.appcloud.multimedia;

import static com.obvanex.appcloud.AppRunner.idleUntil;
import static com.obvanex.appcloud.AppRunner.launch;
import static com.obvanex.appcloud.AppRunner.newProcess;
import static com.obvanex.appcloud.AppRunner.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp3571.AppMain;
import com.obvanex.appcloud.app_imusicapp3571.R;
import com.obvanex.appcloud.core.appui.api.Audio_API;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;
import com.obvanex.appcloud.core.appui.clazz.lyric.LyricView;
import com.obvanex.appcloud.util.AppConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private static final String ROOT = "http://127.0.0.1:18571/appcloud/audio/";
    private AppMain main;
    private Audio_API audio;
    private AudioPlayer player;

    @Before
    public void setUp() {
        newProcess();
        server();
        // These statics outlive a test in the same JVM, so each test resets them before launching.
        AudioPlayer.playMode = AudioPlayer.PlayMode.PLAY_MODE_CYCLE;
        AudioPlayer.errorCount = 0;
        AudioPlayer.savedState = AudioPlayer.noState;
        main = launch(AppMain.class);
        audio = main.uiController.audioApi;
        player = AudioPlayer.getInstance(main);
    }

    /** A page's song array; each song (200 s) is playable by the MediaPlayer shadow. */
    private static String songs(String... names) throws Exception {
        JSONArray array = new JSONArray();
        for (String name : names) {
            // 200000 ms is the 200 s length of every song, shown as "03:20".
            addMediaInfo(toDataSource(ROOT + name + ".mp3"), new MediaInfo(200000, 0));
            array.put(new JSONObject().put("url", ROOT + name + ".mp3").put("name", name).put("singer", "S" + name)
                    .put("songId", name).put("category", "c").put("lyricUrl", ROOT + name + ".lrc"));
        }
        return array.toString();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** State broadcasts seen so far: a step waits for the one that the player's thread (or PreparedListener) sends last. */
    private int states;

    private boolean stateSent(int status) {
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        while (states < sent.size()) {
            Intent intent = sent.get(states++);
            // controlType 0 marks the player's state broadcasts.
            if (AudioPlayer.broadcastAction.equals(intent.getAction()) && intent.getIntExtra(AudioPlayer.controlTypeKey, -1) == 0
                    && intent.getIntExtra("status", -1) == status) {
                return true;
            }
        }
        return false;
    }

    private String playing() {
        // Waits for both the player and its broadcast, so the next step starts only after the
        // state has been sent.
        idleUntil(() -> player.player != null && player.player.isPlaying() && stateSent(AudioPlayer.playing));
        return player.getCurrentSong().title;
    }

    private void paused() {
        idleUntil(() -> !player.player.isPlaying() && stateSent(AudioPlayer.paused));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String titles() {
        List<String> titles = new ArrayList<String>();
        for (DownloadItem song : PlaylistManager.getSongList()) {
            titles.add(song.title);
        }
        return titles.toString();
    }

    @Test
    public void playlistAddsRemovesClearsAndReplaces() throws Exception {
        audio.setPlaylist(songs("one", "two"));
        // "one" is already listed and is not added again, so the list is [one, two, three].
        audio.addPlaylist(songs("three", "one"));
        // positions of the list as the page saw it
        audio.removePlaylist("[0,2]");
        assertEquals("[two]", titles());
        audio.setPlaylistAuto(songs("four"));
        // After setPlaylistAuto, setPlaylist adds to the list instead of replacing it.
        audio.setPlaylist(songs("one"));
        assertEquals("[four, one]", titles());
        audio.clearPlaylist();
        assertEquals(0, audio.getPlaylistSize());
    }

    @Test
    public void playPauseRestartNextEndAndStop() throws Exception {
        // no panel
        audio.setStyle("{\"style\":0}");
        audio.play(songs("one", "two"));
        assertEquals("one", playing());
        assertEquals(0, audio.getCurrentId());
        advance(3000);
        audio.pause();
        paused();
        assertEquals(AudioPlayer.paused, audio.getPlayState());
        audio.restart();
        assertEquals("one", playing());
        // goes on from where it was paused (the clock moves a frame when a view asks for one)
        assertEquals(true, audio.getPlayPosition() >= 3000 && audio.getPlayPosition() < 4000);
        audio.next();
        assertEquals("two", playing());
        // Runs past the end of "two"; cycle mode wraps back to "one".
        advance(200000);
        assertEquals("one", playing());
        audio.stop();
        // stop releases the player and clears the current song.
        assertNull(player.player);
        assertNull(audio.getCurrentItem());
        // the next song plays on a new player, not on the one that stop releases
        audio.play(songs("two"));
        assertEquals("two", playing());
    }

    @Test
    public void notificationNamesThePlayingSong() throws Exception {
        audio.play(songs("one", "two", "three"));
        assertEquals("one", playing());
        assertEquals("one", notified());
        audio.next();
        assertEquals(playing(), notified());
        advance(200000);
        assertEquals(playing(), notified());
    }

    private CharSequence notified() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification("playback", 0)).getContentTitle();
    }

    @Test
    public void modeButtonCyclesModesAndPreviousWraps() throws Exception {
        audio.setStyle("{\"style\":2,\"visible\":true}");
        audio.play(songs("one", "two"));
        playing();
        // previous on the first song wraps to the last.
        main.findViewById(R.id.imgbtn_previous).performClick();
        assertEquals("two", playing());
        View mode = main.findViewById(R.id.imgbtn_mode);
        mode.performClick();
        assertEquals(AudioPlayer.PlayMode.PLAY_MODE_RANDOM, AudioPlayer.playMode);
        // The second click leaves random mode for single mode.
        mode.performClick();
        advance(200000);
        assertEquals("two", player.getCurrentSong().title);
        assertEquals(false, player.player.isPlaying());
        // nothing follows in single mode: stopped, the button shows play
        assertEquals(false, audio.isPlaying());
        assertEquals(AudioPlayer.stopped, audio.getPlayState());
        ImageButton play = (ImageButton) main.findViewById(R.id.imgbtn_play);
        assertEquals(R.drawable.selector_player_icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // a tap on play plays the song again
        play.performClick();
        assertEquals("two", playing());
        mode.performClick();
        main.findViewById(R.id.imgbtn_next).performClick();
        assertEquals("one", playing());
    }

    @Test
    public void threeErrorsInARowStopSkipping() throws Exception {
        String list = songs("one", "two", "three", "four");
        for (String name : new String[] { "one", "two", "three", "four" }) {
            // Replaces the media info registered by songs(), so that only the errors invoked below
            // move the player on.
            addMediaInfo(toDataSource(ROOT + name + ".mp3"), new MediaInfo(200000, -1));
        }
        audio.play(list);
        for (String name : new String[] { "one", "two", "three" }) {
            assertEquals(name, player.getCurrentSong().title);
            shadowOf(player.player).invokeErrorListener(1, 0);
        }
        // After three errors in a row the player stays on "three" and does not skip to "four".
        assertEquals("three", player.getCurrentSong().title);
    }

    @Test
    public void downloadedSongPlaysItsFileAndUnresolvedUrlPlaysRaw() throws Exception {
        audio.addPlaylist(songs("one"));
        DownloadItem song = PlaylistManager.getSongList().get(0);
        // Status 0 makes playPos play the song from its local file.
        song.setStatus(0);
        addMediaInfo(toDataSource(song.getLocalPath(main)), new MediaInfo(200000, 0));
        audio.playPos(0);
        playing();
        assertEquals(toDataSource(song.getLocalPath(main)), shadowOf(player.player).getDataSource());

        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network the stream URL is not resolved and plays as it is.
        shadowOf(net).setActiveNetworkInfo(null);
        String raw = ROOT + "stream?id=7";
        addMediaInfo(toDataSource(raw), new MediaInfo(200000, 0));
        audio.play("[{\"url\":\"" + raw + "\",\"name\":\"seven\",\"songId\":\"7\",\"category\":\"c\"}]");
        assertEquals("seven", playing());
        assertEquals(toDataSource(raw), shadowOf(player.player).getDataSource());
    }

    @Test
    public void miniPlayerShowsSongExpandsPuckersAndOpensSongPage() throws Exception {
        audio.setStyle("{\"style\":1,\"visible\":true}");
        audio.play(songs("one"));
        playing();
        assertEquals(true, audio.isShowing());
        assertEquals("one", text(R.id.btn_name));
        assertEquals("Sone", text(R.id.singer));
        View info = main.findViewById(R.id.info_panel);
        audio.pucker();
        assertEquals(View.INVISIBLE, info.getVisibility());
        main.findViewById(R.id.panel_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertEquals("http://127.0.0.1:18571/appcloud/song.html?appid=imusicapp3571&songId=one&category=c",
                shadowOf(main).getNextStartedActivity().getStringExtra(AppConstants.EXTRA_URL));
        main.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, info.getVisibility());
        // a touch on the seek bar without a drag leaves the song where it was
        advance(3000);
        SeekBar bar = (SeekBar) main.findViewById(R.id.progress_bar);
        idleUntil(() -> bar.getProgress() >= 3000);
        // A delay of -1 leaves the seek pending, so its target can be read below.
        shadowOf(player.player).setSeekDelay(-1);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idleUntil(() -> shadowOf(player.player).getPendingSeek() >= 0);
        // The seek goes to the current position (3 s or more), not to 0.
        assertEquals(true, shadowOf(player.player).getPendingSeek() >= 3000);
        // and after stop, when no song is loaded, a touch does nothing
        audio.stop();
        // With no player left, the touch must not throw.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
    }

    @Test
    public void fullPlayerPageMovesTheLyricLineByLine() throws Exception {
        audio.setStyle("{\"style\":1,\"isMusicBox\":true,\"visible\":true}");
        LyricView lyric = find(main.layoutManager.contentArea);
        audio.play(songs("one"));
        playing();
        // The lyric has four lines; no line is current before the first one's time.
        idleUntil(() -> LyricView.lyrics.lines.size() == 4);
        assertEquals(-1, lyric.currentIndex);
        String[] expected = { "第一行", "第二行", "第三行" };
        long[] steps = { 1100, 2500, 2500 };
        // Each advance ends inside the next lyric line's time, so the current line moves one at a
        // time.
        for (int i = 0; i < 3; i++) {
            advance(steps[i]);
            assertEquals(expected[i], LyricView.lyrics.lines.get(lyric.currentIndex).getText());
        }
        advance(3000);
        assertEquals(3, lyric.currentIndex);
        // 1.1 + 2.5 + 2.5 + 3 s = 9.1 s of play, shown as "00:09".
        idleUntil(() -> "00:09".equals(text(R.id.tv_time)));
        assertEquals("03:20", text(R.id.tv_period));
        main.findViewById(R.id.imgbtn_playlist).performClick();
        assertEquals(View.GONE, lyric.getVisibility());
    }

    private static LyricView find(View view) {
        // Depth-first search; the first LyricView found wins.
        if (view instanceof LyricView) {
            return (LyricView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LyricView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Android hands a receiver the activity that registered it as context (Robolectric: the sender's). */
    private void deliver(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AudioControlReceiver) {
                // Passes main as the context, as Android would for the activity that registered
                // the receiver.
                wrapper.broadcastReceiver.onReceive(main, new Intent(action));
            }
        }
    }

    private boolean sent(String action) {
        return shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void interruptionsPauseAndResumeOnlyPlayingMusic() throws Exception {
        audio.play(songs("one"));
        playing();
        advance(1000);
        addMediaInfo(toDataSource(ROOT + "voice.amr"), new MediaInfo(2000, 0));
        // The clip lasts 2000 ms, so its stop broadcast comes only once it has played out: not yet
        // at once, sent by 2500 ms.
        audio.playWhisper(ROOT + "voice.amr", "0");
        assertEquals(true, sent(AppConstants.ACTION_WHISPER_PLAY));
        deliver(AppConstants.ACTION_WHISPER_PLAY);
        paused();
        assertEquals(false, sent(AppConstants.ACTION_WHISPER_STOP));
        advance(2500);
        assertEquals(true, sent(AppConstants.ACTION_WHISPER_STOP));
        deliver(AppConstants.ACTION_WHISPER_STOP);
        playing();
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing();
        deliver(Intent.ACTION_NEW_OUTGOING_CALL);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing();
        deliver(AppConstants.ACTION_VEDIO_CREATE);
        paused();
        deliver(AppConstants.ACTION_VEDIO_BACK);
        playing();
        audio.pause();
        paused();
        // Music that the user paused stays paused through a video, as it does through a call.
        deliver(AppConstants.ACTION_VEDIO_CREATE);
        paused();
        deliver(AppConstants.ACTION_VEDIO_BACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.paused, audio.getPlayState());
    }

    @Test
    public void answeredAndOutgoingCallsResumeOnlyMusicThatWasPlaying() throws Exception {
        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        audio.play(songs("one"));
        playing();
        advance(1000);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        paused();
        // Answering after ringing keeps the music paused; only the return to idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing();
        deliver(Intent.ACTION_NEW_OUTGOING_CALL);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        playing();
        // paused by the user before a later call: stays paused
        audio.pause();
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        paused();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioPlayer.paused, audio.getPlayState());
        // a closed main page no longer hears calls
        getInstrumentation().callActivityOnDestroy(main);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }
}
