/*
 * Shows the QR code layout and closes when the title-bar back button is tapped; nothing else
 * happens here.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.welverex.hainanyiyou.android.R;

/**
 * 二维码界面
 * 
 */
public class Zndl2DCodeActivity extends Activity {
	private static final String QR_CODE_URL = "http://www.scenic-app.example";
	/** Debugging. */
    @SuppressWarnings("unused")
	private static final String TAG = Zndl2DCodeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_2dcode);

		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		// Finishing returns to whichever screen started this one.
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
