/*
 * Shows disclaimer text read from a raw resource as UTF-8, with a back button and a debug button.
 * The debug button toggles a "debug" flag in the private preferences "debugCfg". While the flag is
 * off, a tap asks for a password and compares it with the stored "passwd" value; a match sets the
 * flag and broadcasts COMMAND_OPEN_DEBUG. While the flag is on, one tap clears it and broadcasts
 * COMMAND_CLOSE_DEBUG.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;

public class ZndlDisclaimerActivity extends Activity{
	private Button mBtnDebug;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZndlDisclaimerActivity.this.finish();
			}
		});
		
		//debug button
		mBtnDebug = (Button)findViewById(R.id.btnTitleDebug);
		mBtnDebug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText passwordInput = new EditText(ZndlDisclaimerActivity.this);
				passwordInput.setFocusable(true);
				// Preferences are read on each tap, so the button reflects the flag's current
				// state.
				final SharedPreferences sp = getSharedPreferences("debugCfg", Context.MODE_PRIVATE);
				boolean debug = sp.getBoolean("debug", false);
				if (!debug) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ZndlDisclaimerActivity.this);
					dialogBuilder.setTitle("debug, 调试专用")
							.setIcon(R.drawable.prompt_ask).setView(passwordInput);
					dialogBuilder.setPositiveButton(R.string.prompt_btn_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								String input = passwordInput.getText().toString();
								if (input != null) {
									// Input must match the stored value exactly; with none stored,
									// a single-space default is used.
									String storedPsw = sp.getString("passwd", " ");
									if (storedPsw.equals(input)) {
										SharedPreferences.Editor editor = sp.edit();
										editor.putBoolean("debug", true);
										// commit writes synchronously, so the flag is saved before
										// the broadcast goes out.
										editor.commit();
										Intent intent = new Intent("com.smart.xjy.command.COMMAND_OPEN_DEBUG");
										ZndlDisclaimerActivity.this.sendBroadcast(intent);
										Toast.makeText(ZndlDisclaimerActivity.this, "Now enter debug mode!", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(ZndlDisclaimerActivity.this, "Wrong password!",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(ZndlDisclaimerActivity.this, "Wrong password!",
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.prompt_btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {
								di.dismiss();
							}
						});
					AlertDialog dialog = dialogBuilder.create();
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
				} else {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("debug", false);
					editor.commit();
					Intent intent = new Intent("com.smart.xjy.command.COMMAND_CLOSE_DEBUG");
					ZndlDisclaimerActivity.this.sendBroadcast(intent);
					Toast.makeText(ZndlDisclaimerActivity.this, "Debug is closed.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		TextView textDisclaimer = (TextView) findViewById(R.id.textDisclaimer);
		InputStream in = null;
		String strDisclaimer = null;
		
		try {
			in = getResources().openRawResource(R.raw.disclaimer);
			// The buffer is sized from available() and filled with a single read.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			strDisclaimer = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			
		} finally {
			// Closes the stream on success or failure; closeQuietly also accepts the null left
			// when opening fails.
			IOUtils.closeQuietly(in);
		}
		
		// If reading failed, strDisclaimer is still null and the TextView shows empty text.
		textDisclaimer.setText(strDisclaimer);
	}
}
