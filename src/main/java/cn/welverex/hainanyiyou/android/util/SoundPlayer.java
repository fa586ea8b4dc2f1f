/*
 * Wraps a single shared MediaPlayer that plays one sound source at a time, keeping its own
 * STOPPED, PLAYING and PAUSE state that the play, pause, resume and stop methods check before
 * calling the underlying player. A caller gets the instance with getPlayer, sets a source with one
 * of the setSoundSource overloads, then calls play or asyncPlay; asyncPlay's onPrepared callback
 * starts playback. When a progress listener is set, a background thread polls the playback
 * position and posts whole percentages through a static Handler to the thread that set the
 * listener. Completion and error events reach the finish and ready listeners.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * 音频播放器（单例模式）
 */
public class SoundPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
	/**
	 * 播放器已经准备就绪
	 */
    public static abstract class OnPlayReadyListener{
    	/**
    	 * onPlayReady is called from onPrepared just before playback starts. onError receives
    	 * MediaPlayer's what and extra codes unchanged.
    	 */
    	public abstract void onPlayReady(SoundPlayer player);
    	public abstract void onError(SoundPlayer player, int errorType, int errorCode);
    };
    
	/**
	 * 播放器播放完成时
	 */
    public static abstract class OnFinishListener{
    	public abstract void onFinish(SoundPlayer player);
    };
    
	/**
	 * 循环监视播放器进度
	 */
    public static abstract class OnProgressChangedListener{
    	/**
    	 * 控制回调播放进度接口的时间间隔ms
    	 */
    	private int interval = 1000;
    	
    	public OnProgressChangedListener(){
    		
    	}
    	
    	/**
    	 * Sets the sleep in milliseconds between progress callbacks; the no-argument constructor
    	 * keeps 1000.
    	 */
    	public OnProgressChangedListener(int val){
    		interval = val;
    	}
    	
    	public abstract void onChanged(int progress);
    };
    
    /**
     * Message code used for the progress messages sent to notificationHandler; arg1 carries the
     * percentage.
     */
    public static final int MSG_PLAYER_PROGRESS_CHANGED = 1;
	
	private static final String LOG_TAG = SoundPlayer.class.getSimpleName();
    /**
     * Shared instance: null until the first getPlayer, and set back to null by release.
     */
    private static SoundPlayer player = null;
    private static AudioManager audioManager = null;
	
    private Context mContext = null;
    private Uri uri = null;
    private OnProgressChangedListener onProgressChangedListener = null;
    /**
     * Polled by the monitor thread; true means no loop is running or the running loop should end
     * at its next check.
     */
    private boolean threadStopped = true;
    /**
     * Tracked here, not read from MediaPlayer, so it only changes through this class's own methods
     * and the monitor thread.
     */
    private PlayerState playerState = PlayerState.STOPPED;
    private OnFinishListener onFinishListener = null;
    private OnPlayReadyListener mOnPlayReadyListener;

    public enum PlayerState {
    	STOPPED, PLAYING, PAUSE
    };
    
    private SoundPlayer() {
	}
    
	/**
	 * 设置播放结束时的监听器
	 * @param onFinishListener
	 */
	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
		
		// A new completion listener is installed on each call; it reads the field at completion
		// time, so a later null turns onFinish off.
		super.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(SoundPlayer.this.onFinishListener != null){
					SoundPlayer.this.onFinishListener.onFinish(SoundPlayer.this);
				}
			}
		});
	}
	
	public void setOnPlayReadyListener(OnPlayReadyListener listener){
		this.mOnPlayReadyListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		if(mOnPlayReadyListener != null){
			mOnPlayReadyListener.onPlayReady(this);
		}
		
		player.start();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mOnPlayReadyListener != null){
			mOnPlayReadyListener.onError(this, what, extra);
		}
		// Returning false means MediaPlayer goes on to call the completion listener, so onFinish
		// also follows an error.
		return false;
	}

	/**
	 * 得到SoundPlayer的唯一实例（懒汉模式）
	 * @param context
	 * @return
	 */
    public static SoundPlayer getPlayer(Context context) {
        // The context is taken only from the first call; later callers' contexts are ignored until
        // release clears the instance.
        if (player == null) {
            player = new SoundPlayer();
            player.mContext = context;
            
            // The player is its own listener, so prepareAsync ends in onPrepared, which notifies
            // the ready listener and then starts playback.
            player.setOnPreparedListener(player);
            player.setOnErrorListener(player);// 设置错误监听器
            
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        
        return player;
    }
    
    /**
     * 必须在stop()之后调用，否则抛出IllegalStateException
     * @param soundFile
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public void setSoundSource(String soundFile) throws Exception{
    	// stop() resets the player to the idle state that setDataSource requires.
    	stop();
        
    	//如果已经stop则正常
		super.setDataSource(soundFile);
    }
    
    /**
     * 必须在stop()之后调用，否则抛出IllegalStateException
     * @param fd
     * @param offset
     * @param length
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public void setSoundSource(FileDescriptor fd, long offset, long length) throws Exception{
    	stop();
    	
		super.setDataSource(fd, offset, length);
    }
    
    /**
     * 必须在stop()之后调用，否则抛出IllegalStateException
     * @param uri
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     */
    public void setSoundSource(Uri uri) throws Exception{
    	stop();
    	
    	try{
			// The uri is stored before setDataSource, so it is kept even when that call throws.
			this.uri = uri;
			
			super.setDataSource(mContext, uri);
    	}catch(Exception e){
    		throw e;
    	}
    }
    
    /**
     * 设置播放的时候回调播放进度
     * @param onProgressChangedListener
     */
    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener){
    	this.onProgressChangedListener = onProgressChangedListener;
    	
    	// A Handler built without a Looper binds to the calling thread's Looper, so this must run
    	// on a thread that has one; progress callbacks then run on that thread. The field is
    	// static and shared.
    	notificationHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case MSG_PLAYER_PROGRESS_CHANGED:
						if(onProgressChangedListener != null){
							onProgressChangedListener.onChanged(msg.arg1);
						}
					default:
				}
				
			}
		
		};
    }
    
	/**
	 * 用于向UI线程发送消息
	 */
	private static Handler notificationHandler = null; 
    
    public PlayerState getState(){
    	return playerState;
    }
    
    public void asyncPlay(){
    	try{
	    	switch(playerState){
			    case PAUSE:
			    	playerState = PlayerState.PLAYING;
			    	super.start();
			        return;
			        
			    case STOPPED:
			    	break;
			    	
				case PLAYING:
					super.stop();
					break ;
					
				default:
					return ;
			}
			
			// The state becomes PLAYING and monitoring starts right away, before onPrepared has
			// actually started the sound.
			super.prepareAsync();
			startMonitorProgress();
			playerState = PlayerState.PLAYING;
    	}catch(Exception e){
    		// On any exception the stack trace is printed and the state is left as it was.
    		e.printStackTrace();
    	}finally{
    	}
    }
    
    public void play() {
    	try{
	    	switch(playerState){
				case PAUSE:
					super.start();
					playerState = PlayerState.PLAYING;
					return ;
				
				// PLAYING stops the player and falls through into STOPPED, so the track is
				// prepared again and starts from the beginning.
				case PLAYING:
					super.stop();
				case STOPPED:
					break;
					
				default:
					return ;
			}
	    	
	    	// Synchronous prepare blocks the calling thread until the source is ready.
	    	super.prepare();
			super.start();
			startMonitorProgress();
			playerState = PlayerState.PLAYING;
    	}catch(IllegalArgumentException e){
    		e.printStackTrace();
    		throw e;
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    	}
    }
    
    public void resume(){
    	if(playerState == PlayerState.PAUSE){
	    		super.start();
			playerState = PlayerState.PLAYING;
    	}
    }
    
    @Override
	public void pause() {
    	if(playerState == PlayerState.PLAYING){
    		super.pause();
    		playerState = PlayerState.PAUSE;
    	}
	}
    
    @Override
	public void stop(){
    	LogUtil.e("lee", "soundPlayer stop  --------------------");
    	// The state is set first and the monitor flag is cleared before the underlying player is
    	// stopped. The reset comes in every state, so a track that the monitor marked STOPPED at
    	// its end is made idle too.
    	if(playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSE){
    		playerState = PlayerState.STOPPED;
			
			stopMonitorProgress();
			super.stop();
    	}
		super.reset();

	}
    
    @Override
	public void release(){
    	// Clearing the static instance makes the next getPlayer build a fresh player with that
    	// call's context.
    	stopMonitorProgress();
    	super.release();
    	
    	player = null;
	}
    
    public void replay(){
    	// Rewinds and restarts the shared instance without changing playerState or starting the
    	// monitor.
    	player.seekTo(0);
		player.start();
    }

    /**
     * 得到当前播放的进度百分比
     * @return (0.0 - 1.0)
     */
    public double getProgressPercent(){
    	int mediaLength = super.getDuration();
    	int progress = super.getCurrentPosition();
    	
    	// Position over duration: for example, 15000 ms played of a 30000 ms track gives 0.5.
    	double prog = ((double)progress) / mediaLength;
    	  
    	Log.d(LOG_TAG, "play progress :"+prog);
    	return prog;
    }
    
    /**
     * 监视播放进度
     */
    public void startMonitorProgress(){
    	if(onProgressChangedListener != null){
			// The flag is cleared before the thread starts, so the loop's first check passes.
			threadStopped = false;
			new Thread(){
			
				@Override
				public void run(){
					while(!threadStopped){
						try{
		    	    		//获取当前播放进度
		    	    		double percent = player.getProgressPercent() * 100;
		    	    		Log.d(LOG_TAG, "play progress "+percent+" %");
		    	    		
		    	    		int prog = (int)percent;
		    	    		
		    	    		// Truncation alone would never reach 100 near the end, so anything
		    	    		// above 99.4 counts as finished: 99.5 becomes 100, while 99.3 stays
		    	    		// 99.
		    	    		if(percent > 99.4){
		    	    			prog = 100;
		    	    		}
		    	    		
		    	    		//向UI线程发送回调函数，通知改变播放进度
		    	    		Message msg = Message.obtain(notificationHandler, 
	    	    					MSG_PLAYER_PROGRESS_CHANGED, 
	    	    					prog, 0);
		    	    		msg.sendToTarget();
		    	    		
		    	    		// At 100 the loop sends a final message, marks the state STOPPED and
		    	    		// exits without stopping MediaPlayer; a later stop() still resets it.
		    	    		if(prog != 100){
			    	    		Thread.sleep(onProgressChangedListener.interval);
		    	    		}else{
		    	    			playerState = PlayerState.STOPPED;
		    	    			
		    	    			break;
		    	    		}
						}catch(Exception e){
							// Exceptions are printed and the loop goes on; if the exception comes
							// before the sleep, the next poll follows without waiting.
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
    }
    
    /**
     * 停止监视播放进度
     */
    public void stopMonitorProgress(){
    	if(onProgressChangedListener != null){
			if(!threadStopped){
				// Only the flag changes; a thread that is sleeping sees it after waking, so one
				// more progress callback can arrive.
				threadStopped = true;
			}
		}
    }
}
