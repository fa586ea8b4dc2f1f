package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.welverex.hainanyiyou.android.activitiy.MainActivityTest;
import cn.welverex.hainanyiyou.android.activitiy.ZndlSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ZndlDownloadActivityTest {

	/** Opens the download screen from settings, picks 三亚市 and downloads 天涯海角's voice. */
	private static Map<?, ?> downloadSanyaFirstSpot() throws InterruptedException {
		Activity s = Robolectric.buildActivity(ZndlSettingsActivity.class).setup().get();
		s.findViewById(R.id.layoutDownloadDaolanVoice).performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(ZndlDownloadActivity.class, open).setup().visible().get();
		Button city = a.findViewById(R.id.btnTitleCity);
		assertEquals("海口市", city.getText().toString());
		city.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("三亚市", city.getText().toString());
		ListView list = a.findViewById(R.id.listDaolanVoice);
		assertEquals(4, list.getChildCount());
		assertEquals("天涯海角", ((TextView) list.getChildAt(0).findViewById(R.id.textSpotName)).getText().toString());
		MainActivityTest.waitFor(() -> {
			for (int i = 0; i < 4; i++) {
				if (!(Boolean) ((Map<?, ?>) list.getAdapter().getItem(i)).get("pic_ready")) {
					return false;
				}
			}
			return true;
		});
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ZNDL/spots/460200004.jpg").length() > 0);
		Button download = list.getChildAt(0).findViewById(R.id.btnDownload);
		download.performClick();
		MainActivityTest.waitFor(() -> "下载完成".equals(download.getText().toString()));
		return (Map<?, ?>) list.getAdapter().getItem(0);
	}

	@Test
	public void pickCityDownloadVoiceThenASecondRunFindsItCurrent() throws Exception {
		MainActivityTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "com.smart.xjy.notify.SPOTS_SYNC_FINISHED".equals(i.getAction())));
		Map<?, ?> row = downloadSanyaFirstSpot();
		String[] names = { "460200001001.mp3", "460200001002.mp3", "460200001003.mp3" };
		long total = 0;
		for (String name : names) {
			total += new File(Environment.getExternalStorageDirectory(), "ZNDL/download/" + name).length();
		}
		// the server's silent MP3s of 30, 25 and 22 s, in 144-byte frames of 36 ms
		assertEquals(144L * (833 + 694 + 611), total);
		assertEquals((int) total, row.get("upper_range"));
		assertEquals((int) total, row.get("curr_progress"));

		// the lengths match the server's Content-Length: nothing left to fetch
		assertEquals(0, downloadSanyaFirstSpot().get("upper_range"));
	}
}
