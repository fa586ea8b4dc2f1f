/*
 * Shows a static screen from the appcert layout, where a title-bar back button closes the
 * activity.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.welverex.hainanyiyou.android.R;

/**
 * 应用版权介绍界面
 * 
 */
public class ZndlAppCertActivity extends Activity {
	/** Debugging. */
    @SuppressWarnings("unused")
	private static final String TAG = ZndlAppCertActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcert);
		
		// This lookup must follow setContentView, because before that the view is not inflated and
		// the button would not be found.
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing returns the user to whichever screen started this one.
				finish();
			}
		});
	}
	
}
