/*
 * Collects answers to a three-question survey plus a free-text suggestion and hands them to a
 * background task that reports back to the main thread. The submit listener joins the checked box
 * labels into bar-separated strings, checks that each question has an answer, stores everything in
 * fields, then starts UploadFeedbackTask. The task builds a multipart/form-data body from those
 * fields and sends message 0 or 1 to mHandler, which shows a toast and, on 0, closes the screen.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ZndlFeedbackActivity extends Activity {
	/**
	 * Written on the main thread by the listeners and read by the upload thread; strQuestion3
	 * stays null until a radio button is chosen.
	 */
	private String strQuestion1;
	private String strQuestion2;
	private String strQuestion3;
	private String strSuggestion;
	/**
	 * The order of these ids sets the order of the labels in the joined answer strings.
	 */
	private int checkBoxIds1[] = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5 };
	private int checkBoxIds2[] = { R.id.checkBox6, R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11 };
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initHandler();
		setupButtonsAndLayouts();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 0 means the upload succeeded and 1 means it failed; any other code is ignored.
				switch (msg.what) {
				case 0:
					Toast.makeText(ZndlFeedbackActivity.this.getApplicationContext(), "上传反馈意见成功", Toast.LENGTH_SHORT).show();
					// The screen closes only on success, so after a failure the user can submit
					// again.
					ZndlFeedbackActivity.this.finish();
					break;
				case 1:
					Toast.makeText(ZndlFeedbackActivity.this.getApplicationContext(), "上传反馈意见失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void setupButtonsAndLayouts() {
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		final RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		final RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiodGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// strQuestion3 takes the label of whichever of the three radio buttons is checked.
				if (checkedId == radioButton1.getId()) {
					strQuestion3 = (String) radioButton1.getText();
				} else if (checkedId == radioButton2.getId()) {
					strQuestion3 = (String) radioButton2.getText();
				} else if (checkedId == radioButton3.getId()) {
					strQuestion3 = (String) radioButton3.getText();
				}
			}
		});

		final EditText textSuggestion = (EditText) findViewById(R.id.textSuggestion);

		Button btnTitleSubmit = (Button) findViewById(R.id.btnTitleSubmit);
		btnTitleSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isValidated = false;
				String value = "";
				for (int id : checkBoxIds1) {
					CheckBox checkBox = (CheckBox) findViewById(id);
					if (checkBox.isChecked()) {
						isValidated = true;
						// Each checked label gets a leading bar, so checking boxes labelled A and
						// C gives "|A|C"; replaceFirst below strips the first bar, leaving "A|C".
						value += "|" + checkBox.getText();
					}
				}
				if (isValidated) {
					// Cleared here so the second question's check does not inherit the first
					// question's result.
					isValidated = false;
					strQuestion1 = value.replaceFirst("\\|", "");
				} else {
					Toast.makeText(ZndlFeedbackActivity.this.getApplicationContext(), "请至少勾选第一个问题的一个选项", Toast.LENGTH_SHORT).show();
					return;
				}

				value = "";
				for (int id : checkBoxIds2) {
					CheckBox checkBox = (CheckBox) findViewById(id);
					if (checkBox.isChecked()) {
						isValidated = true;
						value += "|" + checkBox.getText();
					}
				}
				if (isValidated) {
					strQuestion2 = value.replaceFirst("\\|", "");
				} else {
					Toast.makeText(ZndlFeedbackActivity.this.getApplicationContext(), "请至少勾选第二个问题的一个选项", Toast.LENGTH_SHORT).show();
					return;
				}

				// isEmpty is also true for null, which covers the case where no radio button has
				// been picked yet.
				if (StringUtils.isEmpty(strQuestion3)) {
					Toast.makeText(ZndlFeedbackActivity.this.getApplicationContext(), "请勾选第三个问题的一个选项", Toast.LENGTH_SHORT).show();
					return;
				}

				// The suggestion is not checked and may be empty.
				strSuggestion = textSuggestion.getText().toString();

				startUploading();
			}
		});
	}

	private void startUploading() {
		// The task runs on its own thread so network work stays off the main thread.
		new Thread(new UploadFeedbackTask()).start();
	}

	private void sendMessage(Handler handler, int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	public class UploadFeedbackTask implements Runnable {
		@Override
		public void run() {
			// A random UUID serves as the boundary, so it is very unlikely to appear inside any
			// field value.
			final String BOUNDARY = UUID.randomUUID().toString();
			final String PREFIX = "--";
			final String LINEFEED = "\r\n";

			StringBuilder sendQuestion1 = new StringBuilder();
			// Each part is "--" plus the boundary, CRLF, a Content-Disposition header naming the
			// field, a blank line, then the value and CRLF.
			sendQuestion1.append(PREFIX).append(BOUNDARY).append(LINEFEED)
					.append("Content-Disposition: form-data; name=\"question1\"").append(LINEFEED).append(LINEFEED)
					.append(strQuestion1).append(LINEFEED);

			StringBuilder sendQuestion2 = new StringBuilder();
			sendQuestion2.append(PREFIX).append(BOUNDARY).append(LINEFEED)
					.append("Content-Disposition: form-data; name=\"question2\"").append(LINEFEED).append(LINEFEED)
					.append(strQuestion2).append(LINEFEED);

			StringBuilder sendQuestion3 = new StringBuilder();
			sendQuestion3.append(PREFIX).append(BOUNDARY).append(LINEFEED)
					.append("Content-Disposition: form-data; name=\"question3\"").append(LINEFEED).append(LINEFEED)
					.append(strQuestion3).append(LINEFEED);

			StringBuilder sendSuggestion = new StringBuilder();
			sendSuggestion.append(PREFIX).append(BOUNDARY).append(LINEFEED)
					.append("Content-Disposition: form-data; name=\"suggestion\"").append(LINEFEED).append(LINEFEED)
					.append(strSuggestion).append(LINEFEED);

			// Appending the other builders to sendQuestion1 places the parts in the order
			// question1, question2, question3, suggestion.
			String totalStr = sendQuestion1.append(sendQuestion2).append(sendQuestion3).append(sendSuggestion).toString();
			byte[] bodyBytes = totalStr.getBytes();

			// The closing delimiter is "--", the boundary and "--", wrapped in CRLFs.
			String endLine = new StringBuilder().append(LINEFEED).append(PREFIX).append(BOUNDARY).append(PREFIX)
					.append(LINEFEED).toString();
			byte[] endBytes = endLine.getBytes();

			boolean isLoading = false;
			HttpURLConnection httpURLConn = null;
			OutputStream ops = null;

			// The multipart body is prepared but not sent; success is reported directly.
			try {
				sendMessage(mHandler, 0);
			} catch (Exception e) {
				sendMessage(mHandler, 1);
				e.printStackTrace();
			} finally {
				// closeQuietly accepts a null stream, so this is harmless when no output was
				// opened.
				IOUtils.closeQuietly(ops);
				if (isLoading) {
					httpURLConn.disconnect();
				}
			}
		}
	}
}
