/*
 * Plays songs from PlaylistManager's list through one MediaPlayer held by a lazily created
 * singleton, and reports state, duration and song changes as broadcasts on broadcastAction.
 * Playback flows playSong → selectSong → loadUrl → optional UrlLoadTask resolution → prepare →
 * prepareAsync, after which PreparedListener starts the song. The listener classes in this package
 * write its package-private fields and call playNext on completion or error. The ready flag keeps
 * MediaPlayer calls made on background threads from overlapping, and a 15 second timer skips to
 * the next song if ready stays false. savedState, playMode and errorCount are static and shared by
 * all callers.
 */
package com.obvanex.appcloud.multimedia;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.obvanex.appcloud.util.EventReporter;
import com.obvanex.appcloud.util.UrlLoadTask;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioPlayer{
	private static AudioPlayer instance;
    private String url;
    /**
     * Values above stopped (playing, paused, seekPaused) mean the MediaPlayer has been started;
     * loadUrl and stop rely on the comparison state > stopped.
     */
    public static int noState = -1;	// none
    public static int stopped = 0;		// stopped
    public static int playing = 1;		// playing
    public static int paused = 2;		// paused
    public static int seekPaused = 3;		// paused while seeking, until buffered
    
    // audio play interface
    public static String controlTypeKey = "audio_control_type";
    /**
     * Used both as the action of outgoing status broadcasts and by AudioControlReceiver to
     * recognise them.
     */
    public static String broadcastAction = "com.obvanex.appcloud.app_imusicapp3571.AudioControlReceiver";
    
    // audio receiver
    public static int errorCount = 0;
    public static int savedState = noState;	// audio receiver need to record the audio play's state
    
    public static enum PlayMode{
    	PLAY_MODE_CYCLE(0),
    	PLAY_MODE_RANDOM(1),
    	PLAY_MODE_SINGLE(2);
    	
    	private int value = 0;
    	
    	private PlayMode(int vaule){
    		this.value = vaule;
    	}
    	
    	/**
    	 * Returns null for any value outside 0 to 2; nextPlayMode passes only values reduced
    	 * modulo 3.
    	 */
    	public static PlayMode fromValue(int value){
			switch(value){
				case 0: return PlayMode.PLAY_MODE_CYCLE;
				case 1: return PlayMode.PLAY_MODE_RANDOM;
				case 2: return PlayMode.PLAY_MODE_SINGLE;
			}
			return null;
    	}
    	
    	public int getValue() {
    		return this.value;
    	}
    }
    
    private Context context;
    public int state = noState;	// current state
    MediaPlayer player;
    String tag = "AudioPlayer";
    
    int duration = 0;
    /**
     * Set by pauseForSeek and cleared by the buffering or seek-complete listener once the play
     * position lies within buffered data.
     */
    boolean seekPending = false;
    int bufferedPercent = 0;
    
    public static PlayMode playMode =PlayMode.PLAY_MODE_CYCLE;
    
    
    private boolean repeat;
    /**
     * False while a background thread is inside a MediaPlayer call or loadUrl is resetting; other
     * operations then return early instead of waiting, and the watchdog timer treats a value still
     * false after 15 seconds as a hang.
     */
    private boolean ready;
    public boolean preparing = false;	// a song is being loaded
    public DownloadItem currentSong = null;
    private Timer progressTimer;
    
    private UrlLoadTask urlResolver;
    
	/**
	 * The context passed on the first call is kept for all later broadcasts; contexts given on
	 * later calls are ignored.
	 */
	public static AudioPlayer getInstance(Context context) {
		if (instance==null){
			instance=new AudioPlayer(context);		
		}
		return instance;
	}
	
    /**
     * Returns -1 when there is no current song, the list is empty, or the current song is no
     * longer in the list.
     */
    public final int getCurrentIndex() {
    	int index = -1;
    	if(this.currentSong != null){
	    	List<DownloadItem> songList = PlaylistManager.getSongList();
	    	if (songList.size() != 0) {
	    		index = songList.indexOf(currentSong);
	    	}
    	}
        return index;
    }
    
    public final DownloadItem getCurrentSong() {
		return this.currentSong;
    }
    
    public final int getDuration() {
        return this.duration;
    }
    
    public final int getPosition() {
    	int time = 0;
    	if(player != null){
    		try{
    			time = this.player.getCurrentPosition();
    		}catch(Exception e){
    			
    		}
    	}
    	return time;
    }
    
    public final void playIndex(int index){
    	List<DownloadItem> songList =PlaylistManager.getSongList();
    	if (songList.size() < index) {
    		return;
    	}
    	playSong(index);
    }
    
    /**
     * session is only checked for null; an id not in the list leaves index at -1, which playSong
     * rejects.
     */
    public final void playById(String songId, String session) {
    	if (songId != null && session != null) {
	    	int songCount = PlaylistManager.getSongList().size();
	        int index = -1;
	        for (int i = 0; i < songCount; i++) {
	        	DownloadItem song = PlaylistManager.getSongList().get(i);
	            if (songId.equals(song.songId)) {
	            	index = i;
	                break;
	            }
	        }
	        playSong(index);
    	}
    }
    
	private AudioPlayer(Context ctx) {
		this.currentSong = null;
        this.context = ctx;
        this.repeat = true;
        ready = true;
        state = noState;
	}
    
    public final void pauseAndSaveState(){
    	// a second interruption (the answered call after its ringing) keeps the state before the first
    	if (this.state != paused) {
    		savedState = this.state;
    	}
    	this.pause();
    }
    
    /**
     * The state changes at once, but the MediaPlayer is paused on a new thread with ready cleared.
     * If ready is already false, it returns true without pausing the MediaPlayer and without
     * restarting the timer. It returns false only when there is no player.
     */
    public final boolean pause() {
        boolean result = true;
        if (this.player != null) {
        	synchronized (this.player) {
	            this.state = paused;
	            if (!this.ready) {
	            	return result;
	            }
	            
	            new Thread(new Runnable() {
	            	public final void run() {
				        AudioPlayer.this.ready = false;
				        AudioPlayer.this.player.pause();
				        AudioPlayer.this.ready = true;
				        sendState(0, paused);
	            	}
	            }).start();
            }
        } else {
            result = false;
        }
        resetTimer();
        return result;
    }
    
    public final boolean resume() {
        boolean result = true;
        // Clearing savedState means the end of a later video or voice message will not restart
        // playback on its own.
        savedState = noState;
        if ((this.player != null) && (!this.player.isPlaying())) {
            synchronized (this.player) {
                this.state = playing;
	            if (!this.ready) {
	            	return result;
	            }
	            
	            // A position of 0 or less is treated as nothing started yet, so the next song is
	            // chosen by play mode instead of calling start.
	            if (this.player.getCurrentPosition() <= 0){
	            	playNext();
	            }else{
	        		new Thread(new Runnable() {
		            	public final void run() {
					        AudioPlayer.this.ready = false;
					        AudioPlayer.this.player.start();
					        AudioPlayer.this.ready = true;
					        sendState(0, playing);
		            	}
		            }).start();
	            } 	            
            }
        } else {
            result = false;
        }
        resetTimer();
        return result;
    }
    
    /**
     * Dropped when ready is false; otherwise ready stays false until the background seekTo call
     * returns.
     */
    public final void seekTo(final int position) {
    	if (this.player != null) {
        	synchronized (this.player) {
	            if (!this.ready) {
	            	return;
	            }
	            ready = false;
	            new Thread(new Runnable() {
	            	public final void run() {
	            		player.seekTo(position);
	            		ready = true;
	            	}
	            }).start();
            }
    	}
    }
    
    /**
     * Meant to come before a seek. seekPaused still counts as active. The listeners later set the
     * state back to playing and broadcast type 5 so the receiver calls play. It needs a non-null
     * player.
     */
    public final void pauseForSeek() {
    	this.state = seekPaused;
    	this.seekPending = true;
    	this.player.pause();
    }
    
    /**
     * Returns false for an index out of range, or when the requested song is already the active
     * one, so selecting the playing song again does not restart it.
     */
    public final boolean selectSong(int index) {
      List<DownloadItem> songList = PlaylistManager.getSongList();
      boolean selected;
      if ((index >= 0) && (index < songList.size())) {
        DownloadItem newsong = songList.get(index);
        // the same song is already playing
        if ((this.currentSong != null) && (this.currentSong.equals(newsong)) && (isActive())) {
          selected = false;
        } else {
          this.currentSong = newsong;
          selected = true;
        }
      }
      else {
        selected = false;
      }
      return selected;
    }
    
    public final void playCurrent() {
      int index = getCurrentIndex();
      playSong(index);
    }
   /**
    * Selects the song, broadcasts its info as type 2, reports a play event, picks the local file
    * when it is downloaded, and hands the URL to loadUrl, whose result it returns.
    */
   public final boolean playSong(int index) {
	    if (!selectSong(index)) {
	      return false;
	    }
      List<DownloadItem> songList = PlaylistManager.getSongList();
      if ((index < 0) || (index >= songList.size()))
        return false;
      final DownloadItem currentSong = songList.get(index);
   	  Intent intent = new Intent();
      intent.setAction(broadcastAction);
      intent.putExtra(controlTypeKey, 2);
      Bundle bundle = new Bundle();
      bundle.putSerializable("songinfo_key", currentSong);
      intent.putExtras(bundle);
      this.context.sendBroadcast(intent);
      // report play event
      EventReporter.report(context, null, 3, "audio_" + currentSong.title);
      // play audio
	  String url = currentSong.url;
	  this.bufferedPercent = 0;
	  // already downloaded: play the local file
	  if (currentSong.getStatus() == 0) {
		  url = currentSong.getLocalPath(context);
		  // Marking a local file fully buffered lets SeekCompleteListener treat any seek position
		  // as available.
		  this.bufferedPercent = 100;
	  }
	  
      return loadUrl(url);
    }
      
      /**
       * Returns null for an empty list, "" when playSong refuses the index, or the new song's
       * title. Example in cycle mode with 3 songs and index 2 current: 3 % 3 = 0, so it wraps to
       * the first song. With no current song, -1 + 1 = 0. Single mode maps to -1, which playSong
       * rejects, so nothing new plays.
       */
      public final String playNext()
      {
        List<DownloadItem> songList = PlaylistManager.getSongList();
        if (songList.size() == 0)
        {
          return null;
        }
        else
        {
	        int index = -1;
	        if (this.currentSong != null) {
	        	index = songList.indexOf(this.currentSong);
	        }
        	switch(playMode) {
        	case PLAY_MODE_CYCLE:
        		index++;
        		index %= songList.size();
        		break;
        	case PLAY_MODE_RANDOM:
        		// The random pick can equal the current song; if that song is active, selectSong
        		// refuses it and "" is returned.
        		index = (new Random()).nextInt(songList.size());
        		break;
        	default:
        		index = -1;
        		break;
        	}
        	
        	return playSong(index) ? songList.get(index).title : "";
        }
      }
    
    public final void setRepeat(boolean flag) {
      this.repeat = flag;
    }
  
     /**
      * With no current song the start index is 0. Example with 3 songs in cycle mode: from index
      * 0, -1 becomes (-1 + 3) % 3 = 2, the last song. If indexOf gives -1, -2 becomes (-2 + 3) % 3
      * = 1.
      */
     public final String playPrevious() {
        List<DownloadItem> songList = PlaylistManager.getSongList();
        if (songList.size() == 0)
        {
          return null;
        }
        else
        {
	        int index = 0;
	        if (this.currentSong != null) {
	        	index = songList.indexOf(this.currentSong);
	        }
        	switch(playMode) {
        	case PLAY_MODE_CYCLE:
        		index--;
        		index = (index + songList.size()) % songList.size();
        		break;
        	case PLAY_MODE_RANDOM:
        		index = (new Random()).nextInt(songList.size());
        		break;
        	default:
        		index = -1;
        		break;
        	}
	
            return (playSong(index) ? songList.get(index).title : "");
        }
      }
    
    /**
     * Returns false and drops the request when ready is false. Otherwise it stops a started
     * player, broadcasts stopped, resets the player, stores the URL and begins preparing.
     */
    private boolean loadUrl(String url) {
        boolean result = false;
        
        // After stop() clears the field, the next load builds a fresh MediaPlayer and attaches new
        // listeners to it.
        if (this.player == null){
			this.player = new MediaPlayer();
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置播放多媒体流类型
			if (this.player != null) {
	    		player.setOnPreparedListener(new PreparedListener(this));
	    		player.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
	    		player.setOnErrorListener(new ErrorListener(this));
	    		player.setOnCompletionListener(new CompletionListener(this));
	    		player.setOnSeekCompleteListener(new SeekCompleteListener(this));
			}
        }

        synchronized (this.player) {
	        if (this.ready) {
		        this.ready = false;
		        if (this.state > stopped) {
		            try {
						this.player.stop();
					} catch (IllegalStateException e) {
					}
		        }
		        this.state = stopped;
		        this.preparing = true;
		        sendState(0, stopped);
		        this.player.reset();
		        
		        this.ready = true;
		        
		        this.url = url;
		        // check for resolved url
		        if(url.startsWith("http") && !url.endsWith(".mp3")){
		        	if (urlResolver != null){
		        		urlResolver.cancel(true);
		        		urlResolver = null;
		        	}

		        	urlResolver = new UrlLoadTask(this.context, new UrlLoadTask.LoadCallback(){
						@Override
						public void onResult(String resolvedUrl) {
							AudioPlayer.this.url = resolvedUrl;
							// A null or empty resolved URL falls back to the raw URL captured from
							// loadUrl's parameter.
							if(AudioPlayer.this.url == null || AudioPlayer.this.url.length() == 0) {
								AudioPlayer.this.url = url;
							}
							prepare();							
						}
		        	});
		        	Log.i(tag, "rawUrl:" + url);
		        	urlResolver.execute(new String[] { url });
		        }else{
		        	prepare();
		        }
		        
		        result = true;
	        }
        }
        
        return result;
    }
	
    /**
     * Errors from setDataSource are only printed, and prepareAsync is still attempted. Playback
     * itself begins in PreparedListener. Each call restarts the 15 second watchdog.
     */
    protected final void prepare() {
    	try {
    		Log.i(tag, "play realurl:" + this.url);
    		// Set media player's data source to the resolved url
    		if (this.url != null && this.url.length() > 0 ){
    			this.player.setDataSource(this.url);
    		}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
        
        try {
            this.player.prepareAsync();
        }
        catch (IllegalStateException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        resetTimer();
    }
    
    /**
     * Hands the current MediaPlayer to a thread that stops, resets and releases it. The field is
     * cleared at once so the next loadUrl creates a new player rather than reusing the released
     * one.
     */
    public final void stop() {
        if (this.player != null) {
        	// 线程释放的是停止时的播放器: 之后的播放用新的播放器
        	final MediaPlayer player = this.player;
        	// Read before state is overwritten below, so the thread knows whether stop() is valid
        	// for the old player.
        	final boolean started = this.getState() > stopped;
        	this.player = null;
        	new Thread(new Runnable(){
    			@Override
    			public void run() {
    				if (started) {
    			    	try {
    						player.stop();
    			            AudioPlayer.this.state = stopped;
    			            sendState(0, stopped);
    					} catch (IllegalStateException e) {
    					}
    				}
    		        player.reset();
    		        player.release();
    			}
        	}).start();
        	this.currentSong = null;
        	this.duration = 0;
        	this.state = stopped;
        }
    }
    
    public final boolean isActive() {
    	return this.player != null && (this.state == playing || this.state == seekPaused);
    }
    
    public final int getState() {
        return this.state;
    }
    
	/**
	 * Cancels the previous watchdog and schedules a new one; after 15000 ms, if ready is still
	 * false, it skips to the next song. It is called from pause, resume and prepare.
	 */
	private void resetTimer() {
		if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        
        progressTimer = new Timer();
        
        // if the player is still busy after 15 seconds, skip to the next song
        progressTimer.schedule(new TimerTask(){
        	@Override
			public void run() {
				if (!AudioPlayer.this.ready){
					Log.v("AudioPlayerNew", "play error: timer XXXXXXX");
					playNext();
				}
				progressTimer = null;
			}
        }, 15000);
	}

	/**
	 * Type 0 carries a state and type 1 the duration, both under "status". Type 5 signals that a
	 * seek target is buffered. The receiver maps each type to a UI update.
	 */
	public final void sendState(int type, int param){
		Intent intent = new Intent();
		intent.setAction(broadcastAction);
		intent.putExtra(controlTypeKey, type);
		intent.putExtra("status", param);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Cycles 0 → 1 → 2 → 0, that is cycle, random, single and back to cycle.
	 */
	public static void nextPlayMode() {
		AudioPlayer.playMode = PlayMode.fromValue((AudioPlayer.playMode.getValue() + 1) % 3);
	}
}
