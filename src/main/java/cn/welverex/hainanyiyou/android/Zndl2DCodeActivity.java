/*
 * Shows the activity_2dcode layout, and its title back button closes the screen.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Zndl2DCodeActivity extends Activity{
	private static final String TAG = Zndl2DCodeActivity.class.getName();
	private static final String QR_CODE_URL = "http://www.sample-site.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_2dcode);
		
		// The back button is the only control wired here.
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Zndl2DCodeActivity.this.finish();
			}
		});
		
	}
	
	
}
