/*
 * Splash screen that waits two seconds and then opens either the first-launch screen or the main
 * screen, depending on a stored flag. It finishes itself so that Back does not return to it.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;

public class ZndlLaunchingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launching);

        ZndlApplication.getInstance().addActivity(this);

        // The Handler is created on the main thread, so the runnable runs there once the 2000 ms
        // delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the flag "test" from the preferences file "first". If it is absent it
                // counts as false, which sends the user to FirstLaunchAcitivity.
                boolean isFirstLaunch = getSharedPreferences("first", Context.MODE_PRIVATE)
                        .getBoolean("test", false);
                Intent intent = null;
                if (!isFirstLaunch) {
                    intent = new Intent(ZndlLaunchingActivity.this, FirstLaunchAcitivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(ZndlLaunchingActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 2000);
    }
}
