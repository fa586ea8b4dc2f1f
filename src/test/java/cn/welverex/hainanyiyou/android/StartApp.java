package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.welverex.hainanyiyou.android.activitiy.ZndlLaunchingActivity;

/**
 * The start command (README): the host's part only. Boots the manifest's Application and launcher
 * under Robolectric with the server stand-in (started by the surefire listener StubServer), lets
 * the splash pass, prints the screen that opened and saves its picture under target/. It launches
 * twice, as a user's first and next start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		for (int launch = 1; launch <= 2; launch++) {
			Activity splash = Robolectric.buildActivity(ZndlLaunchingActivity.class).setup().get();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
			for (int i = 0; i < 30; i++) { // three seconds for the screen's own requests
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("launch " + launch + ": " + screen.getName() + texts);
			File png = new File("target/screen-" + launch + "-" + screen.getSimpleName() + ".png");
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: " + png.getAbsolutePath());
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
