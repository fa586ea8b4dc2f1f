/*
 * Collects answers to three survey questions plus a free-text suggestion and posts them to a
 * feedback server. The submit click checks both checkbox groups and the radio choice, stores the
 * answers in fields, and then starts a background thread running UploadFeedbackTask. That task
 * reads those fields, sends a multipart POST and reports back through mHandler. The handler,
 * created on the main thread in onCreate, shows a toast. On success it also closes the screen; on
 * failure the screen stays open so the user can try again.
 */
package cn.welverex.hainanyiyou.android.activitiy;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.util.Constants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 意见反馈
 * 
 */

public class ZndlFeedbackActivity extends Activity {
    /**
     * These answers are shared between two threads: the UI thread writes them on submit and the
     * upload thread reads them. strQuestion3 is written instead by the radio listener whenever the
     * choice changes.
     */
    private String strQuestion1;
    private String strQuestion2;
    private String strQuestion3;
    private String strSuggestion;

    /**
     * Layout ids of the first question's options. They are scanned in array order, so the
     * submitted text lists the checked options in this order.
     */
    private int[] checkBoxIds1 = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3,
            R.id.checkBox4, R.id.checkBox5 };
    private int[] checkBoxIds2 = { R.id.checkBox6, R.id.checkBox7, R.id.checkBox8,
            R.id.checkBox9, R.id.checkBox10, R.id.checkBox11 };

    /**
     * Receives what 0 for success and 1 for failure from the upload thread.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ZndlApplication.getInstance().addActivity(this);

        // The handler must exist before the submit button can start an upload that posts to it.
        initHandler();

        setupButtonsAndLayouts();
    }

    private void initHandler() {
        // The handler is created inside onCreate on the main thread, so it binds to the main
        // looper. Its handleMessage therefore runs where toasts and finish are allowed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.upload_feedback_success,
                            Toast.LENGTH_SHORT).show();
                    // Success closes the screen, while failure leaves the entered answers in place
                    // for another try.
                    finish();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), R.string.upload_feedback_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
    }

    private void setupButtonsAndLayouts() {
        View btnTitleBack = findViewById(R.id.l_back);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(R.string.feedback_title_text);

        final RadioButton radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        final RadioButton radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        final RadioButton radioButton3 = (RadioButton) findViewById(R.id.radioButton3);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiodGroup);
        // Stores the label of the chosen button rather than its id. Until a choice is made
        // strQuestion3 stays null, and submission is refused.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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
                int id;
                boolean isSuccess = false;
                String question1 = "";
                // Builds a pipe-joined list. For example, with checkbox texts A and C checked,
                // question1 becomes "|A|C", and replaceFirst strips the leading pipe to give
                // "A|C".
                for (int i = 0, length = checkBoxIds1.length; i < length; i++) {
                    id = checkBoxIds1[i];
                    CheckBox checkBox = (CheckBox) findViewById(id);
                    if (checkBox.isChecked()) {
                        isSuccess = true;
                        question1 += "|" + checkBox.getText();
                    }
                }
                // Returns at the first failed check, so later fields keep their previous values
                // and no upload starts.
                if (!isSuccess) {
                    Toast.makeText(getApplicationContext(), "请至少勾选第一个问题的一个选项",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                strQuestion1 = question1.replaceFirst("\\|", "");

                // isSuccess is reset so that the second group is judged on its own.
                isSuccess = false;
                String question2 = "";
                for (int i = 0, length = checkBoxIds2.length; i < length; i++) {
                    id = checkBoxIds2[i];
                    CheckBox checkBox = (CheckBox) findViewById(id);
                    if (checkBox.isChecked()) {
                        isSuccess = true;
                        question2 += "|" + checkBox.getText();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(getApplicationContext(), "请至少勾选第二个问题的一个选项",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                strQuestion2 = question2.replaceFirst("\\|", "");

                // isEmpty covers both null, when nothing was ever chosen, and an empty label.
                if (StringUtils.isEmpty(strQuestion3)) {
                    Toast.makeText(getApplicationContext(), "请勾选第三个问题的一个选项",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The suggestion may be empty; in that case it is sent as an empty part.
                strSuggestion = textSuggestion.getText().toString();

                startUploading();
            }
        });
    }

    /**
     * The network work runs off the main thread, because Android rejects blocking network I/O
     * there.
     */
    private void startUploading() {
        new Thread(new UploadFeedbackTask()).start();
    }

    /**
     * Wraps a bare what code in a new Message; no payload is attached.
     */
    private void sendMessage(Handler handler, int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * The four answers are built as multipart/form-data parts named question1, question2,
     * question3 and suggestion, and posted to Constants.FEEDBACK_URL.
     */
    public class UploadFeedbackTask implements Runnable {
        @Override
        public void run() {
            // A random UUID as the boundary makes a clash with answer text unlikely. The same
            // value goes into the Content-Type header and into every delimiter.
            String BOUNDARY = UUID.randomUUID().toString();
            String PREFIX = "--", LINEFEED = "\r\n";

            // Each part is built as "--BOUNDARY" and CRLF, then the Content-Disposition header, a
            // blank line, and finally the value followed by CRLF.
            StringBuilder item1 = new StringBuilder();
            item1.append(PREFIX).append(BOUNDARY).append(LINEFEED);
            item1.append("Content-Disposition: form-data; name=\"question1\"").append(LINEFEED)
                    .append(LINEFEED);
            item1.append(strQuestion1).append(LINEFEED);

            StringBuilder item2 = new StringBuilder();
            item2.append(PREFIX).append(BOUNDARY).append(LINEFEED);
            item2.append("Content-Disposition: form-data; name=\"question2\"").append(LINEFEED)
                    .append(LINEFEED);
            item2.append(strQuestion2).append(LINEFEED);

            StringBuilder item3 = new StringBuilder();
            item3.append(PREFIX).append(BOUNDARY).append(LINEFEED);
            item3.append("Content-Disposition: form-data; name=\"question3\"").append(LINEFEED)
                    .append(LINEFEED);
            item3.append(strQuestion3).append(LINEFEED);

            StringBuilder item4 = new StringBuilder();
            item4.append(PREFIX).append(BOUNDARY).append(LINEFEED);
            item4.append("Content-Disposition: form-data; name=\"suggestion\"").append(LINEFEED)
                    .append(LINEFEED);
            item4.append(strSuggestion).append(LINEFEED);

            // getBytes() with no argument encodes with the platform default charset.
            byte[] bytes1 = item1.toString().getBytes();
            byte[] bytes2 = item2.toString().getBytes();
            byte[] bytes3 = item3.toString().getBytes();
            byte[] bytes4 = item4.toString().getBytes();

            // The closing delimiter ends with two extra dashes, which marks the end of the
            // multipart body.
            String lastBoundary = LINEFEED + PREFIX + BOUNDARY + PREFIX + LINEFEED;
            byte[] lastParam = lastBoundary.getBytes();

            HttpURLConnection httpURLConn = null;
            OutputStream os = null;
            // Set only after getOutputStream succeeds, so disconnect is skipped when the
            // connection never opened.
            boolean isConnected = false;
            try {
                URL url = new URL(Constants.FEEDBACK_URL);
                httpURLConn = (HttpURLConnection) url.openConnection();
                // Ten-second limits apply to connecting and to each read. A stalled server
                // therefore ends in an exception and a failure message.
                httpURLConn.setConnectTimeout(10000);
                httpURLConn.setReadTimeout(10000);
                httpURLConn.setDoOutput(true);
                httpURLConn.setUseCaches(false);
                httpURLConn.setRequestMethod("POST");
                httpURLConn.setRequestProperty("Charset", "UTF-8");
                httpURLConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                // getOutputStream opens the connection, so every request property must be set
                // before this line.
                os = httpURLConn.getOutputStream();
                isConnected = true;
                os.write(bytes1);
                os.write(bytes2);
                os.write(bytes3);
                os.write(bytes4);
                os.write(lastParam);
                os.flush();
                // getResponseCode waits for the server's reply after the body has been sent.
                int code = httpURLConn.getResponseCode();
                // Only a 2xx answer means the server took the feedback.
                sendMessage(mHandler, code >= 200 && code < 300 ? 0 : 1);
            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or an I/O error, is reported as what
                // 1.
                sendMessage(mHandler, 1);
                e.printStackTrace();
            } finally {
                // closeQuietly accepts a null stream and swallows errors on close.
                IOUtils.closeQuietly(os);
                if (isConnected && httpURLConn != null) {
                    httpURLConn.disconnect();
                }
            }
        }
    }
}
