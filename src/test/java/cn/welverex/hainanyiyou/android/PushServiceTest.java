/*
 * Runs the push service and the push feed screen against served HTTP replies, waiting for
 * background work by idling the main looper and sleeping in turns. One test follows a posted
 * notification through its content intent into the web page it opens. The other follows a row of
 * the fetched sales list into its detail page.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * Runs what the main looper has queued, then sleeps 100 ms so background threads can post
	 * their results.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
	}

	@Test
	public void pushedMessageIsNotifiedAndOpensItsPage() throws Exception {
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		// Polls up to 100 rounds, about ten seconds, refreshing the notification list after each
		// round.
		for (int i = 0; i < 100 && shown.isEmpty(); i++, shown = shadowOf(manager).getAllNotifications()) {
			idle();
		}
		// Fails with an index error if nothing was posted within the wait.
		Notification n = shown.get(0);
		// started again, the service keeps its one timer: no second poll posts the push anew
		service.startCommand(0, 2);
		// About two seconds, long enough for a second poll to post if one were running.
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// Notification id 1 still holds the same object, so nothing replaced it.
		assertSame(n, shadowOf(manager).getNotification(1));
		assertEquals("海南易游", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("三亚天涯海角语音导览已上线", n.extras.getString(Notification.EXTRA_TEXT));
		// The pending intent's saved intent is the one the notification would launch.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		assertEquals("http://www.scenic-guide.example/index.php/web/scene/show?id=460200001",
				shadowOf((WebView) page.findViewById(R.id.view_product_show)).getLastLoadedUrl());
	}

	@Test
	public void pushShowListsTheSalesFeedAndARowOpensItsDetail() throws Exception {
		PushShowActivity activity = Robolectric.buildActivity(PushShowActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.push_list_view);
		// Waits until the fetched feed lays out at least one row, or about ten seconds pass.
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			idle();
		}
		assertEquals(3, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("兴隆咖啡", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("原价68元 特价48元", ((TextView) first.findViewById(R.id.content1)).getText().toString());
		// The progress bar is hidden once the feed has loaded.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The target is resolved through the package manager instead of being read from
		// getComponent.
		assertEquals(WebActivity.class.getName(), activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		assertEquals("http://203.0.113.10:8083/m/restaurant_detail.php?id=21",
				shadowOf((WebView) page.findViewById(R.id.view_product_show)).getLastLoadedUrl());
	}
}
