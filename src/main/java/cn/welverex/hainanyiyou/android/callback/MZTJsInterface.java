/*
 * Turns calls from a web page's JavaScript into native actions: confirming and then dialing or
 * copying text, opening another web page, closing the page, playing video or signalling audio, and
 * routing to map navigation. Every method works through the one Context passed to the constructor.
 * newWindow, isBack and backToMap cast it to Activity, and the non-"-1" branch of backToMap casts
 * it to MZTWebActivity, so the object must be created with the hosting activity. In backToMap, the
 * id either starts Baidu Maps navigation from the current location or hands the spot back to the
 * calling activity through setResult.
 */
package cn.welverex.hainanyiyou.android.callback;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.activitiy.MZTWebActivity;
import cn.welverex.hainanyiyou.android.activitiy.VideoPlayerActivity;
import cn.welverex.hainanyiyou.android.navi.DaohangActivity;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.util.Configure;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.NaviUtils;
import cn.welverex.hainanyiyou.android.util.SystemUtils;
import cn.welverex.hainanyiyou.android.widget.GlobalAlertDialog;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;

public class MZTJsInterface {
    private static final String TAG = MZTJsInterface.class.getSimpleName();
    /**
     * Used for dialogs, resources, intents and system services; it must be an Activity wherever a
     * method casts it.
     */
    private Context ctx;

