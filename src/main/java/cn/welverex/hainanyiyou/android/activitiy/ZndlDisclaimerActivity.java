/*
 * Shows the disclaimer text, read from the raw resource disclaimer and decoded as UTF-8, under a
 * title set from string resources; the l_back view finishes the activity. The activity registers
 * itself with ZndlApplication on creation.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;

/**
 * 免责声明界面
 * 
 */
public class ZndlDisclaimerActivity extends Activity{
	private Button mBtnDebug;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		ZndlApplication.getInstance().addActivity(this);
		findViewById(R.id.l_back).setOnClickListener(
				new View.OnClickListener() {
			public void onClick(View v) {
				finish();						
			}
		});
		((TextView)findViewById(R.id.title_tv)).setText(R.string.disclaimer_title_text);
		
		TextView textDisclaimer = (TextView) findViewById(R.id.textDisclaimer);
		String strDisclaimer = null;
		InputStream in = null;

		try {
			in = getResources().openRawResource(R.raw.disclaimer);
			// Sizes the buffer from available(), taking it as the whole resource length, and fills
			// it with one read.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			strDisclaimer = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {

		} finally {
			// Closes the stream whether or not reading failed, ignoring a null stream or a failing
			// close.
			IOUtils.closeQuietly(in);
		}
		textDisclaimer.setText(strDisclaimer);
		
	}
}
