/*
 * A base activity that, in onCreate, caches the application singleton and the profile preferences,
 * setting preferences and config it provides. It then serves them through ZndlComponentContext.
 */
package cn.welverex.hainanyiyou.android.app;

import android.app.Activity;
import android.os.Bundle;

public class ZndlActivity extends Activity implements ZndlComponentContext {

	protected ZndlApplication mZndlApplication;

	protected ZndlApplication.ProfilePreferences mProfilePreferences;
	protected ZndlApplication.SettingPreferences mSettingPreferences;
	protected ZndlApplication.Config mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs after super.onCreate. Before onCreate every getter returns null, so subclasses
		// must call super.onCreate before they use these fields.
		mZndlApplication = ZndlApplication.getInstance();
		mProfilePreferences = mZndlApplication.getProfilePreferences();
		mSettingPreferences = mZndlApplication.getSettingPreferences();
		mConfig = mZndlApplication.getConfig();
	}

	/*
	 * implement ZndlComponentContext.
	 * 
	 * @see cn.welverex.hainanyiyou.android.app.ZndlComponentContext
	 */
	@Override
	public ZndlApplication.ProfilePreferences getProfilePreferences() {
		// Returns the reference read once in onCreate; it does not ask the application again.
		return mProfilePreferences;
	}

	@Override
	public ZndlApplication.SettingPreferences getSettingPreferences() {
		return mSettingPreferences;
	}

	@Override
	public ZndlApplication.Config getConfig() {
		return mConfig;
	}

	@Override
	public ZndlApplication getZndlApplication() {
		return mZndlApplication;
	}
}
