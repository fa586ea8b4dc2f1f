package cn.welverex.hainanyiyou.android.navi;

import cn.welverex.hainanyiyou.android.test.SceneWebFragment;

/**
 * 景点网页 tab of DaohangActivity: test.SceneWebFragment's WebView with MZTJsInterface as "mzt",
 * loading the page of its "url" argument.
 */
public class ScenicsWebFragment extends SceneWebFragment {
}