    public MZTJsInterface(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * @param number 号码
     *               拨号
     * @return void
     */
    @JavascriptInterface
    public void call(final String number) {
        Log.i(TAG, "call num:" + number);
        // The dial intent is sent only from the positive button. The negative listener is empty,
        // and setCancelable(true) also lets the user dismiss the dialog without acting.
        GlobalAlertDialog dialog = new GlobalAlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.tip_text))
                .setCancelable(true).setMessage(ctx.getString(R.string.dial) + "  " + number)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        ctx.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
        dialog.show();
    }


    /**
     * @param newUrl 链接
     *               打开一个新窗口
     * @return void
     */
    @JavascriptInterface
    public void newWindow(String newUrl) {
        Log.i(TAG, "newWindow url = " + newUrl);
        String serverPath = "http://www.portal.example";
        // Started with request code 100 from the Activity the page is in.
        Intent intent = new Intent(ctx, MZTWebActivity.class);
        // newUrl is appended straight after serverPath with no separator added, so the page must
        // pass a path that begins with "/".
        intent.putExtra("url", serverPath + newUrl);
        ((Activity) ctx).startActivityForResult(intent, Configure.SCENE_NEW_WINDOW_REQUEST_CODE);
    }

    @JavascriptInterface
    public void showSchedule(String productId) {
    }

    /**
     * 退出当前窗口
     * @return void
     */
    @JavascriptInterface
    public void isBack() {
        // Finishing the host activity closes the page the script is running in.
        Log.e("devlog", "isBack -------- ");
        ((Activity) ctx).finish();
    }

    /**
     * 退出当前网页，返回地图
     * @return void
     */
    @JavascriptInterface
    public void backToMap(String id, String lat, String lon, String name) {
        LogUtil.i(TAG, "backToMap id = " + id + ";lat = " + lat + ";lon = " + lon + ";name = " + name);
        Intent mapIntent = new Intent(ctx, DaohangActivity.class);
        // Calling equals on id throws if the page passes null.
        if (id.equals("-1")) {
            //id=-1表示当前的实时位置到目标目的地;

            double dLon = Double.parseDouble(lon);
            // lat and lon arrive as text, and parseDouble throws NumberFormatException on
            // non-numeric input. Note that LatLng takes latitude first.
            double dLat = Double.parseDouble(lat);
            LatLng endpt = new LatLng(dLat, dLon);

            // If the location manager or its last location is null, these stay 0 and navigation
            // starts from (0, 0).
            double myLon = 0;
            double myLat = 0;

            //开始点设置为当前
            MyLocationData myLoc = null;
            MyLocationManager locMng = MyLocationManager.getInstance(ctx);
            if (locMng != null) {
                myLoc = locMng.getAppLocData();
                if (myLoc != null) {
                    myLon = myLoc.longitude;
                    myLat = myLoc.latitude;
                }
            }

            LogUtil.i(TAG, "backToMap longitude == " + myLon + " latitude == " + myLat);

            //设置起点位置
            LatLng startpt = new LatLng(myLat, myLon);
            // The check uses the Baidu Maps package name. If it is missing, NaviUtils offers a
            // download; otherwise NaviUtils starts navigation directly.
            if (!SystemUtils.isAvailable(ctx, "com.baidu.BaiduMap")) {
                // 手机里未安装百度地图
                LogUtil.i(TAG, ctx.getString(R.string.bdmap_not_install));
                NaviUtils.showDownloadMapDialog(ctx, startpt, endpt, name);
            } else {
                NaviUtils.openBaiduNavi(ctx, startpt, endpt, name);
            }
        } else {
            // lat and lon are passed on unparsed as strings, and the name goes under the key
            // "spotName". The activity that started this page receives them in onActivityResult
            // with result code FROM_SCENE_DETAIL_RESULT_CODE once finish runs.
            Bundle b = new Bundle();
            b.putString("id", id);
            b.putString("lat", lat);
            b.putString("lon", lon);
            b.putString("spotName", name);

            mapIntent.putExtras(b);
            ((MZTWebActivity) ctx).setResult(Configure.FROM_SCENE_DETAIL_RESULT_CODE, mapIntent);
            ((MZTWebActivity) ctx).finish();
        }
    }

    /**
     * @param startPoint
     * @param endPoint
     * @param endname
     * @return void
     * @MethodName : showDownloadMapDialog
     * @Description : 提示安装百度地图
     */

    public void showDownloadMapDialog(final LatLng startPoint, final LatLng endPoint, final String endname) {
        // Both buttons dismiss the dialog first. The positive one starts navigation with the given
        // points, and the negative one asks OpenClientUtil to fetch the Baidu Maps app.
        GlobalAlertDialog dialog = new GlobalAlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.tip_text))
                .setCancelable(true).setMessage(ctx.getString(R.string.bdmap_not_install))
                .setPositiveButton(ctx.getString(R.string.wyb), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // 启动导航
                        openBaiduNavi(startPoint, endPoint, endname);
                    }
                })
                .setNegativeButton(ctx.getString(R.string.bdmap_not_install), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OpenClientUtil.getLatestBaiduMapApp(ctx);
                    }
                }).create();
        dialog.show();
    }

    /**
     * @param startPoint
     * @param endPoint
     * @return void
     * @MethodName openBaiduNavi
     * @Description 调起百度导航app
     */
    private void openBaiduNavi(LatLng startPoint, LatLng endPoint, String endname) {
        Log.i(TAG, "---openBaiduNavi---" + startPoint.latitude + "," + startPoint.longitude);
        // 构建 导航参数
        NaviParaOption para = new NaviParaOption();
        // The start is labelled with the wdwz string resource and the end with endname, which the
        // navigation app shows as the two place names.
        para.startPoint(startPoint);
        para.startName(ctx.getResources().getString(R.string.wdwz));
        para.endPoint(endPoint);
        para.endName(endname);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, ctx);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param text
     * @return void
     * @MethodName copy
     * @Description 复制文本到剪贴板
     */
    @JavascriptInterface
    public void copy(final String text) {
        GlobalAlertDialog dialog = new GlobalAlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.tip_text))
                .setCancelable(true).setMessage(ctx.getString(R.string.copy) + "  " + text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // android.content.ClipboardManager exists from API 11. At API 11 exactly,
                        // this test still picks the older android.text type, which works because
                        // the newer class extends it.
                        if (Build.VERSION.SDK_INT > 11) {
                            ClipboardManager c = (ClipboardManager) ctx
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            c.setText(text);
                        } else {
                            android.text.ClipboardManager c = (android.text.ClipboardManager) ctx
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            c.setText(text);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        dialog.show();
    }

    @JavascriptInterface
    public void playVideo(String url) {
        Log.i(TAG, "playVideo videoUrl = " + url);

        // The URL is passed unchanged as the "url" extra to VideoPlayerActivity.
        onPlayVideo(url);

    }

    private void onPlayVideo(String videoPath) {
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("url", videoPath);
        ctx.startActivity(intent);
    }

    //播放音频
    @JavascriptInterface
    public void playAudio(String str) {
        Log.i(TAG, "play web Audio str = " + str);
        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app. The broadcast carries only the
        // action and no extras.
        intent.setPackage(ctx.getPackageName());
        intent.setAction("cn.welverex.hainanyy.webaudioplaying.Action");
        ctx.sendBroadcast(intent);
    }


}
