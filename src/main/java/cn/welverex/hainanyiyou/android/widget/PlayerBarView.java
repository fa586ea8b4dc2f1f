/*
 * Drives an audio player bar by binding the play, replay and stop buttons, the seek bar and the
 * time labels found in a layout view to a SoundPlayer and keeping them in step with playback. A
 * caller sets a source and then calls playAndShow. That shows the bar, disables the buttons and
 * shows titleDisc until the player's ready callback re-enables them and starts the progress
 * refresher. The play button's click listener is swapped on each play, pause and resume, so one
 * view toggles between pausing and resuming. While runFlag is true, a ProgressRefresher chain
 * posted on refreshHandler polls the player's position.
 */
package cn.welverex.hainanyiyou.android.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;

/**
 * 播放条控制视图
 */
public class PlayerBarView {

    private final static String TAG = PlayerBarView.class.getSimpleName();

    public ImageView play;
    public ImageView replay;
    public ImageView stop;
    public SeekBar seekBar;
    public TextView title;
    public TextView played_time;//已经播放的时间
    public TextView total_time;
    public TextView titleDisc;

    public SoundPlayer mPlayer;
    public Uri mUri;
    public String mFullPath;
    public View mLayout;
    private Context mContext;
    /**
     * Last duration in ms read from the player in onProgressChanged; it is also set as the seek
     * bar's max.
     */
    private int total;

    /**
     * mContext is assigned before initView here, and the player is the one SoundPlayer.getPlayer
     * returns for the application context.
     */
    public PlayerBarView(View layout, Context context) {
        mContext = context;
        initView(layout, SoundPlayer.getPlayer(context.getApplicationContext()));
    }

    /**
     * Here mContext is assigned after initView; it is only read later, for the error toast in
     * onError.
     */
    public PlayerBarView(View layout, SoundPlayer player, Context context) {
        initView(layout, player);
        mContext = context;
    }

