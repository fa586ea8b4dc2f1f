/*
 * Robolectric test run against two ZndlDaogouActivity classes, one in this package and one in the
 * activitiy package. For each it taps the second row of the list, starts the activity named by the
 * intent that produced, and checks that the detail screen comes from the same package and shows
 * the expected trip name, first day heading and second day summary.
 */
package cn.welverex.hainanyiyou.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both copies: a tap on a line in the raw list opens its raw detail, days and plans. */
@RunWith(RobolectricTestRunner.class)
public class DaogouTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedLineShowsItsRawDetail() throws Exception {
		for (Class<?> list : new Class<?>[] { ZndlDaogouActivity.class,
				cn.welverex.hainanyiyou.android.activitiy.ZndlDaogouActivity.class }) {
			Activity activity = Robolectric.buildActivity(list.asSubclass(Activity.class)).setup().get();
			ListView lines = activity.findViewById(R.id.listDaogou);
			// Position 1 and id 1 select the second row, whose detail texts are the ones asserted
			// below.
			lines.performItemClick(lines.getChildAt(1), 1, 1);
			Intent next = shadowOf(activity).getNextStartedActivity();
			Activity detail = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Comparing packages checks that each list opens its own copy of the detail screen,
			// not the other one's.
			assertEquals(list.getPackage(), detail.getClass().getPackage());
			assertEquals("三亚浪漫海滨四日游", text(detail, R.id.textTripName));
			ListView days = detail.findViewById(R.id.listDaogouDetail);
			assertEquals("第1天 三亚", ((TextView) days.getChildAt(0).findViewById(R.id.textTripDay)).getText().toString());
			assertEquals("入住海景酒店，三亚湾看日落",
					((TextView) days.getChildAt(1).findViewById(R.id.textTripSummary)).getText().toString());
		}
	}
}
