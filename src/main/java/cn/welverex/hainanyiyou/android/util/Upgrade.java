/*
 * Checks a remote JSON version file for a newer build, asks the user to update, downloads the APK
 * to external storage behind a progress dialog, and opens the system installer only after the
 * file's package name and signatures match the running app. CheckUpdateTask does the HTTP fetch
 * off the UI thread and posts start and complete messages to mHandler. mHandler compares version
 * codes, records the outcome in the "Version" preferences, shows the confirm dialog and relays
 * both events to an optional external handler. Accepting starts a SiteFileFetch whose messages
 * drive pBar through progressHandler until DOWNLOAD_COMPLETE opens the installer. Both handlers
 * bind to the looper of the thread that builds the instance, so it must be created on a thread
 * that has one, such as the main thread.
 */
package cn.welverex.hainanyiyou.android.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.ApkUpdateInfo;
import cn.welverex.hainanyiyou.android.android.data.SiteInfoBean;
import cn.welverex.hainanyiyou.android.download.SiteFileFetch;
import cn.welverex.hainanyiyou.android.widget.GlobalAlertDialog;
import cn.welverex.hainanyiyou.android.widget.GlobalProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * 升级工具类 另外，该类不能进行线程的并发控制
 *
 */
public class Upgrade {

    private static final String TAG = Upgrade.class.getSimpleName();

    // 表示调用该升级功能的来源
    public static final int FROM_APP = 0;
    /**
     * Only FROM_MANUAL shows the checking spinner and the "no need to update" toast; FROM_APP
     * checks silently.
     */
    public static final int FROM_MANUAL = 1;

    /**
     * These what codes are the ones progressHandler handles; they reach it from the SiteFileFetch
     * that startDownload gives it to.
     */
    public static final int PBAR_MAX = 0;
    public static final int PBAR_UPDATE = 1;
    public static final int PBAR_CANCEL = 2;
    public static final int PBAR_SHOW = 3;
    public static final int DOWNLOAD_COMPLETE = 4;

    /**
     * mHandler handles these two codes and forwards each of them unchanged to mExternalHandler.
     */
    public static final int CHECK_APP_UPDATE_START = 100;
    public static final int CHECK_APP_UPDATE_COMPLETE = CHECK_APP_UPDATE_START + 1;

    private GlobalAlertDialog mUpdateDialog = null;
    /**
     * Set by parseUpdateJson2Bean before it returns a non-null bean; the confirm dialog needs that
     * bean, so startDownload always finds it set.
     */
    private SiteInfoBean mDownloadInfo = null;

    private Context mContext;
    private SiteFileFetch fileFetch;
    private int mFrom;

    private Handler mHandler;
    /**
     * Set only through the CheckUpdateTask(Handler) constructor; it stays null when the
     * no-argument task is used.
     */
    private Handler mExternalHandler;

    private ProgressDialog pBar;
    
    private GlobalProgressDialog mCheckProgressDialog = null;

