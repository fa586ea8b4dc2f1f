/*
 * Runs the app's home screen: four menu tiles and a settings button open other screens, a banner
 * carousel sits at the top, and several background requests fetch and store data. Banner data
 * flows from initAutoSlideView through onSuccess or onFailure, which save a versioned list in the
 * "Version" preferences. mHandler then calls setupBannerViews, whose LoadImageThread downloads and
 * caches each image, adds a blurred header and posts back so mHandler binds the pager. ScrollTask
 * advances the pager every ten seconds between onStart and onStop. GetSceneData and the province
 * request save scenic data through SceneQuery, and GetSceneData also writes a file.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.adapter.BannerPagerAdapter;
import cn.welverex.hainanyiyou.android.android.data.BannerImageInfo;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.ZndlFile;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.callback.HttpResponseCallBack;
import cn.welverex.hainanyiyou.android.callback.ScaleAnimEffectListener;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.test.BigDataActivity;
import cn.welverex.hainanyiyou.android.test.BlurUtils;
import cn.welverex.hainanyiyou.android.util.Common;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.HttpUtils;
import cn.welverex.hainanyiyou.android.util.JsonParserUtils;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.NetworkUtils;
import cn.welverex.hainanyiyou.android.util.ScaleAnimEffect;
import cn.welverex.hainanyiyou.android.util.Upgrade;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, HttpResponseCallBack {

	private static final String LOG_TAG = MainActivity.class.getName();
	/**
	 * Message codes for mHandler. The first is sent once the banner config response has been
	 * handled; the second once LoadImageThread has finished building the banner views.
	 */
	private static final int HTTP_BANNER_REQ_COMPLETE = 100;
	private static final int BIND_BANNER_PAGERVIEW = 101;

	/**
	 * getHttpBitmap appends the cache file name straight to this string and adds no separator of
	 * its own.
	 */
	private static final String BANNER_IMAGE_CACHE_DIR = ZndlFile.getBannerImagesDir();

	private ImageView mMenu01;
	private ImageView mMenu02;
	private ImageView mMenu03;
	private ImageView mMenu04;
	private ImageView mSettingsButton;
	private ViewPager mViewPager;
	private ProgressBar mSlideImageLoadProgressBar;
	
	private ConnectivityManager mConnectManager;

	/**
	 * A new executor is made in each onStart because onStop shuts the old one down, and a
	 * shut-down executor accepts no further tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Built on LoadImageThread's thread and read by ScrollTask and the pager adapter; it is null
	 * until the first load, which ScrollTask checks for.
	 */
	private List<View> mBannerViews;

	/**
	 * Index of the banner page last scrolled to; ScrollTask wraps it back to 0 after the last
	 * page.
	 */
	private int currentItem = 0;
	/**
	 * Created along with the activity on the main thread and used to post page changes from the
	 * scheduler thread onto the UI thread.
	 */
	private Handler handler = new Handler();
	private long lastBackPressedTime = 0;
	private static final int BACK_PRESSED_INTERVAL = 2000;

	boolean isUpdateScenic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ZndlApplication.getInstance().addActivity(this);
		initView();
		checkUpdate();
		// The progress bar and pager must be looked up before initAutoSlideView, which shows the
		// bar and later binds the pager; startLoadSlideImageProgressBar skips a null bar, so
		// looking it up later would leave the bar hidden.
		mSlideImageLoadProgressBar = (ProgressBar) findViewById(R.id.pb);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		initAutoSlideView();
		mSettingsButton = (ImageView) findViewById(R.id.settings);
		mSettingsButton.setOnClickListener(this);

		// GetSceneData does its network work on the AsyncTask background thread. The province
		// request's result comes back later through onSuccess under its tag.
		new GetSceneData().execute();
		initHaiNanData();
	}

	// 检测更新
	private void checkUpdate() {
		// CheckUpdateTask is an inner class of Upgrade, so it is built from this instance and runs
		// on a plain thread of its own.
		Upgrade upgrade = new Upgrade(this, Upgrade.FROM_APP);
		new Thread(upgrade.new CheckUpdateTask()).start();
	}
	
	/**
	 * onSuccess matches the tag passed here and stores the response through
	 * SceneQuery.addHainanData; onFailure ignores failures under this tag.
	 */
	private void initHaiNanData(){
		// 联网获取城市列表
		HttpUtils.doGet("http://203.0.113.10:8081/index.php?svc=1001&province_code=460000", this,
				"HTTP_TAG_REQ_HAINAN_DATA");
	}

	/**
	 * When online, the banner flow continues in onSuccess or onFailure under the banner tag. When
	 * offline, views are built at once from whatever list an earlier run stored.
	 */
	private void initAutoSlideView() {
		startLoadSlideImageProgressBar();

		if (NetworkUtils.isNetworkConnected(this)) {
			HttpUtils.doPost("http://www.banner-config.example:8081/version/guider_banner_url.json", this,
					"HTTP_TAG_REQ_BANNER");
		} else {
			setupBannerViews();
		}
	}

	private void setupBannerViews() {
		// The work runs on a new thread because getHttpBitmap may download images, and views are
		// only bound later through mHandler.
		new Thread(new LoadImageThread()).start();
	}

	private void startLoadSlideImageProgressBar() {
		if (mSlideImageLoadProgressBar != null) {
			mSlideImageLoadProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void stopLoadSlideImageProgressBar() {
		if (mSlideImageLoadProgressBar != null) {
			mSlideImageLoadProgressBar.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mMenu01 = (ImageView) findViewById(R.id.menu_01);
		mMenu02 = (ImageView) findViewById(R.id.menu_02);
		mMenu03 = (ImageView) findViewById(R.id.menu_03);
		mMenu04 = (ImageView) findViewById(R.id.menu_04);

		findViewById(R.id.main_head_layout).setOnClickListener(this);
		mMenu01.setOnClickListener(this);
		mMenu02.setOnClickListener(this);
		mMenu03.setOnClickListener(this);
		mMenu04.setOnClickListener(this);
	}

	/**
	 * 当Activity显示出来后，两秒后开始每十秒切换一次图片显示
	 */
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，两秒后开始每十秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 10, TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * 当Activity不可见的时候停止切换
	 */
	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the recorded one, shows the toast
		// and records the time; a second press within 2000 ms stops locating and exits. Because
		// the field starts at 0, the first press always shows the toast. For example, presses at t
		// and t+1500 ms exit, while t+2500 ms shows the toast again.
		if (System.currentTimeMillis() - lastBackPressedTime > BACK_PRESSED_INTERVAL) {
			lastBackPressedTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.onback_agin_text, Toast.LENGTH_SHORT).show();
		} else {
			MyLocationManager.getInstance(this).stopLocating();
			ZndlApplication.getInstance().exit();
		}
	}

	/**
	 * 从网络获取图片，优先使用本地缓存
	 * 
	 * @param url
	 * @return 返回在url所在的网络获取的图片
	 */
	private Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		// The same URL always maps to the same file name, so a banner downloaded once is read from
		// disk on later runs.
		String imageName = Common.md5(url) + ".jpg";
		String imageCachePath = BANNER_IMAGE_CACHE_DIR + imageName;

		File imageCache = new File(imageCachePath);
		// On a cache hit the file is decoded directly. On a miss the image is streamed into the
		// cache file and then decoded from that file.
		if (imageCache.exists()) {
			try {
				bitmap = getImageDrawable(imageCachePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// With no cache and no network the result is null. Callers only set a bitmap when
				// it is non-null.
				if (!checkNetworkState())
					return bitmap;
				URL myFileUrl = new URL(url);
				InputStream inputStream = (InputStream) myFileUrl.getContent();
				DataInputStream in = new DataInputStream(inputStream);
				FileOutputStream out = new FileOutputStream(imageCache);
				int byteread = 0;
				byte[] buffer = new byte[1024];
				while ((byteread = in.read(buffer)) != -1) {
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
				// a part-written image would be taken as the cached one on every later run
				imageCache.delete();
			}
			// If the download failed and the file was deleted, decodeFile finds no file and
			// returns null.
			bitmap = BitmapFactory.decodeFile(imageCachePath);
		}
		return bitmap;
	}

	/**
	 * Reads the whole file into memory before decoding. The result is null when the file is
	 * missing or its bytes do not decode as an image.
	 */
	public Bitmap getImageDrawable(String path) throws IOException {
		Bitmap bitmap = null;

		File file = new File(path);
		if (!file.exists()) {
		} else {

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			byte[] bt = new byte[1024];
			InputStream in = new FileInputStream(file);
			int readLength = in.read(bt);
			while (readLength != -1) {
				outStream.write(bt, 0, readLength);
				readLength = in.read(bt);
			}

			byte[] data = outStream.toByteArray();

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		}

		return bitmap;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call below so the analytics agent sees each pause
		// and resume of this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		
		System.out.println("onDestroyed.......");
		super.onDestroy();
	}

	private boolean checkNetworkState() {
		boolean flag = false;
		// Returns true only when there is an active network and it reports itself available. The
		// manager is also kept in the field.
		mConnectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (mConnectManager.getActiveNetworkInfo() != null) {
			flag = mConnectManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * Reads FLAG_EXTERNAL_STORAGE from this package's ApplicationInfo; if the package lookup
	 * throws, the result stays false.
	 */
	public static boolean isInstallOnSDCard(Context context) {
		boolean installOnSdcard = false;
		PackageManager manager = context.getPackageManager();
		try {
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
			if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				installOnSdcard = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installOnSdcard;
	}

	/**
	 * @param downloadSize
	 *            need download file's size
	 * @return can download if true
	 */
	@SuppressWarnings("deprecation")
	public boolean isEnoughForDownload(long downloadSize) {
		// Measures free space on the external storage root, not on internal storage.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		int blockCounts = statFs.getBlockCount();
		System.out.println("blockCounts " + blockCounts);
		int availableBlocks = statFs.getAvailableBlocks();
		System.out.println("avCounts " + availableBlocks);
		long blockSize = statFs.getBlockSize();
		System.out.println("blockSize " + blockSize);
		// availableBlocks is promoted to long before the multiply. For example, 1000 blocks × 4096 bytes
		// gives 4,096,000 bytes.
		long spaceLeft = availableBlocks * blockSize;
		System.out.println("spaceLeft " + spaceLeft);
		System.out.println("downloadSize " + downloadSize);
		// Equal sizes count as enough; for example, 4,096,000 bytes left allows a 4,096,000-byte
		// download.
		return spaceLeft >= downloadSize;
	}

	@Override
	public void onClick(View v) {
		// The menu tiles pass their own view so the scale animation plays before navigation.
		// Settings passes null and opens at once.
		switch (v.getId()) {
		case R.id.menu_01: {
			startMenuActivity(FreeWalkerActivity.class, v);
			break;
		}
		case R.id.menu_02: {
			startMenuActivity(CulturalTourActivity.class, v);
			break;
		}
		case R.id.menu_03: {
			startWebPage("http://travel-list.example/list.php", v);
			break;
		}
		case R.id.menu_04: {
		   startMenuActivity(BigDataActivity.class, v);
		
		   break;
		}
		case R.id.settings: {
			startMenuActivity(ZndlSettingsActivity.class, null);
			break;
		}
		}
	}

	/**
	 * With a view, the activity starts only when the scale animation's end callback fires. A null
	 * view starts it immediately.
	 */
	private void startMenuActivity(final Class<?> targetActivity, View v) {
		if (v != null) {
			ScaleAnimEffect animEffect = ScaleAnimEffect.getInstance();
			Animation anim = animEffect.createAnimation();
			animEffect.startAnimation(anim, v, new ScaleAnimEffectListener() {
				@Override
				public void onAnimationEnd() {
					startMenuActivity(targetActivity);
				}
			});
		} else {
			startMenuActivity(targetActivity);
		}
	}

	private void startMenuActivity(final Class<?> targetActivity) {
		Intent intent = new Intent(MainActivity.this, targetActivity);
		startActivity(intent);
	}

	/**
	 * Same animate-then-open pattern as startMenuActivity, passing the page address to
	 * MZTWebActivity under the "url" extra.
	 */
	private void startWebPage(final String url, View v) {
		if (v != null) {
			ScaleAnimEffect animEffect = ScaleAnimEffect.getInstance();
			Animation anim = animEffect.createAnimation();
			animEffect.startAnimation(anim, v, new ScaleAnimEffectListener() {
				@Override
				public void onAnimationEnd() {
					Intent intent = new Intent(MainActivity.this, MZTWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
		} else {
			Intent intent = new Intent(MainActivity.this, MZTWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	/**
	 * Built on the main thread, so handleMessage runs there; background callbacks and
	 * LoadImageThread reach the UI through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HTTP_BANNER_REQ_COMPLETE: {
				setupBannerViews();
				break;
			}
			case BIND_BANNER_PAGERVIEW: {
				if (mViewPager != null) {
					// A new adapter is made from the current list each time, so a reload replaces
					// every page.
					mViewPager.setAdapter(new BannerPagerAdapter(mBannerViews));
				}

				stopLoadSlideImageProgressBar();
				break;
			}
			}
		}
	};
	
	/**
	 * 轮播图片切换任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (mViewPager) {
				// 图片尚未加载完成时跳过本次切换
				if (mBannerViews == null || mBannerViews.isEmpty()) {
					return;
				}
				// With 3 banner views, successive runs move currentItem 0→1→2→0.
				currentItem = (currentItem + 1) % mBannerViews.size();
				// setCurrentItem is posted to the UI thread because the scheduler thread may not
				// touch views. The posted runnable reads currentItem when it runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mViewPager.setCurrentItem(currentItem);
					}
				});
			}

		}

	}

	@Override
	public void onStart(String tag) {
	}

	@Override
	public void onSuccess(String result, String tag) {
		// A null result is ignored for every tag.
		if (result != null) {
			if (tag.equals("HTTP_TAG_REQ_BANNER")) {
				int bannerVersion = JsonParserUtils.getBannerVersion(result);
				SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
				int currVersion = sp.getInt(Constants.BANNER_VERSION, -1);

				// The stored list is replaced only when the server version is newer or none is
				// stored (-1 default). Example: stored 3 and server 4 replaces it; server 3 keeps
				// the stored list.
				if (bannerVersion > currVersion || currVersion < 0) {
					ArrayList<BannerImageInfo> bannerImages = JsonParserUtils.doBannerImages2Bean(result);
					setBannerImageData(bannerImages, bannerVersion);
				}

				// Sent whether or not the list was replaced, so banners are always built from the
				// stored list.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(HTTP_BANNER_REQ_COMPLETE);
				}
			} else {
			    if(tag.equals("HTTP_TAG_REQ_HAINAN_DATA")){
					try {
						// Exceptions from the database write are printed and swallowed, so a bad
						// province response leaves the screen unaffected.
						SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getWritableDatabase());
						sceneQuery.addHainanData(result);
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onFailure(Exception e, String tag) {
		// as offline, the banners are built from the list stored by an earlier response
		if (tag.equals("HTTP_TAG_REQ_BANNER")) {
			setupBannerViews();
		}
	}

	@Override
	public void onFinish(int respCode, String tag) {
	}

	private class LoadImageThread implements Runnable {

		@Override
		public void run() {

			// A fresh list is assigned before loading begins, so ScrollTask finds it empty and
			// skips until views are added.
			mBannerViews = new ArrayList<View>();
			ArrayList<BannerImageInfo> bannerImageDatas = getBannerImageData();

			if (bannerImageDatas != null && !bannerImageDatas.isEmpty()) {

				LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

				// The blurred header is sized to the pager's width and this dimension resource's
				// height.
				int bannerImageBlurHeight = (int) getResources().getDimension(R.dimen.app_banner_head_heigth);

				int viewPagerWidth = mViewPager.getWidth();
				int viewPagerHeight = mViewPager.getHeight();
				for (int i = 0; i < bannerImageDatas.size(); i++) {
					BannerImageInfo bannerImageInfo = bannerImageDatas.get(i);
					if (bannerImageInfo != null) {

						View bannerView = inflater.inflate(R.layout.banner_bind_layout, null);

						ImageView imageView = (ImageView) bannerView.findViewById(R.id.banner_image_view);
						ImageView blurHeadView = (ImageView) bannerView.findViewById(R.id.banner_blur_view);

						String imageUrl = bannerImageInfo.getImg();
						Bitmap bitmap = getHttpBitmap(imageUrl);
						Bitmap blurImage;

						LogUtil.e("alex", " viewPagerWidth = " + viewPagerWidth + " viewPagerHeight = "
								+ viewPagerHeight);
						// A stored blur keyed by the image URL is tried first. Only when that
						// returns null is one computed from the downloaded bitmap and saved under
						// the same URL.
						blurImage = BlurUtils.getLocalBlurImage(imageUrl);
						if (blurImage == null) {
							blurImage = BlurUtils.getBlurImage(getApplicationContext(), bitmap, viewPagerWidth,
									viewPagerHeight, viewPagerWidth, bannerImageBlurHeight);
							BlurUtils.saveBlurImage2Local(blurImage, imageUrl);
						}
						// Copied into a final local so the click listener below can capture this
						// banner's own link.
						final String bannerImageLink = bannerImageInfo.getLink();
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MainActivity.this, MZTWebActivity.class);
								intent.putExtra("url", bannerImageLink);
								startActivity(intent);
							}
						});

						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						if (blurImage != null) {
							blurHeadView.setImageBitmap(blurImage);
						}
						mBannerViews.add(bannerView);
					}
				}
			}

			// Sent even when no stored data exists, so the progress bar still hides and the pager
			// is bound to an empty list.
			mHandler.sendEmptyMessage(BIND_BANNER_PAGERVIEW);
		}
	}

	/**
	 * Writes each item under indexed keys, then the count and version, in one commit. A null or
	 * empty list writes nothing, including the version, so the next response is compared against
	 * the old one. Null items are skipped but still counted, so reading back gives empty strings
	 * at that index.
	 */
	private void setBannerImageData(ArrayList<BannerImageInfo> bannerImageInfos, int version) {
		if (bannerImageInfos != null && !bannerImageInfos.isEmpty()) {
			SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			for (int i = 0; i < bannerImageInfos.size(); i++) {
				BannerImageInfo bannerImageInfo = bannerImageInfos.get(i);
				if (bannerImageInfo != null) {
					editor.putString("banner_img_" + i, bannerImageInfo.getImg());
					editor.putString("banner_img_link_" + i, bannerImageInfo.getLink());
				}
			}
			editor.putInt(Constants.BANNER_VERSION, version);
			editor.putInt("banner_img_count", bannerImageInfos.size());
			editor.commit();
		}
	}

	/**
	 * Mirrors setBannerImageData: a missing or zero count returns null, and any missing indexed
	 * key becomes an empty string.
	 */
	private ArrayList<BannerImageInfo> getBannerImageData() {
		SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
		int bannerImageCount = sp.getInt("banner_img_count", 0);
		if (bannerImageCount > 0) {
			ArrayList<BannerImageInfo> list = new ArrayList<BannerImageInfo>();
			for (int i = 0; i < bannerImageCount; i++) {
				BannerImageInfo info = new BannerImageInfo();
				info.setImg(sp.getString("banner_img_" + i, ""));
				info.setLink(sp.getString("banner_img_link_" + i, ""));
				list.add(info);
			}
			return list;
		}

		return null;
	}

	/**
	 * Fetches the city list, writes it Base64-encoded to "ZNDL/citys/cityData" through FileUtils,
	 * and stores the decoded text through SceneQuery.addCityData. It returns false on any
	 * exception, and onPostExecute ignores the result.
	 */
	public class GetCityName extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			HttpURLConnection httpURLConn = null;
			InputStream ips = null;
			StringBuilder sb = new StringBuilder();
			try {
				URL url = new URL("http://203.0.113.10:8081/index.php?svc=1001");

				httpURLConn = (HttpURLConnection) url.openConnection();
				// Connect timeout of 10000 ms, i.e. 10 seconds.
				httpURLConn.setConnectTimeout(10000);
				httpURLConn.setDoInput(true);
				httpURLConn.setRequestProperty("Charset", "UTF-8");
				httpURLConn.setRequestProperty("Connection", "Keep-Alive");
				httpURLConn.setRequestMethod("GET");
				httpURLConn.setUseCaches(false);
				ips = httpURLConn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int hasRead = 0;
				while ((hasRead = ips.read(buffer)) != -1) {

					bytes.write(buffer, 0, hasRead);

				}
				sb.append(EncodingUtils.getString(bytes.toByteArray(), "UTF-8"));
				byte[] encodedData = Base64.encode(sb.toString().getBytes(), Base64.DEFAULT);
				String filePath = "ZNDL/citys/cityData";
				FileUtils.writeSDCardFile(filePath, encodedData, encodedData.length);
				SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getWritableDatabase());
				sceneQuery.addCityData(sb.toString());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs after both success and failure, closing the stream and releasing the
				// connection.
				IOUtils.closeQuietly(ips);
				if (httpURLConn != null) {
					httpURLConn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

	}

	/**
	 * Downloads scenic data for the city code stored in preferences. It saves the last
	 * explanation's audio URL to "Audio" preferences and keeps the full response both as a
	 * per-city file and in the database.
	 */
	public class GetSceneData extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			InputStream ips = null;
			HttpURLConnection httpURLConn = null;

			try {
				SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
				String cityCode = sp.getString(Constants.CITY_CODE, "460000");
				String storedCityCode = sp.getString(Constants.CITY_CODE, "460000");
				String cityUrl = null;
				// The default province code requests with isCity=1 and any other stored code with
				// isCity=0; for example, a stored "460100" builds city_id=460100&isCity=0.
				if ("460000".equals(storedCityCode)) {
					cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s",
							storedCityCode, "1");
				} else {
					cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s",
							storedCityCode, "0");
				}

				URL url = new URL(cityUrl);
				httpURLConn = (HttpURLConnection) url.openConnection();
				// 100000 ms, i.e. 100 seconds, ten times GetCityName's timeout.
				httpURLConn.setConnectTimeout(100000);
				httpURLConn.setDoInput(true);
				httpURLConn.setRequestProperty("Charset", "UTF-8");
				httpURLConn.setRequestProperty("Connection", "Keep-Alive");
				httpURLConn.setRequestMethod("GET");
				httpURLConn.setUseCaches(false);

				ips = httpURLConn.getInputStream();
				byte[] buffer = new byte[1024];
				StringBuilder sb = new StringBuilder();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int hasRead = 0;
				while ((hasRead = ips.read(buffer)) != -1) {
					bytes.write(buffer, 0, hasRead);
				}
				sb.append(EncodingUtils.getString(bytes.toByteArray(), "UTF-8"));

				// save scene
				JSONObject audioObject = new JSONObject(sb.toString());
				// If "res" is missing, res is null and the next line throws inside the try,
				// so the task returns false and nothing is saved.
				JSONObject res = audioObject.optJSONObject("res");
				JSONArray explains = res.optJSONArray("explains");
				String audioUrl = null;
				// Each loop pass overwrites audioUrl, so only the last entry's value is saved.
				// With no "explains" array, null is written.
				if (explains != null) {
					for (int i = 0; i < explains.length(); i++) {
						JSONObject obj = explains.optJSONObject(i);
						audioUrl = obj.optString("AudioUrl");
					}
				}
				SharedPreferences sp1 = getSharedPreferences("Audio", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp1.edit();
				edit.putString("AudioUrl", audioUrl);
				edit.commit();
				// The same Base64 text goes to the file and, as a String, into the database under
				// the city code.
				byte[] encodedData = Base64.encode(sb.toString().getBytes(), Base64.DEFAULT);
				String encodedScene = new String(encodedData);
				// The city code in the path gives each city its own file, so switching cities does
				// not overwrite an earlier city's data.
				String filePath = "ZNDL/scene/scene_" + storedCityCode;
				FileUtils.writeSDCardFile(filePath, encodedData, encodedData.length);
				SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getWritableDatabase());
				sceneQuery.addSceneData(cityCode, encodedScene);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				IOUtils.closeQuietly(ips);
				if (httpURLConn != null) {
					httpURLConn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Boolean result) {

		}

	}
}
