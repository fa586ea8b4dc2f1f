/*
 * Lets components reach the application, its preference wrappers and configuration.
 */
package cn.welverex.hainanyiyou.android.app;

public interface ZndlComponentContext {

    ZndlApplication getZndlApplication();

    ZndlApplication.ProfilePreferences getProfilePreferences();

    ZndlApplication.SettingPreferences getSettingPreferences();

    ZndlApplication.Config getConfig();

}
