/*
 * Starts Baidu Map navigation between two points, either at once or from a prompt that first
 * offers the Baidu Map app. showDownloadMapDialog builds a GlobalAlertDialog whose positive button
 * calls openBaiduNavi with the same arguments and whose negative button asks OpenClientUtil for
 * the latest Baidu Map app. openBaiduNavi packs the points and names into a NaviParaOption and
 * hands it to BaiduMapNavigation.
 */
package cn.welverex.hainanyiyou.android.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.widget.GlobalAlertDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;

/**
 * 百度导航工具 (as DaolanFragment and MZTJsInterface do it for themselves).
 */
public class NaviUtils {

	private static final String TAG = NaviUtils.class.getSimpleName();

	/**
	 * 提示安装百度地图: one button navigates anyway, the other fetches the Baidu Map app.
	 */
	public static void showDownloadMapDialog(final Context ctx, final LatLng startPoint,
			final LatLng endPoint, final String endname) {
		GlobalAlertDialog dialog = new GlobalAlertDialog.Builder(ctx)
				.setTitle(ctx.getString(R.string.tip_text))
				.setCancelable(true)
				.setMessage(ctx.getString(R.string.bdmap_not_install))
				.setPositiveButton(ctx.getString(R.string.wyb), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog is closed before navigation starts; GlobalAlertDialog's own
						// click handler then dismisses only if it is still showing, so it is not
						// dismissed twice.
						dialog.dismiss();
						// 启动导航
						openBaiduNavi(ctx, startPoint, endPoint, endname);
					}
				})
				.setNegativeButton(ctx.getString(R.string.bdmap_app_navi), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OpenClientUtil.getLatestBaiduMapApp(ctx);
					}
				}).create();
		dialog.show();
	}

	/**
	 * 调起百度导航app, from startPoint ("my position") to endPoint.
	 */
	public static void openBaiduNavi(Context ctx, LatLng startPoint, LatLng endPoint, String endname) {
		// startPoint must not be null: its fields are read for this log line before anything else
		// runs.
		LogUtil.i(TAG, "---openBaiduNavi---" + startPoint.latitude + "," + startPoint.longitude);
		// 构建 导航参数
		NaviParaOption para = new NaviParaOption();
		para.startPoint(startPoint);
		// The start is always labelled with the R.string.wdwz text, whatever point is passed as
		// startPoint.
		para.startName(ctx.getString(R.string.wdwz));
		para.endPoint(endPoint);
		para.endName(endname);
		try {
			// If the installed Baidu Map app can not navigate, the exception is only printed; the
			// caller gets no sign that nothing opened.
			BaiduMapNavigation.openBaiduMapNavi(para, ctx);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
		}
	}

}
