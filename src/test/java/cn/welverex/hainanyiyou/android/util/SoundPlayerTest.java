/*
 * Tests SoundPlayer, the application's shared player, when a clip is played again, after a clip
 * ends, and when it is released. Before each test the old player is released and a new one is
 * taken, set to emulate invalid-state errors as a device would, with two one-second clips
 * registered. After each test the player is released again, so no test inherits another test's
 * player state.
 */
package cn.welverex.hainanyiyou.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SoundPlayer player;
	/**
	 * A one-element array lets the anonymous listener write the latest progress; -1 means nothing
	 * has been reported yet.
	 */
	private final int[] reported = {-1};

	@Before
	public void freshPlayer() {
		// Releases any player an earlier test left behind before taking the one this test uses.
		SoundPlayer.getPlayer(app).release();
		player = SoundPlayer.getPlayer(app);
		// as on a device, a call in the wrong state throws or reports an error
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		for (String clip : new String[] {"/sdcard/a.mp3", "/sdcard/b.mp3"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void releasePlayer() {
		SoundPlayer.getPlayer(app).release();
	}

	private void followProgress() {
		// Records each reported progress in reported[0] so the test can read the last value.
		player.setOnProgressChangedListener(new SoundPlayer.OnProgressChangedListener(10) {
			@Override
			public void onChanged(int progress) {
				reported[0] = progress;
			}
		});
	}

	@Test
	public void playingAgainWhilePlayingStartsTheSameClipOver() throws Exception {
		player.setSoundSource("/sdcard/a.mp3");
		player.asyncPlay();
		shadowOf(Looper.getMainLooper()).idle();
		// A second asyncPlay and then a direct play, all while playing, must keep the player
		// playing with the same source.
		player.asyncPlay();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		player.play();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/a.mp3"), shadowOf(player).getDataSource());
	}

	@Test
	public void aClipFollowedToItsEndTakesTheNextOne() throws Exception {
		followProgress();
		player.setSoundSource("/sdcard/a.mp3");
		player.play();
		// Two seconds of clock run the one-second clip to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The end may be handled off the main thread, so the test polls for up to about 1 s for
		// STOPPED before starting the next clip.
		for (int i = 0; i < 100 && player.getState() != SoundPlayer.PlayerState.STOPPED; i++) {
			Thread.sleep(10);
		}
		player.setSoundSource("/sdcard/b.mp3");
		player.play();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/b.mp3"), shadowOf(player).getDataSource());
	}

	@Test
	public void releasedWithAProgressReportStillQueued() throws Exception {
		followProgress();
		player.setSoundSource("/sdcard/a.mp3");
		player.play();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits until a progress report is queued on the main looper, so that the release happens
		// while that report is still pending.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		player.release();
		shadowOf(Looper.getMainLooper()).idle();
		// The pending report must arrive as 0 after release, not as a stale position.
		assertEquals(0, reported[0]);
	}
}