    /**
     * Every other method reads the fields filled here, so this must run first; it also registers
     * the seek bar, ready, error, finish, stop and replay listeners.
     */
    private void initView(View layout, SoundPlayer player) {

        title = (TextView) layout.findViewById(R.id.title);
        play = (ImageView) layout.findViewById(R.id.play);
        replay = (ImageView) layout.findViewById(R.id.replay);
        stop = (ImageView) layout.findViewById(R.id.stop);
        seekBar = (SeekBar) layout.findViewById(R.id.seek_bar);

        played_time = (TextView) layout.findViewById(R.id.played_time);
        total_time = (TextView) layout.findViewById(R.id.total);
        titleDisc = (TextView) layout.findViewById(R.id.title_disc);
        mLayout = layout;
        mPlayer = player;

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is read back after seeking, so the label shows where the player
                // actually landed rather than the raw progress value.
                mPlayer.seekTo(seekBar.getProgress());
                int pos = mPlayer.getCurrentPosition();

                // Formats ms as mm:ss with zero padding, e.g. pos 75000 gives 75 s, min "01", sec
                // "15", label "01:15"; minutes are not capped, so 125 minutes shows as "125".
                String min = "" + pos / 1000 / 60;
                if (pos / 1000 / 60 < 10) {
                    min = "0" + pos / 1000 / 60;
                }
                String sec = "" + pos / 1000 % 60;
                if (pos / 1000 % 60 < 10) {
                    sec = "0" + pos / 1000 % 60;
                }
                played_time.setText(min + ":" + sec);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change rereads the duration and rewrites both the total label and
                // the max, so they follow whatever source is loaded.
                total = mPlayer.getDuration();
                String min = "" + total / 1000 / 60;
                if (total / 1000 / 60 < 10) {
                    min = "0" + total / 1000 / 60;
                }
                String sec = "" + total / 1000 % 60;
                if (total / 1000 % 60 < 10) {
                    sec = "0" + total / 1000 % 60;
                }
                total_time.setText(min + ":" + sec);
                seekBar.setMax(total);
                // hide the bar once progress lands 36 ms before the end
                if (total == progress + 36) {

                    mLayout.setVisibility(View.GONE);

                } else {

                    // Writes the progress back to the bar when it is not at the end position.
                    seekBar.setProgress(progress);

                }


            }

        });

        // 设置ready监听器
        mPlayer.setOnPlayReadyListener(new SoundPlayer.OnPlayReadyListener() {
            @Override
            public void onPlayReady(SoundPlayer mp) {
                LogUtil.e("lee", "playerBar mPlayer onPlayReady ----------------- ");
                // Readiness swaps the placeholder titleDisc for the real title and re-enables the
                // buttons that prepareData disabled.
                titleDisc.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                enableAllButton(true);
                startProgressRefresher();
            }

            @Override
            public void onError(SoundPlayer mp, int what, int extra) {
                LogUtil.e("lee", "playerBar mPlayer onErorr what =  " + what + " extra == " + extra);
                // Only MEDIA_ERROR_UNKNOWN on a visible bar stops playback, hides the bar and
                // shows a toast; other error codes are only logged.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (isVisible()) {
                        stopAndDismiss();
                        Toast.makeText(mContext, R.string.playe_audio_error, Toast.LENGTH_SHORT).show();
                    }
                }

            }


        });

        mPlayer.setOnFinishListener(new SoundPlayer.OnFinishListener() {
            @Override
            public void onFinish(SoundPlayer mp) {
                // Finishing only clears runFlag, so the play icon and its listener stay as they
                // were.
                stopProgressRefresher();
            }


        });


        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAndDismiss();
            }
        });


        replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresher is stopped before replay; resume() then marks a paused player as
                // playing, shows the pause icon, makes the button pause and starts the refresher
                // again, so progress follows the restarted track.
                stopProgressRefresher();
                mPlayer.replay();
                resume();

            }
        });
    }


    /**
     * Each button is null-checked, since findViewById may not find it in the given layout.
     */
    private void enableAllButton(boolean value) {
        if (play != null)
            play.setEnabled(value);
        if (replay != null)
            replay.setEnabled(value);
        if (stop != null)
            stop.setEnabled(value);

    }

    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    private boolean isVisible() {
        return mLayout.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        mLayout.setVisibility(View.GONE);
    }

    /**
     * Any exception from setSoundSource is logged and swallowed, so the caller gets no signal;
     * mUri is stored either way.
     */
    public void setSource(Uri uri) {
        mUri = uri;
        try {
            mPlayer.setSoundSource(uri);
        } catch (Exception e) {
            Log.w(TAG, "play exception : " + e.getMessage());
        }
    }

    public void setSource(String fullPath) {
        mFullPath = fullPath;
        try {
            mPlayer.setSoundSource(fullPath);
        } catch (Exception e) {
            Log.w(TAG, "play exception : " + e.getMessage());
        }
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    /**
     * Does nothing unless the bar is visible. If asyncPlay throws, the icon still switches to
     * pause. The refresher is not started here but later, by onPlayReady.
     */
    public void play() {
        if (isVisible()) {
            stopProgressRefresher();
            try {
                mPlayer.asyncPlay();
            } catch (Exception e) {
                LogUtil.e("lee", "playerBar Exception exception = " + e.toString());
                e.printStackTrace();
            }
            play.setImageResource(R.drawable.pause);
            // This listener pauses, and pause then installs a listener that resumes, so the button
            // alternates on each tap.
            play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pause();

                    play.setImageResource(R.drawable.play);

                }
            });

        }
    }

    public void resume() {
        mPlayer.resume();
        // startProgressRefresher sets runFlag again and clears the queue, so stopping first restarts the
        // refresher fresh.
        stopProgressRefresher();
        play.setImageResource(R.drawable.pause);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pause();

                play.setImageResource(R.drawable.play);

            }
        });
        startProgressRefresher();
    }

    /**
     * show must come before play, because play returns early when the bar is not visible.
     */
    public void playAndShow() {
        show();
        prepareData();
        play();
    }

    /**
     * The play button keeps whatever click listener was last installed; only its icon is reset.
     */
    public void stop() {
        mPlayer.stop();
        play.setImageResource(R.drawable.play);
        stopProgressRefresher();
    }

    public void stopAndDismiss() {
        dismiss();
        stop();
    }

    /**
     * Stopping the refresher keeps the bar frozen at the paused position until resume starts it
     * again.
     */
    public void pause() {
        mPlayer.pause();
        stopProgressRefresher();
        play.setImageResource(R.drawable.play);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resume();


            }
        });

    }

    /**
     * Puts the bar into its loading state until onPlayReady reverses each of these three steps.
     */
    private void prepareData() {
        enableAllButton(false);
        titleDisc.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }


    /**
     * Shared by start and stop and read by every ProgressRefresher run; clearing it ends the chain
     * at its next run.
     */
    private boolean runFlag = true;
    /**
     * The no-argument Handler binds to the looper of the thread constructing this object, so
     * refresher runs and messages execute on that thread.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Treats msg.what as a position in ms and formats it as mm:ss, the same way the
            // refresher does.
            seekBar.setProgress(msg.what);
            String min = "" + msg.what / 1000 / 60;
            if (msg.what / 1000 / 60 < 10) {
                min = "0" + msg.what / 1000 / 60;
            }
            String sec = "" + msg.what / 1000 % 60;
            if (msg.what / 1000 % 60 < 10) {
                sec = "0" + msg.what / 1000 % 60;
            }
            played_time.setText(min + ":" + sec);
        };


    };


    private void startProgressRefresher() {
        runFlag = true;
        // Clearing pending callbacks before posting keeps at most one refresher chain alive, even
        // when start is called twice.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.post(new ProgressRefresher());


    }

    public void stopProgressRefresher() {
        runFlag = false;
    }

    /**
     * Refreshes the seek bar and played time every 500 ms. The chain ends for good once runFlag is
     * false or the player reports STOPPED, and only startProgressRefresher restarts it.
     */
    class ProgressRefresher implements Runnable {

        public void run() {
            if (runFlag) {
                // A STOPPED player schedules no next run, so the chain ends even though runFlag
                // stays true.
                if (mPlayer.getState() != SoundPlayer.PlayerState.STOPPED) {
                    int currentPosition = mPlayer.getCurrentPosition();

                    seekBar.setProgress(currentPosition);
                    String min = "" + currentPosition / 1000 / 60;
                    if (currentPosition / 1000 / 60 < 10) {
                        min = "0" + currentPosition / 1000 / 60;
                    }
                    String sec = "" + currentPosition / 1000 % 60;
                    if (currentPosition / 1000 % 60 < 10) {
                        sec = "0" + currentPosition / 1000 % 60;
                    }
                    played_time.setText(min + ":" + sec);
                    // Clearing the queue before the delayed post ensures only one refresher is
                    // pending at a time.
                    refreshHandler.removeCallbacksAndMessages(null);
                    refreshHandler.postDelayed(new ProgressRefresher(), 500);
                }
            } else {
                // Drops any pending refresher or message, so a cleared runFlag leaves nothing
                // queued.
                refreshHandler.removeCallbacksAndMessages(null);
            }

        }
    }

}
