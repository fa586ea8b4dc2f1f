/*
 * For the video and the music menu, clicks it through FreeWalkerActivityTest.click and opens the
 * page screen with the intent it started. It then checks that the web view loaded the culture
 * address whose class parameter is mp4 or mp3.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.welverex.hainanyiyou.android.R;

@RunWith(RobolectricTestRunner.class)
public class CulturalTourActivityTest {

	@Test
	public void videoAndMusicOpenTheirPages() {
		String culture = "http://www.culture-portal.example/index.php/hnyy/culture/?class=";
		int[] menus = {R.id.mzt_video_menu, R.id.mzt_music_menu};
		String[] kinds = {"mp4", "mp3"};
		// menus and kinds are parallel arrays, and index i pairs each menu with its class.
		for (int i = 0; i < menus.length; i++) {
			Intent intent = FreeWalkerActivityTest.click(CulturalTourActivity.class, menus[i]);
			Activity page = Robolectric.buildActivity(MZTWebActivity.class, intent).setup().get();
			assertEquals(culture + kinds[i],
					shadowOf((WebView) page.findViewById(R.id.view_product_show)).getLastLoadedUrl());
		}
	}
}
