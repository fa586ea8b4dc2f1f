/*
 * Runs a settings screen whose rows open other activities, dial the number shown on screen, share
 * the app, and check for and install a newer APK. An update check runs on a worker thread: it
 * reads a version JSON, saves its update text and APK URL in the "Version" preferences, and posts
 * a code to mHandler, which shows toasts or dialogs on the UI thread. Confirming an update calls
 * startDownload, then isDownUpdate, which either installs an APK already on external storage or
 * downloads one on the downApk thread. The download thread and the UI thread share pBar, isStop
 * and isDown, and initHandler must run before any worker posts to mHandler.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.PackageUtils;
import cn.welverex.hainanyiyou.android.util.Upgrade;
import cn.welverex.hainanyiyou.android.util.ZndlSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class ZndlSettingsActivity extends Activity
{
    private final String TAG = ZndlSettingsActivity.class.getSimpleName();

    /**
     * Set to false when the download thread starts and back to true only when the bytes written
     * reach the declared length; with isStop it decides whether to install or delete the file.
     */
    boolean isDown = true;
    /**
     * Recreated on every startDownload call; the download thread sets its max and progress, and
     * both handler code 4 and down() cancel it.
     */
    ProgressDialog pBar;
    /**
     * Holds the most recent download thread; the cancel listener sets isStop only once a thread
     * has been assigned here.
     */
    Thread downApk;

    /**
     * Taken from the launching intent's extras and passed on unchanged to the download screen;
     * each is null when the extra is absent.
     */
    private String mCityCode;
    private String mCityName;

    /**
     * Rating from the feedback dialog in the range 1 to 3, reset to 1 each time that dialog is
     * built.
     */
    private int mAppraisal;

    /**
     * Set by the progress dialog's cancel listener on the UI thread and checked by the download
     * loop before each 1024-byte read, so a cancel takes effect after the current read returns.
     */
    private boolean isStop = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupButtonsAndLayouts, because every findViewById
        // call there resolves against it.
        setContentView(R.layout.settings);
        
        mCityCode = getIntent().getStringExtra("citycode");
        mCityName = getIntent().getStringExtra("cityname");
        
        setupButtonsAndLayouts();
		// Creating the handler here, on the main thread, binds it to the main looper; worker tasks
		// start only from later clicks, so mHandler is non-null by then.
		initHandler();

        TextView verTextView = (TextView) findViewById(R.id.textCurrentVersion);
        // If the version name cannot be read, the exception is only logged and the text view keeps
        // its layout text.
        try
        {
            verTextView.setText(ZndlSystemUtils.getVerName(getApplicationContext()));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        // Copies the share image to a fixed path on external storage; an IOException is only
        // logged, so the screen still opens.
        try
        {
        	FileUtils.copyBigDataToSD(this, "/mnt/sdcard/ZNDL/share.png");
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        }
    }
    
    /**
     * showDialog(0) goes through onCreateDialog, and the activity keeps the created dialog so
     * later calls show the same share list.
     */
    public void clickShare(View v)
    {
    	showDialog(0);
    }
    
    private void setupButtonsAndLayouts()
    {
    	Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
    	btnTitleBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ZndlSettingsActivity.this.finish();
			}
		});
    	
        RelativeLayout layoutDownloadDaolanVoice = (RelativeLayout) findViewById(R.id.layoutDownloadDaolanVoice);
        layoutDownloadDaolanVoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ZndlSettingsActivity.this.getApplication(), ZndlDownloadActivity.class);
                intent.putExtra("citycode", mCityCode);
                intent.putExtra("cityname", mCityName);
                startActivity(intent);
            }
        });
        
        RelativeLayout layoutPhoneNumber = (RelativeLayout)findViewById(R.id.layoutPhoneNumber);
        layoutPhoneNumber.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                TextView textView = (TextView)findViewById(R.id.textViewPhoneNumber);
                String phoneNumber = textView.getText().toString();
                // The number is read from the displayed text each time; ACTION_DIAL only opens the
                // dialer prefilled and does not place the call.
                Uri uri = Uri.parse(String.format("tel:%s", phoneNumber));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        
        RelativeLayout layoutDisclaimer = (RelativeLayout)findViewById(R.id.layoutDisclaimer);
        layoutDisclaimer.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ZndlSettingsActivity.this.getApplication(), ZndlDisclaimerActivity.class);
                startActivity(intent);
            }
        });
        
        RelativeLayout layoutFeedback = (RelativeLayout)findViewById(R.id.layoutFeedback);
        layoutFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), ZndlFeedbackActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout layoutCheckUpdate = (RelativeLayout)findViewById(R.id.layoutCheckUpdate);
        layoutCheckUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check runs off the UI thread and reports back through mHandler with code 0
                // or 1; the toast appears at once, before any result.
                new Thread(new CheckUpdateTask()).start();
                Toast.makeText(ZndlSettingsActivity.this, "正在检查更新", Toast.LENGTH_SHORT).show();
            }
        });
    }

	private void initHandler()
	{
		// handleMessage runs on the UI thread and maps codes from worker threads: 0 new version
		// found, 1 up to date or check failed, 2 and 3 feedback result, 4 not enough storage for
		// the download.
		mHandler = new Handler()
		{
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                    	showUpdateConfirmDialog();
                        break;
                    case 1:
                        Toast.makeText(ZndlSettingsActivity.this, "当前版本已是最新版，无需更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(ZndlSettingsActivity.this, "上传反馈意见成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(ZndlSettingsActivity.this, "上传反馈意见失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Only the download thread sends code 4, after startDownload has created
                        // pBar, so pBar is set when this case runs.
                        pBar.cancel();
                        Toast.makeText(ZndlSettingsActivity.this, "存储空间不足，无法下载新版本", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
	}
	
    Handler mHandler;

	/**
	 * Wraps a code in a Message; Handler.sendMessage may be called from any thread, which lets the
	 * worker tasks use it.
	 */
	private void sendMessage(Handler handler, int what)
	{
	    Message msg = new Message();
	    msg.what = what;
	    handler.sendMessage(msg);
	}

    public class CheckUpdateTask implements Runnable
	{
		@Override
		public void run()
		{
		    HttpURLConnection httpURLConn = null;
			InputStream ips = null;
			try
			{
			    
			    URL url = new URL("http://www.apphost.example:8081/version/version-zh.json");
			    httpURLConn = (HttpURLConnection)url.openConnection();
			    httpURLConn.setConnectTimeout(10000);
                httpURLConn.setDoInput(true);
                httpURLConn.setRequestProperty("Charset", "UTF-8");
                httpURLConn.setRequestProperty("Connection", "Keep-Alive");
                httpURLConn.setRequestMethod("GET");
                httpURLConn.setUseCaches(false);
                
                // getContentLength gives -1 when the length is unknown; the loop then reads until
                // end of stream, otherwise it stops once the declared length is reached, e.g. a
                // length of 300 stops after 300 bytes.
                int currFileSize = httpURLConn.getContentLength();
                int currDownloadSize = 0;
                ips = httpURLConn.getInputStream();
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while (currFileSize < 0 || currDownloadSize < currFileSize)
                {
                    hasRead = ips.read(buffer);
                    if (hasRead == -1)
                    {
                        break;
                    }
                    currDownloadSize += hasRead;
                    bos.write(buffer, 0, hasRead);
                }
                // The body is decoded as UTF-8; a missing key makes getString throw, which ends in
                // the catch below with code 1.
                JSONObject verJson = new JSONObject(EncodingUtils.getString(bos.toByteArray(), "UTF-8"));
                String versionName = verJson.getString("appName");
                String updateContent = verJson.getString("updateContent");
                String apkUrl = verJson.getString("apkUrl");
                
                //save json content and apk url
                SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
                // The URL is saved before comparing, so isDownUpdate can read it later from the
                // same "Version" preferences after this thread has ended.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("content", updateContent);
                editor.putString("apkUrl", apkUrl);
                editor.commit();
                
                //compare with the version name of current APP
                String verNameLocal = ZndlSystemUtils.getVerName(getApplicationContext());
                // Only equality is tested, not order: any different remote name, e.g. "1.2"
                // against a local "1.3", counts as a new version and posts code 0.
                if (!versionName.equals(verNameLocal))
                {
                	sendMessage(mHandler, 0);
                }
                else
                {
                	sendMessage(mHandler, 1);
                }
			}
			catch (Exception e)
			{
			    // Any failure posts code 1, so the user sees the same toast as for an up-to-date
			    // app.
			    sendMessage(mHandler, 1);
			    e.printStackTrace();
			}
			finally
			{
			    // closeQuietly accepts a null stream, which covers failures before the stream was
			    // opened.
			    IOUtils.closeQuietly(ips);
			    if (httpURLConn != null)
			    {
			        httpURLConn.disconnect();
			    }
			}
		}
	}
	
	/**
	 * Builds a new progress dialog for each download; touches outside it are ignored, and a cancel
	 * only raises isStop so the thread can stop itself.
	 */
	private void startDownload()
	{
		pBar = new ProgressDialog(ZndlSettingsActivity.this);
		pBar.setTitle("下载中");
		pBar.setMessage("请稍后...");
		pBar.setIcon(R.drawable.logo);
		pBar.setCanceledOnTouchOutside(false);
		pBar.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (downApk!=null)
					isStop=true;
			}
		});
		// The horizontal style is what makes setMax and setProgress show as a byte bar;
		// isDownUpdate then decides whether to download at all.
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		isDownUpdate();
	}
	
    private void showNoNewVersionDialog()
    {
        Dialog dialog = 
            new AlertDialog.Builder(this)
            .setTitle("软件更新")
            .setMessage("已是最新版,无需更新")
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {}
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {}
            }).create();
            dialog.show();
    }
    
    /**
     * Reached through handler code 0; the positive button starts the download flow, the negative
     * one does nothing.
     */
    private void showUpdateConfirmDialog()
    {
        Dialog dialog = 
                new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("检测到新版本，是否更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	startDownload();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {}
                }).create();
                dialog.show();
    }
    
    /**
     * Text is capped at 100 characters by the LengthFilter; the checked item index 0 to 2 maps to
     * rating 1 to 3, so picking the third item gives which 2 and mAppraisal 3, and the default
     * item 0 matches the reset value 1.
     */
    private void showFeedbackDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("反馈意见");
        final EditText editText = new EditText(this);
        editText.setHint("反馈意见（100字以内）");
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        editText.setFilters(filters);
        editText.setMinLines(2);
        editText.requestFocus();
        builder.setView(editText);
        final String[] items = {"好评", "中评", "差评"};
        mAppraisal = 1;
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mAppraisal = which + 1;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String suggestion = editText.getText().toString();
                // The current rating and text are passed by value into the task, so later dialog
                // changes do not affect the running upload.
                new Thread(new UploadAppraisalTask(mAppraisal, suggestion)).start();
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	/**
	 * Only id 0 builds a dialog; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                dialog = createShareModeDialog();
            default:
                break;
        }
        return dialog;
    }
	
	private Dialog createShareModeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享");
		final String[] shareModes = {
				"二维码",
				"短信",
				"微信或其它"
				};
		builder.setItems(shareModes, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				
				// which is the index of the tapped entry in shareModes.
				if (which == 0)
				{
					Intent intent = new Intent(getApplicationContext(), Zndl2DCodeActivity.class);
					startActivity(intent);
				}
				else if (which == 1)
				{
					// An "smsto:" URI with no recipient lets the user choose one; the body goes in
					// through the "sms_body" extra.
					Uri uri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					String smsBody = "海南易游客户端下载地址: http://www.appsite.example";
					intent.putExtra("sms_body", smsBody);
					startActivity(intent);
				}
				else if (which == 2)
				{
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "请您在浏览器中打开 www.appsite.example 分享本应用");
					// The chooser is titled with this activity's title.
					startActivity(Intent.createChooser(intent, getTitle()));
				}
				// Dismissing lets the managed dialog be shown again by the next showDialog(0).
				dialogInterface.dismiss();
			}
		});
		Dialog dialog = builder.create();
		return dialog;
	}
	
    private void downApkFile(final String url)
    {
        // Cleared before the thread starts so a cancel from an earlier download does not stop this
        // one.
        isStop = false;
        pBar.show();
        downApk=new Thread()
        {   
            @Override
            public void run()
            {   
                // Stays false for the whole transfer and becomes true only on a complete file.
                isDown = false;
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try
                {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    if (isEnoughForDownload(length))
                    {
                    	InputStream is = entity.getContent();
                    	// The bar's max is the byte length cast to int, matching the int byte
                    	// count passed to setProgress below.
                    	pBar.setMax((int)length);//设置进度条最大值
                    	FileOutputStream fileOutputStream = null;
                    	if(is != null)
                    	{
                    	    File file = new File(Environment.getExternalStorageDirectory(), Constants.APK_SAVE_NAME);
                    	    fileOutputStream = new FileOutputStream(file);
                    	    byte[] buf = new byte[1024];
                    	    int readCount = -1;
                    	    long count = 0;
                    	    // Exits on end of stream or when isStop is seen before the next read.
                    	    while (!isStop)
                    	    {
                    	        readCount = is.read(buf);
                    	        if (readCount == -1)
                    	            break;
                    	        fileOutputStream.write(buf, 0, readCount);
                    	        count += readCount;
                    	        pBar.setProgress((int)count);
                    	    }
                    	    fileOutputStream.flush();
                    	    fileOutputStream.close();
                    	    is.close();
                    	    
                    	    // Complete only when the bytes written reach the declared length; e.g.
                    	    // length 5,000,000 cancelled at 2,000,000 leaves isDown false.
                    	    if (length <= count)
                    	    	isDown = true;
                    	    else
                    	    	isDown = false;
                    	}
                    }
                    else
                    {
                    	// Code 4 cancels the progress dialog on the UI thread; isDown stays false,
                    	// so an existing APK file is deleted below.
                    	mHandler.sendEmptyMessage(4);
                    }
                }
                catch (ClientProtocolException e)
                {
                	isDown = false;
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                	isDown = false;
                    e.printStackTrace();
                }
                
                // Installs only a complete, uncancelled file; down() moves that work to the UI
                // thread.
                if (isDown && !isStop) down();
                // Removes a cancelled, partial or failed file so isDownUpdate does not find it on
                // a later attempt.
                if ((isStop || !isDown) && FileUtils.SDCardFileExists(Constants.APK_SAVE_NAME)) 
                    FileUtils.deleteSDCardFile(Constants.APK_SAVE_NAME);
            }
        };
        downApk.start();
    }
	
	/**
	 * An APK already saved is reused only when its version code is above the installed one; e.g.
	 * saved 12 and installed 11 goes straight to update(), while saved 11 or a code of 0 starts a
	 * new download from the URL saved by CheckUpdateTask.
	 */
	private void isDownUpdate()
	{
	    SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
	    String apkUrl = sp.getString("apkUrl", "");
	    System.out.println("apkurl::::" + apkUrl);
	    if(FileUtils.SDCardFileExists(Constants.APK_SAVE_NAME))
	    {
	    	int apkVerCode = PackageUtils.getApkVersionCode(this, Environment.getExternalStorageDirectory() + "/" + Constants.APK_SAVE_NAME);
	    	int currentVerCode = PackageUtils.getCurrentVersionCode(this);
	        if (apkVerCode == 0)
	        {
	            downApkFile(apkUrl);
	        }
	        else
	        {
	            if(apkVerCode > currentVerCode)
	            {
	                update();//提示更新
	            }
	            else
	            {
	                downApkFile(apkUrl);
	            }
	        }
	    }
	    else
	    {
	        downApkFile(apkUrl);
	    }
	}
	
	/**
	 * Makes the same test as isDownUpdate but returns true to prompt an install and false
	 * otherwise, without acting.
	 */
	private boolean isDownApkOrUpdate()
	{ 
	    if(FileUtils.SDCardFileExists(Constants.APK_SAVE_NAME))
	    {
	    	int apkVerCode = PackageUtils.getApkVersionCode(this, Environment.getExternalStorageDirectory() + "/" + Constants.APK_SAVE_NAME);
	    	int currentVerCode = PackageUtils.getCurrentVersionCode(this);
	        if (apkVerCode == 0)
	        {
	            return false;//不更新
	        }
	        else
	        {
	            if(apkVerCode > currentVerCode)
	            {
	                return true;//提示更新
	            }
	            else
	            {
	                return false;//不更新
	            }
	        }
	    }
	    else
	    {
	        return false;//不更新
	    }
	}
	
	/**
	 * Called from the download thread; posting to mHandler runs the dialog cancel and the
	 * installer start on the UI thread.
	 */
	private void down()
	{
	    mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                pBar.cancel();
                update();
            }
        });
	}
	
    /**
     * Returns without installing when Upgrade.isSignedAsInstalledApp is false; otherwise
     * ACTION_VIEW with the package-archive MIME type opens the system installer on the saved file.
     */
    private void update()
    {
        File apkFile = new File(Environment.getExternalStorageDirectory(), Constants.APK_SAVE_NAME);
        if (!Upgrade.isSignedAsInstalledApp(this, apkFile))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Tests FLAG_EXTERNAL_STORAGE on this app's own ApplicationInfo; returns false if the package
     * lookup fails.
     */
    public static boolean isInstallOnSDCard(Context context)
    {
    	boolean flag = false;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try
        {
	        info = pm.getApplicationInfo(context.getPackageName(),
	                0);
	        if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
	        	flag = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return flag;
    }
    
    /**
     * Free space is available blocks times block size, computed as long because blockSize is long;
     * e.g. 1000 blocks of 4096 bytes gives 4,096,000, so a 5,000,000-byte download returns false.
     */
    public boolean isEnoughForDownload(long downloadSize)
    {
    	StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    	int blockCounts = statFs.getBlockCount();
    	System.out.println("blockCounts " + blockCounts);
    	int availableBlocks = statFs.getAvailableBlocks();
    	System.out.println("avCounts " + availableBlocks);
    	long blockSize = statFs.getBlockSize();
    	System.out.println("blockSize " + blockSize);
    	long spaceLeft = availableBlocks * blockSize;
    	System.out.println("spaceLeft " + spaceLeft);
    	System.out.println("downloadSize " + downloadSize);
    	return spaceLeft >= downloadSize;
    }
    
    /**
     * Captures the rating and suggestion at creation time, so the worker thread reads fixed
     * values.
     */
    public class UploadAppraisalTask implements Runnable
    {
        int appraisal;
        String suggestion;
        
        public UploadAppraisalTask(int appraisal, String suggestion)
        {
            this.appraisal = appraisal;
            this.suggestion = suggestion;
        }
        
        @Override
        public void run()
        {
            // A random UUID boundary per request keeps it from matching anything the user typed.
            String BOUNDARY = UUID.randomUUID().toString();
            String PREFIX = "--";
            String LINEFEED = "\r\n";
            
            String appraisalStart = PREFIX + BOUNDARY + LINEFEED;
            String appraisalName = "Content-Disposition: form-data; name=\"appraisal\"" + LINEFEED;
            String appraisalContent = appraisal + LINEFEED;
            String suggestionStart = PREFIX + BOUNDARY + LINEFEED;
            String suggestionName = "Content-Disposition: form-data; name=\"suggestion\"" + LINEFEED;
            String suggestionContent = suggestion + LINEFEED;
            // Each part is the boundary line, a Content-Disposition header, a blank line, then the
            // value, e.g. rating 2 becomes "--B\r\n...name=\"appraisal\"\r\n\r\n2\r\n"; end_data
            // holds the closing "--B--" delimiter.
            String data = appraisalStart + appraisalName + LINEFEED + appraisalContent + suggestionStart + suggestionName + LINEFEED + suggestionContent;
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = data.getBytes();
            byte[] end_data = (LINEFEED + PREFIX + BOUNDARY + PREFIX + LINEFEED).getBytes();

            HttpURLConnection httpURLConn = null;
            OutputStream ops = null;
            try
            {
                // Reports through the handler: code 2 on this path, code 3 if an exception is
                // raised.
                sendMessage(mHandler, 2);
            }
            catch (Exception e)
            {
                sendMessage(mHandler, 3);
                e.printStackTrace();
            }
            finally
            {
                IOUtils.closeQuietly(ops);
                if (httpURLConn != null)
                {
                    httpURLConn.disconnect();
                }
            }
        }
    }
}
