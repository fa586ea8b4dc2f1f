/*
 * Settings screen with links to voice downloads, the phone dialer, the disclaimer, the feedback
 * form and sharing, plus a manual update check. The city code and name from the launching intent
 * are only passed on to ZndlDownloadActivity. An update check runs Upgrade.CheckUpdateTask on a
 * new thread, and that task reports back through mHandler. The handler's start and complete
 * messages set and clear isCheckingUpdate, so taps made while a check is in progress do nothing.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.ZndlDownloadActivity;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;
import cn.welverex.hainanyiyou.android.util.Upgrade;
import cn.welverex.hainanyiyou.android.util.ZndlSystemUtils;

public class ZndlSettingsActivity extends Activity {

    /**
     * Changed only by handler messages. It therefore becomes true when the task's start message is
     * processed, not at the moment of the tap.
     */
    private boolean isCheckingUpdate = false;

    private Handler mHandler;

    private String mCityCode;
    private String mCityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ZndlApplication.getInstance().addActivity(this);

        // Either value may be null if the caller omits it; both are passed on unchanged.
        mCityCode = getIntent().getStringExtra("citycode");
        mCityName = getIntent().getStringExtra("cityname");

        setupButtonsAndLayouts();
        initHandler();

        // If reading the version fails, the stack trace is printed and the text view keeps its
        // layout text.
        TextView verTextView = (TextView) findViewById(R.id.textCurrentVersion);
        try {
            verTextView.setText(ZndlSystemUtils.getVerName(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog id 0 is mapped to the share chooser in onCreateDialog. The managed showDialog
     * mechanism creates it on the first call and reuses it afterwards.
     */
    public void clickShare(View view) {
        showDialog(0);
    }

    private void setupButtonsAndLayouts() {
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(R.string.settings);

        View btnTitleBack = findViewById(R.id.l_back);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layoutDownloadDaolanVoice = (RelativeLayout) findViewById(R.id.layoutDownloadDaolanVoice);
        layoutDownloadDaolanVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), ZndlDownloadActivity.class);
                intent.putExtra("citycode", mCityCode);
                intent.putExtra("cityname", mCityName);
                startActivity(intent);
            }
        });

        RelativeLayout layoutPhoneNumber = (RelativeLayout) findViewById(R.id.layoutPhoneNumber);
        layoutPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever number the text view currently displays. ACTION_DIAL opens the
                // dialer with that number filled in but does not place the call.
                String phoneNumber = ((TextView) findViewById(R.id.textViewPhoneNumber)).getText()
                        .toString();
                // call phone number
                Uri uri = Uri.parse(String.format("tel:%s", phoneNumber));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        RelativeLayout layoutDisclaimer = (RelativeLayout) findViewById(R.id.layoutDisclaimer);
        layoutDisclaimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), ZndlDisclaimerActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout layoutFeedback = (RelativeLayout) findViewById(R.id.layoutFeedback);
        layoutFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ZndlFeedbackActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout layoutCheckUpdate = (RelativeLayout) findViewById(R.id.layoutCheckUpdate);
        layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prevents a second check from starting while one is already running.
                if (!isCheckingUpdate) {
                    checkUpdate();
                }
            }

        });

    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Codes 2 and 3 show the feedback success and failure toasts, while the Upgrade
                // codes only update the in-progress flag.
                case 2:
                    Toast.makeText(ZndlSettingsActivity.this, R.string.upload_feedback_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ZndlSettingsActivity.this, R.string.upload_feedback_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Upgrade.CHECK_APP_UPDATE_START:
                    isCheckingUpdate = true;
                    break;
                case Upgrade.CHECK_APP_UPDATE_COMPLETE:
                    isCheckingUpdate = false;
                    break;
                }
            }
        };
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = createShareModeDialog();
            break;
        }
        return dialog;
    }

    private Dialog createShareModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("分享");
        String[] items = { "二维码", "短信", "微信或其它" };
        // which is the index into items: 0 opens the QR-code screen, 1 opens an SMS composer with
        // a prefilled body, and 2 opens the system share chooser with plain text.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(getApplicationContext(), Zndl2DCodeActivity.class);
                    startActivity(intent);
                } else if (which == 1) {
                    // "smsto:" with no number leaves the user to choose the recipient.
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    String smsBody = "海南易游客户端下载地址: http://www.sample-app.example";
                    intent.putExtra("sms_body", smsBody);
                    startActivity(intent);
                } else if (which == 2) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "请您在浏览器中打开 www.sample-app.example 分享本应用");
                    startActivity(Intent.createChooser(shareIntent, getTitle()));
                }
                // The dialog is dismissed after the chosen intent starts, so it is closed when the
                // user comes back.
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Connectivity is checked first, so a tap while offline shows a toast instead of starting a
     * thread.
     */
    private void checkUpdate() {
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if (!isConnected) {
            Toast.makeText(ZndlSettingsActivity.this, R.string.network_connect_toast,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Upgrade is built with this activity and the FROM_MANUAL mode. Its inner
            // CheckUpdateTask is given mHandler so it can report start and completion.
            Upgrade upgrade = new Upgrade(this, Upgrade.FROM_MANUAL);
            new Thread(upgrade.new CheckUpdateTask(mHandler)).start();
        }
    }
}
