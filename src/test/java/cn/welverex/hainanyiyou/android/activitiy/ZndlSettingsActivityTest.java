/*
 * Tests the settings screen and the screens it opens: dialling the service number, the disclaimer,
 * feedback, the update check and sharing. click() taps a view and returns the intent that tap
 * started, which is then replayed into the next screen where needed. The feedback tests post
 * through the app's upload and read the kept posts back over HTTP. They also make the upload fail
 * by pointing the HTTP proxy at a port with nothing listening. waitFor from MainActivityTest waits
 * for toasts, dialogs and finishing that follow background work.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.widget.GlobalAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZndlSettingsActivityTest {

	/** Settings as the home screen's settings button opens it (no extras). */
	private static Activity settings() {
		// Building the screen with no extras matches how the home screen's button opens it.
		return Robolectric.buildActivity(ZndlSettingsActivity.class).setup().get();
	}

	private static Intent click(Activity a, int id) {
		// The started intent is read right after the tap, so each call returns the intent that tap
		// started.
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeOpensSettingsWhichDialsAndShowsTheDisclaimer() {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(ZndlSettingsActivity.class.getName(),
				click(home, R.id.settings).getComponent().getClassName());
		Activity s = settings();
		Intent dial = click(s, R.id.layoutPhoneNumber);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialling only prefills the number; ACTION_DIAL does not place the call.
		assertEquals("tel:0898-12345678", dial.getDataString());
		Activity d = Robolectric.buildActivity(ZndlDisclaimerActivity.class, click(s, R.id.layoutDisclaimer))
				.setup().get();
		assertTrue(((TextView) d.findViewById(R.id.textDisclaimer)).getText().toString()
				.contains("本软件中的景点介绍、门票价格"));
	}

	@Test
	public void feedbackAsksForTheMissingAnswerThenSends() throws Exception {
		Activity f = Robolectric.buildActivity(ZndlFeedbackActivity.class, click(settings(), R.id.layoutFeedback))
				.setup().get();
		// The first two questions are answered and the third is left blank, so submitting is
		// refused with a toast naming the third question.
		f.findViewById(R.id.checkBox2).performClick();
		f.findViewById(R.id.checkBox7).performClick();
		f.findViewById(R.id.btnTitleSubmit).performClick();
		assertEquals("请勾选第三个问题的一个选项", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.checkBox4).performClick();
		f.findViewById(R.id.radioButton1).performClick();
		((EditText) f.findViewById(R.id.textSuggestion)).setText("多些语音讲解");
		f.findViewById(R.id.btnTitleSubmit).performClick();
		// A successful upload finishes the screen before its toast appears.
		MainActivityTest.waitFor(f::isFinishing);
		assertEquals(f.getString(R.string.upload_feedback_success), ShadowToast.getTextOfLatestToast());
		// what the server stand-in kept from the post
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.FEEDBACK_URL).openConnection();
		JSONArray kept = new JSONArray(IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8));
		JSONObject got = kept.getJSONObject(kept.length() - 1);
		// Checked boxes for one question are joined with "|" in the order they appear.
		assertEquals("应用商店|旅行社介绍", got.getString("question1"));
		assertEquals("语音讲解", got.getString("question2"));
		assertEquals("满意", got.getString("question3"));
		// The suggestion is trimmed before comparing, so padding around it is allowed.
		assertEquals("多些语音讲解", got.getString("suggestion").trim());
	}

	@Test
	public void feedbackSaysItFailedWhenTheServerIsUnreachable() throws Exception {
		Activity f = Robolectric.buildActivity(ZndlFeedbackActivity.class).setup().get();
		f.findViewById(R.id.checkBox1).performClick();
		f.findViewById(R.id.checkBox6).performClick();
		f.findViewById(R.id.radioButton3).performClick();
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port, and closing the socket right away leaves nothing
		// listening on it.
		try (ServerSocket gone = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		}
		try {
			// The submit then goes through the proxy on that closed port, and the connection
			// fails.
			f.findViewById(R.id.btnTitleSubmit).performClick();
			MainActivityTest.waitFor(() -> f.getString(R.string.upload_feedback_fail)
					.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The proxy port is restored in finally so later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
		// A failed upload keeps the screen open so the answers are not lost.
		assertTrue(!f.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewVersionOrSaysItIsCurrent() throws Exception {
		Activity s = settings();
		s.findViewById(R.id.layoutCheckUpdate).performClick();
		// A newer version brings up the app's own alert dialog; its second view holds the release
		// notes.
		MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GlobalAlertDialog);
		ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) box.getChildAt(0);
		assertEquals("1. 新增琼海景点语音导览\n2. 修复已知问题", ((TextView) root.getChildAt(1)).getText().toString());
		// An offered update also sets the upgrade dot flag in the "Version" preferences.
		assertTrue(s.getSharedPreferences("Version", 0).getBoolean("show_upgrade_dot", false));
		// installed as the server's appCode 2: checked by hand, it says so
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionCode = 2;
		s.findViewById(R.id.layoutCheckUpdate).performClick();
		MainActivityTest.waitFor(() -> s.getString(R.string.no_need_update).equals(ShadowToast.getTextOfLatestToast()));
		// The manual check then toasts that no update is needed and clears the dot flag.
		assertTrue(!s.getSharedPreferences("Version", 0).getBoolean("show_upgrade_dot", true));
	}

	@Test
	public void shareOffersQrCodeSmsAndTheChooser() {
		Activity s = settings();
		// The share row is the last child of the container that holds the update row.
		ViewGroup rows = (ViewGroup) s.findViewById(R.id.layoutCheckUpdate).getParent();
		Intent[] sent = new Intent[3];
		for (int which = 0; which < 3; which++) {
			rows.getChildAt(rows.getChildCount() - 1).performClick(); // 分享给好友
			// Each pass opens the share dialog again and picks one item: 0 is the QR code, 1 is
			// SMS, 2 is the chooser.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			sent[which] = shadowOf(s).getNextStartedActivity();
		}
		assertEquals(Zndl2DCodeActivity.class.getName(), sent[0].getComponent().getClassName());
		// Building the QR code screen from its intent checks that it starts with the extras it was
		// given.
		Robolectric.buildActivity(Zndl2DCodeActivity.class, sent[0]).setup();
		assertEquals("smsto:", sent[1].getDataString());
		assertEquals("海南易游客户端下载地址: http://www.sample-app.example", sent[1].getStringExtra("sms_body"));
		// The chooser wraps the real send intent in EXTRA_INTENT, and the share text is read from
		// that inner intent.
		Intent send = sent[2].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, sent[2].getAction());
		assertEquals("请您在浏览器中打开 www.sample-app.example 分享本应用", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