    /**
     * 更新进度的handler
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        // Overrides dispatchMessage rather than handleMessage, so every message lands here; pBar
        // must exist, which holds only after startDownload.
        public void dispatchMessage(android.os.Message msg) {
        	Log.i(TAG, "progressHandler msg.what = " + msg.what);
        	switch(msg.what){
	        	case PBAR_UPDATE:
	        		// Index 0 is the total and index 1 is the bytes done; for example {5242880,
	        		// 2621440} gives "2.5M/5.0M".
	        		long[] sizes = (long[]) msg.obj;
	        		float totalMb = sizes[0] / 1024f / 1024f;
	        		float doneMb = sizes[1] / 1024f / 1024f;
	        		pBar.setProgressNumberFormat(String.format("%.1fM/%.1fM", doneMb, totalMb));
	        		
	        		// Progress stays in bytes to match the max that PBAR_MAX sets from arg1.
	        		pBar.setProgress((int) sizes[1]);
	        	break;
	        	case PBAR_MAX:
	        		pBar.setMax(msg.arg1);
        			// Before any progress arrives, a total of 5242880 bytes shows as "0.0M/5.0M".
        			pBar.setProgressNumberFormat(String.format("%.1fM/%.1fM", 0f, (msg.arg1 / 1024f / 1024f)));
	        	break;
	        	case PBAR_CANCEL:
	        		pBar.cancel();
	        	break;
	        	case PBAR_SHOW:
	        		pBar.show();
	        	break;
	        	case DOWNLOAD_COMPLETE:
	        		pBar.setMessage(getString(R.string.please_install));
	        		// cancel() also runs pBar's cancel listener, so fileFetch.siteStop() is called
	        		// here after a completed download too, before update() opens the installer.
	        		pBar.cancel();
	        		update();
	        	break;
        	}
        };
    };

    public Upgrade(Context context, int from) {
        mContext = context;
        mFrom = from;
        initHandler();
    }

    /**
     * 方便对handler调用的封装
     */
    private void onUpdateHandler(int what, Object obj) {
        if (mHandler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 解析升级配置文件
     */
    private ApkUpdateInfo parseUpdateJson2Bean(String json) {
        ApkUpdateInfo appUpdateInfo = null;
        String versionName;
        int versionCode;
        String updateContent;
        String apkUrl;
        String isUpdate;
        try {
            Log.i(TAG, json);

            // A missing key or a wrong type throws, so null is returned and neither mDownloadInfo
            // nor the preferences change.
            JSONObject appUpdate = new JSONObject(json);
            versionName = appUpdate.getString("appName");
            versionCode = appUpdate.getInt("appCode");
            updateContent = appUpdate.getString("updateContent");
            apkUrl = appUpdate.getString("apkUrl");
            isUpdate = appUpdate.getString("isUpdate");

            appUpdateInfo = new ApkUpdateInfo();
            appUpdateInfo.setAppVersionName(versionName);
            appUpdateInfo.setAppVersionCode(versionCode);
            appUpdateInfo.setUpdateContent(updateContent);
            appUpdateInfo.setDownloadUrl(apkUrl);
            appUpdateInfo.setForcedUpdating(isUpdate);

            // 保存 site info
            mDownloadInfo = new SiteInfoBean(apkUrl, Environment
                    .getExternalStorageDirectory().toString(),
                    Constants.APK_SAVE_NAME, 1);

            SharedPreferences sp = mContext.getSharedPreferences("Version", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("content", getString(R.string.please_update_app));
            edit.putString("apkUrl", apkUrl);
            edit.putString("isUpdate", isUpdate);
            // commit() writes synchronously on the handler's thread.
            edit.commit();

        } catch (Exception e) {
            appUpdateInfo = null;
            e.printStackTrace();
        }
        return appUpdateInfo;
    }

    /**
     * 初始化处理器
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Runs on the constructing thread's looper, so the UI work below is safe even though
        // CheckUpdateTask posts from a worker thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "msg.what = " + msg.what);
                switch(msg.what){
                	case CHECK_APP_UPDATE_COMPLETE:
    		        	stopProgressDialog();
    		            String json = (String) msg.obj;
    		            if (json != null) {
    		            	// 返回内容为空时不再通知外部handler
    		            	if (TextUtils.isEmpty(json)) {
    		            		break;
    		            	}
    		            	try {
    							// 比对版本信息
	                            JSONObject latestVer = new JSONObject(json);
	                            int latestVerCode = latestVer.getInt("appCode");
	                            int nowVerCode = SystemUtils.getVerCode(mContext);
	                            
	                            //有新版
	                            SharedPreferences sp = mContext.getSharedPreferences("Version", Context.MODE_PRIVATE);
	                            // With appCode 12 and a current code of 11, the dot flag is set
	                            // and the dialog shows; with 11 or lower the flag is cleared.
	                            if(latestVerCode > nowVerCode){
	                            	sp.edit().putBoolean("show_upgrade_dot", true).commit();
	                            	// If parsing fails the bean is null and
	                            	// showUpdateConfirmDialog returns without showing anything,
	                            	// though the dot flag is already set.
	                            	ApkUpdateInfo appUpdateInfo = parseUpdateJson2Bean(json);
	    		                    showUpdateConfirmDialog(appUpdateInfo);
	    		                    
	                            }else{
	                            	// 最新版,如果是手动检测，提示当期已经是最新版
	                            	if(FROM_MANUAL == mFrom){
	                            		Toast.makeText(mContext, getString(R.string.no_need_update), Toast.LENGTH_SHORT).show();
	                            	}
	                            	sp.edit().putBoolean("show_upgrade_dot", false).commit();
	                            }
    		            	} catch (Exception e) {
    		            		// A JSON error is only logged, and the external handler is still
    		            		// notified below.
    		            		e.printStackTrace();
    		            	} 		            	           	      		                           
    		            } 
    		            if(mExternalHandler != null){
    		            	mExternalHandler.sendEmptyMessage(CHECK_APP_UPDATE_COMPLETE);
    		            }
                	break;
                	case CHECK_APP_UPDATE_START:
                		if(FROM_MANUAL == mFrom){
                			startProgressDialog();
                		}
                		if(mExternalHandler != null){
                			mExternalHandler.sendEmptyMessage(CHECK_APP_UPDATE_START);
                		}
                	break;
                	
                }
            }

        };
    }

    /**
     * 显示更新确认框
     */
    private void showUpdateConfirmDialog(ApkUpdateInfo appUpdateInfo) {
        // Dismissing a still-showing earlier dialog keeps repeated checks from stacking dialogs.
        if (appUpdateInfo == null) return;
        // 检测之前是否存在当前的dialog
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }

        // 是否需要强制更新
        boolean isForcedUpdating = false;
        String strIsForceUpdating = appUpdateInfo.getForcedUpdating();
        // parseBoolean accepts only "true" in any case, so "1", "yes" or an empty value all mean
        // not forced.
        isForcedUpdating = TextUtils.isEmpty(strIsForceUpdating) == true ?
                false : Boolean.parseBoolean(strIsForceUpdating);
        final boolean forced = isForcedUpdating;
        mUpdateDialog = new GlobalAlertDialog.Builder(mContext)
                .setTitle(getString(R.string.app_update))
                .setCancelable(true)
                .setMessage(appUpdateInfo.getUpdateContent())
                .setPositiveButton(R.string.app_update_btn_comfire,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                startDownload();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.app_update_remind_later,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 如果是强制更新，则退出应用
                                if (forced) {
                                    forcedExitApp();
                                }
                            }
                        })
                .setOnKeyListener(!isForcedUpdating ? null : new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK &&
                                event.getAction() == KeyEvent.ACTION_UP) {
                            forcedExitApp();
                        }
                        // Returning false leaves the key to the dialog's default handling.
                        return false;
                    }
                })
                .create();
        mUpdateDialog.show();
    }

    /**
     * 直接强制退出应用程序
     */
    private void forcedExitApp() {
        // Kills this process at once, with no activity teardown.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 开始下载apk
     */
    private void startDownload() {
        // A new dialog is built for each download, replacing any earlier pBar that the handler
        // still refers to.
        pBar = new ProgressDialog(mContext);
        pBar.setButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 按钮事件
                        pBar.cancel();
                    }
                });
        pBar.setButton2(getString(R.string.bg_down),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss() does not fire the cancel listener, so the download keeps
                        // running and later messages still update the hidden dialog.
                        pBar.dismiss();
                    }
                });
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.please_wait));

        pBar.setCanceledOnTouchOutside(false);
        pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(TAG, "pbar onCancel");
                if (fileFetch != null) {
                    fileFetch.siteStop();
                }
            }
        });
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // 删除已存在的旧文件
        File apkFile = new File(mDownloadInfo.getSFilePath(), mDownloadInfo.getSFileName());
        Log.i(TAG, "file.path = " + apkFile.getAbsolutePath() + ";exists = " + apkFile.exists());
        // Deleting first keeps a stale or partial APK from being reused by the new fetch.
        if (apkFile.exists()) {
            Log.i(TAG, "file.delete():" + apkFile.delete());
        }
        try {
            // The fetch reports through progressHandler; an IOException here is only logged and no
            // progress messages follow.
            fileFetch = new SiteFileFetch(mDownloadInfo, progressHandler);
            fileFetch.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * 检测S/D卡空闲空间，是否足够下载所需资源
     *
     * @param size (单位：Byte;)
     */
    public boolean isEnoughForDownload(long size) {

        //获取外部存储路径
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        //获取block的数量
        int blockCount = statfs.getBlockCount();
        // The block count is only logged; the result uses just the available blocks.
        Log.i(TAG, "blockCounts " + blockCount);

        //可用的block数量
        int availableBlocks = statfs.getAvailableBlocks();
        Log.i(TAG, "avCounts " + availableBlocks);

        //block大小
        long blockSize = statfs.getBlockSize();
        Log.i(TAG, "blockSize " + blockSize);

        //可用的空间 = 可用的block数量 * block大小
        long spaceLeft = availableBlocks * blockSize;
        Log.i(TAG, "spaceLeft " + spaceLeft);
        Log.i(TAG, "downloadSize " + size);

        if (spaceLeft >= size) { // 可用存储空间，大于下载APK大小
            return true;
        }
        return false;
    }

    /**
     * 安装应用程序
     */
    private void update() {
        File apkFile = new File(Environment
                        .getExternalStorageDirectory().toString(),
                Constants.APK_SAVE_NAME);
        // Installation is refused unless the downloaded archive has this app's package name and
        // the same signatures.
        if (!isSignedAsInstalledApp(mContext, apkFile)) {
            Log.w(TAG, "apk package or signature does not match installed app: " + apkFile.getAbsolutePath());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // Uses a file Uri and starts the system package installer view for the APK.
        mContext.startActivity(intent);
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    public static boolean isSignedAsInstalledApp(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Fails when the archive cannot be parsed, carries no signatures, or has another
            // package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so the
            // sets must match exactly.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 异步线程：检测最新版本
     */
    public class CheckUpdateTask implements Runnable {

        public CheckUpdateTask() {
        }

        public CheckUpdateTask(Handler handler) {
            // Writes the outer instance's field, so the latest task built with a handler decides
            // where events are relayed.
            mExternalHandler = handler;
        }

        @Override
        public void run() {
        	// Clears any spinner left from an earlier check before a new one begins.
        	stopProgressDialog();
            HttpURLConnection httpConn = null;
            InputStream ips = null;
            String json = null;
            
            // Posted before the network call so a manual check shows its spinner while the request
            // runs.
            onUpdateHandler(CHECK_APP_UPDATE_START, null);          
            try {
                URL url = new URL("http://updates.example:8081/version/version-zh.json");
                httpConn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is ten seconds; no read timeout is set here.
                httpConn.setConnectTimeout(1000 * 10);
                httpConn.setDoInput(true); // 表示从服务器获取数据
                httpConn.setRequestProperty("Charset", "UTF-8");
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                httpConn.setRequestMethod("GET");
                httpConn.setUseCaches(false);

                ips = httpConn.getInputStream();
                json = JsonUtils.getInputStreamString(ips);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posted in finally so every run reports completion, with a null body after any
                // failure.
                onUpdateHandler(CHECK_APP_UPDATE_COMPLETE, json);
                IOUtils.closeQuietly(ips);
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
        }
    }

    private void startProgressDialog() {
        if (mCheckProgressDialog == null) {
            // The spinner is built lazily and reused until stopProgressDialog drops it.
            mCheckProgressDialog = GlobalProgressDialog.createDialog(mContext);
            mCheckProgressDialog.setMessage(mContext.getResources().getString(R.string.check_new_app));
        }
        mCheckProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (mCheckProgressDialog != null) {
        	mCheckProgressDialog.dismiss();
            // Nulling forces a fresh dialog on the next start.
            mCheckProgressDialog = null;
        }
    }

}
