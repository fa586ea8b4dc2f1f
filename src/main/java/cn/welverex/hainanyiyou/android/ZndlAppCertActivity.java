/*
 * Shows the activity_appcert layout, and its title back button closes the screen.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ZndlAppCertActivity extends Activity {
	private static final String TAG = ZndlAppCertActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appcert);
		
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZndlAppCertActivity.this.finish();
			}
		});
	}
	
	
	
}
