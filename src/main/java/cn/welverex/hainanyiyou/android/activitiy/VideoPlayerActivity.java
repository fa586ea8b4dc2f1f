/*
 * Plays one video from the intent's "url" extra in a VideoView that fills a black FrameLayout
 * built in code, with a MediaController for the play controls. onCreate sets up the view and both
 * listeners before it sets the URI and starts playback. When playback completes the activity
 * finishes; when it fails, the activity also shows the load_fail toast and finishes. onPause and
 * onResume share mPosition so playback continues from where it was paused, and onDestroy stops
 * playback.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.welverex.hainanyiyou.android.R;

/**
 * 视频播放界面: plays the video of the "url" extra (from a web page's playVideo) full screen,
 * with play controls; the screen closes when the video ends.
 */
public class VideoPlayerActivity extends Activity {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private VideoView mVideoView;
	/**
	 * Playback position in ms saved by onPause; 0 means nothing was saved, so the first onResume
	 * after onCreate neither seeks nor starts again.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		Log.i(TAG, "play url = " + url);
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
			// The return leaves mVideoView null, which is why onPause, onResume and onDestroy each
			// check it for null.
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "play error what = " + what + ";extra = " + extra);
				Toast.makeText(VideoPlayerActivity.this, R.string.load_fail, Toast.LENGTH_SHORT).show();
				finish();
				// Returning true marks the error as handled; returning false would make
				// MediaPlayer also call the completion listener.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pause at 0 ms is treated the same as no pause, so playback is not restarted in that
		// case.
		if (mVideoView != null && mPosition > 0) {
			mVideoView.seekTo(mPosition);
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null) {
			// Releases the player before the activity is torn down.
			mVideoView.stopPlayback();
		}
		super.onDestroy();
	}

}
