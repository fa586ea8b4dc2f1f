/*
 * Runs location-triggered audio guiding as a started and bound Android service. On creation it
 * loads city and spot lists, either from the application's static collections or by parsing XML
 * files from the spots directory, and registers a receiver for command broadcasts. The
 * auto-guide-on command starts Baidu location updates. Each network or GPS fix is saved to shared
 * preferences, copied into the current location and broadcast to clients. While guiding is on,
 * each fix is also matched to the nearest spot, then to the nearest sub-spot, within their radii.
 * A newly matched sub-spot triggers a broadcast carrying a local file path or a remote URL for its
 * audio. The guide on/off state is a static flag mirrored to shared preferences.
 */
package cn.welverex.hainanyiyou.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.MztFile;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 魔智通导览服务
 */
public class MztDaolanService extends Service
{

    private static final String TAG = MztDaolanService.class.getSimpleName();

    /**
     * startLocating reads this to decide whether to request GPS, and onDestroy resets it to false
     * when it stops a running location client.
     */
    private static boolean gpsOpen = false;

    /**
     * Scan intervals in milliseconds, from 1 s up to 30 min, which can be passed to setScanSpan;
     * startLocating uses only ULTRAHIGH.
     */
    public enum LocScanLevel
    {

        /**
         * The products are MIDDLE = 30000 ms (30 s), VERYLOW = 600000 ms (10 min) and ULTRALOW =
         * 1800000 ms (30 min).
         */
        ULTRAHIGH(1000), VERYHIGH(5000), HIGH(10000), MIDDLE(30 * 1000), LOW(60 * 1000), VERYLOW(
                10 * 60 * 1000), ULTRALOW(30 * 60 * 1000);

        private int mValue;

        LocScanLevel(int milliseconds)
        {
            mValue = milliseconds;
        }

        public int getValue()
        {
            return mValue;
        }

    }

    public enum AutoGuideState
    {
        ON, OFF
    }

    /**
     * onBind returns this binder, so a bound component can reach the service instance and read the
     * static auto-guide flag.
     */
    public class SmartBinder extends Binder
    {

        public MztDaolanService getService()
        {
            return MztDaolanService.this;
        }

        public boolean getAutoGuideState()
        {
            return mAutoGuideState;
        }

    }

    // 自动讲解onoff状态
    private static boolean mAutoGuideState = false;

    private LocationClient mLocationClient;
    private MyLocationListener myLocLis;

    private SmartBinder mBinder;

    /**
     * One object reused for every fix: setCurrLocation overwrites its fields in place, the spot
     * checks read it, and it is sent as the "loc" extra.
     */
    private MztLocation mMztMyLocation = new MztLocation();

    /**
     * Maps a file base name built from city and spot codes to that name plus the file postfix;
     * getSubSpots resolves sub-spot files through it.
     */
    private HashMap<String, String> mSpotFileMap;
    private ArrayList<ZndlSpot> mSpotList;
    private ArrayList<ZndlCity> mCityList;
    private BroadcastReceiver mReceiver = new CommandReceiver();

    // 语音播报
    private static SoundPlayer mSoundPlayer;
    /**
     * The last sub-spot announced. It starts empty and is reset to empty on each fix received
     * while guiding is off, so a sub-spot can be announced again after guiding is re-enabled.
     */
    private ZndlSubSpot mSubSpotOnPlay = new ZndlSubSpot();
    private ArrayList<ZndlSubSpot> mCurrSubSpotList;
    /**
     * The nearest in-range spot from the latest check; its name goes out as "parentName" with each
     * sub-spot broadcast.
     */
    private ZndlSpot mCurrSpot = new ZndlSpot(); // 方便由小景点找到大景点播放点击

    /**
     * commit() writes synchronously, so the stored state matches the static flag once this
     * returns.
     */
    private void writeGuideStateToLocalDB(boolean state)
    {
        SharedPreferences.Editor editor = getLocalDBEditorForTrip();
        editor.putBoolean(Constants.LOCAL_DB_GUIDE_STATE, state);
        editor.commit();
    }

    /**
     * Each call opens the private trip preferences file and returns a fresh editor, so every write
     * is committed on its own.
     */
    private SharedPreferences.Editor getLocalDBEditorForTrip()
    {

        SharedPreferences sp = getSharedPreferences(Constants.LOCAL_DB_TRIP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor;
    }

    /**
     * Only sets and persists the flag; spot audio is announced later by checkSubSpots as location
     * fixes arrive.
     */
    private void startAudio()
    {
        mAutoGuideState = true;
        writeGuideStateToLocalDB(mAutoGuideState);
    }

    /**
     * The player is stopped before the flag is cleared, so no spot audio keeps playing once
     * guiding is marked off.
     */
    private void stopAudio()
    {
        mSoundPlayer.stop();

        mAutoGuideState = false;
        writeGuideStateToLocalDB(mAutoGuideState);

    }

    /**
     * Order matters: the player is reset, the location client is built and the spot data is loaded
     * before the receiver is registered, so a command never finds these fields unset.
     */
    public void onCreate()
    {
        super.onCreate();
        mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());
        mSoundPlayer.reset();
        mLocationClient = new LocationClient(this);
        myLocLis = new MyLocationListener();

        initSpotsData();
        mSoundPlayer = SoundPlayer.getPlayer(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_ON");
        intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_OFF");
        intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_LOCATION_UPDATE");
        intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH");
        intentFilter.addAction("cn.welverex.hainanyiyou.android.MZT_STOP_PLAY"); // 停止播放
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, intentFilter);
        mBinder = new SmartBinder();

    }

    /**
     * Reuses the collections held by ZndlApplication. If any of the three is null, all three are
     * rebuilt from the files by getSpotsData.
     */
    private void initSpotsData()
    {
        mSpotFileMap = ZndlApplication.mSpotFileMap;
        mSpotList = ZndlApplication.mSpotList;
        mCityList = ZndlApplication.mCityList;

        if (mSpotFileMap == null || mSpotList == null || mCityList == null)
        {
            getSpotsData();
        }
    }

    /**
     * 获取景点数据
     */
    private void getSpotsData()
    {
        // Parses the city file, then each city's spot file, and records three keys per city plus
        // one per spot. With city code "X" and spot code "Y", the keys are the spot prefix + "X",
        // the audio prefix + "XY" and the download prefix + "X". Any exception stops the loop and
        // is only logged, so spots parsed for earlier cities stay. If the city file itself fails,
        // the spot list stays empty, and checkSpots then shows the load-failure toast.
        String baseDir = MztFile.getSpotsDir();
        mSpotFileMap = new HashMap<String, String>();
        mSpotList = new ArrayList<ZndlSpot>();
        try
        {
            // 获取城市列表

            File cityFile = new File(baseDir + Constants.SPOTS_FILE_CITY
                    + Constants.SPOTS_FILE_POSTFIX);
            InputStream cityIs = new FileInputStream(cityFile);
            mCityList = XmlParserUtils
                    .getCityData(cityIs);

            for (ZndlCity zndlCity : mCityList)
            {
                // 获取所有城市下的景点列表
                String spotFileName = Constants.SPOTS_FILE_PREFIX
                        + zndlCity.code;
                mSpotFileMap.put(spotFileName, spotFileName
                        + Constants.SPOTS_FILE_POSTFIX);

                File spotFile = new File(baseDir + spotFileName + Constants.SPOTS_FILE_POSTFIX);
                InputStream spotFileIs = new FileInputStream(
                        spotFile);
                ArrayList<ZndlSpot> zndlSpotList = XmlParserUtils
                        .getSpotData(spotFileIs, zndlCity.code);

                for (ZndlSpot zndlSpot : zndlSpotList)
                {
                    String spotAudioFileName = Constants.SPOTS_AUDIO_FILE_PREFIX
                            + zndlCity.code + zndlSpot.getCode();
                    mSpotFileMap.put(spotAudioFileName, spotAudioFileName
                            + Constants.SPOTS_FILE_POSTFIX);

                }
                // Spots are added only after their audio keys are recorded, and the stream is
                // closed only when parsing succeeds.
                mSpotList.addAll(zndlSpotList);
                spotFileIs.close();

                String downloadFileName = Constants.SPOTS_DOWNLOAD_PREFIX
                        + zndlCity.code;
                mSpotFileMap.put(downloadFileName, downloadFileName
                        + Constants.SPOTS_FILE_POSTFIX);

            }
            cityIs.close();

        }
        catch (Exception e)
        {
            Log.w(TAG, "getSpotFileMap fail: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // ignored here, so a null redelivery is harmless.
        return START_STICKY;
    }

    /**
     * Stops location updates if the client is running and releases the receiver before the base
     * teardown.
     */
    public void onDestroy()
    {
        Log.i(TAG, "---onDestroy---" + this);
        if (mLocationClient.isStarted() && mLocationClient != null)

        {
            Log.i(TAG, "dev.user debug closing GPS............");
            mLocationClient.stop();
            gpsOpen = false;
        }

        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Setting the package limits delivery to receivers inside this app.
     */
    private void notifyClients(Intent intent)
    {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 开始定位
     */
    private void startLocating()
    {
        mLocationClient.registerLocationListener(myLocLis);
        LocationClientOption option = new LocationClientOption();

        if (!gpsOpen)
        {
            option.setOpenGps(true);// 打开gps
        }

        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setProdName("cn.welverex.hainanyiyou.android"); // 产品名称
        option.setTimeOut(1000);
        option.setScanSpan(LocScanLevel.ULTRAHIGH.getValue());
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 停止定位
     */
    private void stopLocating()
    {
        if (mLocationClient != null)
        {
            mLocationClient.unRegisterLocationListener(myLocLis);
            mLocationClient.stop();
        }
    }

    /**
     * For each fix, city, district and coordinates are saved to "CityInfo" before the type check,
     * so every non-null fix is persisted. Only network and GPS fixes go on to update the location,
     * notify clients and drive guiding.
     */
    private class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location != null)
            {
                StringBuffer sb = new StringBuffer(256);
                String locCity = location.getCity();
                String locDistrict = location.getDistrict();
                Log.i(TAG, "location ; getLatitude = " + location.getLatitude()
                        + ";location.getLongitude() = " + location.getLongitude());

                SharedPreferences sp = getSharedPreferences("CityInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("autoCity", locCity);
                editor.putString("autoDistrict", locDistrict);
                // Casting to float keeps about 7 significant digits. Near longitude 110 the float
                // step is 2^-17 ≈ 7.6e-6 degrees, under 1 m.
                editor.putFloat("curLat", (float) location.getLatitude());
                editor.putFloat("curLon", (float) location.getLongitude());
                editor.commit();

                switch (location.getLocType())
                {
                case BDLocation.TypeNetWorkLocation:
                    sb.append("addr: ");
                    sb.append(location.getAddrStr());
                    break;
                case BDLocation.TypeGpsLocation:
                    sb.append("satellite: ");
                    sb.append(location.getSatelliteNumber());
                    break;

                // Any other location type returns here, after the preferences write but before the
                // current location changes.
                default:
                    return;
                }

                setCurrLocation(location);
                notifyClients4UpdateLoc();
                Log.i(TAG, "mAutoGuideState = " + mAutoGuideState);
                if (mAutoGuideState)
                    checkSpots();
                else
                {
                    mSubSpotOnPlay = new ZndlSubSpot(); // 后台也能知道语音有没有播放过
                }
            }

        }

    }

    /**
     * 更新当前定位地址信息
     * 
     * @param location
     */
    private void setCurrLocation(BDLocation location)
    {
        mMztMyLocation.latitude = location.getLatitude();
        mMztMyLocation.longitude = location.getLongitude();
        mMztMyLocation.direction = location.getDirection();
        mMztMyLocation.radius = location.getRadius();
        mMztMyLocation.province = location.getProvince();
        if (location.getCity() != null)
        {
            mMztMyLocation.city = location.getCity();
        }
        mMztMyLocation.district = location.getDistrict();
        mMztMyLocation.street = location.getStreet();
        mMztMyLocation.streetNumber = location.getStreetNumber();
    }

    /**
     * Finds the nearest spot by a linear scan of DistanceUtil distances in metres. Because the
     * comparison is strict, ties keep the earlier index: distances 120, 80, 80 select index 1.
     * Only that nearest spot is considered. If its audio flag is "no", or it lies outside its
     * radius, nothing happens, even when a farther spot is in range. An empty list shows a toast
     * and returns.
     */
    private void checkSpots()
    {
        if (mSpotList.size() == 0)
        {
            Toast.makeText(getApplicationContext(),
                    R.string.load_fail_text, Toast.LENGTH_SHORT).show();
            return;
        }

        LatLng p1LL = new LatLng(mMztMyLocation.latitude,
                mMztMyLocation.longitude);

        LatLng p2LL = new LatLng(mSpotList.get(0).latitude, mSpotList
                .get(0).longitude);
        double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
        int indexShortestDistance = 0;
        for (int i = 1; i < mSpotList.size(); ++i)
        {
            LatLng p2LL1 = new LatLng(mSpotList.get(i).latitude,
                    mSpotList.get(i).longitude);
            double distance = DistanceUtil.getDistance(p1LL, p2LL1);
            if (distance < minDistance)
            {
                minDistance = distance;
                indexShortestDistance = i;
            }

        }

        if (indexShortestDistance >= 0)
        {
            ZndlSpot spotShortestDistance = mSpotList
                    .get(indexShortestDistance);
            if (!spotShortestDistance.getHasAudio().equals("no"))
            { // 带音频的景点则播放
                LogUtil.i(TAG, "short lat::" + spotShortestDistance.latitude
                        + " short lon:" + spotShortestDistance.longitude);
                LogUtil.i(TAG, "mcurrSpot lat ::" + mCurrSpot.latitude
                        + " mcurrSpot lon::" + mCurrSpot.longitude);

                // Example: a nearest distance of 80 with a spot radius of 100 proceeds; 120 with
                // radius 100 does not.
                if (minDistance <= spotShortestDistance.getRadius())
                {
                    mCurrSpot = spotShortestDistance;
                    LogUtil.i(TAG, "---checkSpots---CityCode = " + mCurrSpot.getCityCode() + "Code"
                            + mCurrSpot.getCode());

                    // The sub-spot list is parsed again from file on every in-range fix, roughly
                    // once per second while guiding.
                    mCurrSubSpotList = getSubSpots(mCurrSpot.getCode(), mCurrSpot.getCityCode());
                    if (mCurrSubSpotList == null)
                    {
                        LogUtil.i(TAG, "mCurrSubSpotList == null");
                        return;
                    }
                    // checkSubSpots takes the city code first, then the spot code.
                    checkSubSpots(mCurrSpot.getCityCode(), mCurrSpot.getCode());

                }
            }
        }

    }

    /*
     * 取出当前景点的所有二级景点
     */
    private ArrayList<ZndlSubSpot> getSubSpots(String parentSpotCode, String cityCode)
    {
        ArrayList<ZndlSubSpot> subSpotList = null;

        try
        {
            String subSpotFileName = "spot_audio_" + cityCode + parentSpotCode;
            String baseDir = MztFile.getSpotsDir();

            File spotAudioFile = new File(baseDir + mSpotFileMap.get(subSpotFileName));
            Log.i(TAG, "spotAudioFile = " + spotAudioFile);
            FileInputStream spotAudioStream = new FileInputStream(spotAudioFile);
            subSpotList = XmlParserUtils
                    .getSubSpotData(spotAudioStream, cityCode);
            spotAudioStream.close();

            LogUtil.i(TAG, "---getSubSpots---subSpotList.size = " + subSpotList.size());
            LogUtil.i(TAG, "---getSubSpots---cityCode =" + cityCode + ";parentSpotCode = "
                    + parentSpotCode);
        }
        catch (Exception e)
        {

            e.printStackTrace();
            subSpotList = null;
        }

        return subSpotList;
    }

    /*
     * 更新地址
     */
    private void notifyClients4UpdateLoc()
    {
        Log.i(TAG, "---notifyClients4UpdataLoc---");
        Intent intent = new Intent();
        intent.setAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_UPDATE_LOCATION");
        intent.putExtra("loc", mMztMyLocation);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Handles the five actions registered in onCreate. The two prompt paths are built on the first
     * broadcast and rebuilt only while either is empty.
     */
    private class CommandReceiver extends BroadcastReceiver
    {

        private String mNavPath = null;
        private String mNonNavPath = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (TextUtils.isEmpty(mNavPath) || TextUtils.isEmpty(mNonNavPath)
                    || mNavPath == null || mNonNavPath == null)
            {
                String navPath = String.format("%s/%s",
                        "ZNDL/spots", "nav.mp3");

                String nonNavPath = String.format("%s/%s",
                        "ZNDL/spots", "nonNav.mp3");

                // With an SD root of "/sdcard", this gives "/sdcard/ZNDL/spots/nav.mp3".
                mNavPath = String.format("%s/%s",
                        FileUtils.getSDCardRootAbsolutePath(),
                        navPath);

                mNonNavPath = String.format("%s/%s",
                        FileUtils.getSDCardRootAbsolutePath(),
                        nonNavPath);

            }

            // Stop-play and loading-finish match the action case-insensitively, while the guide
            // on/off actions match exactly.
            if ("cn.welverex.hainanyiyou.android.MZT_STOP_PLAY".equalsIgnoreCase(intent
                    .getAction()))
            {
                LogUtil.e("devb", "Actions.MZT_STOP_PLAY_ACTION ---");
                // Clears and persists the flag and stops playback, but location updates continue;
                // later fixes reset mSubSpotOnPlay instead of checking spots.
                mAutoGuideState = false;
                writeGuideStateToLocalDB(mAutoGuideState);
                mSoundPlayer.stop();
            }
            else if ("cn.welverex.hainanyiyou.android.MZT_NOTIFY_LOADING_SCENIC_FINISH".equalsIgnoreCase(intent.getAction()))
            {
                // Re-reads the application's collections. If they are now all set, the service
                // switches to them; otherwise the files are parsed again.
                initSpotsData();
            }
            else if ("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_ON".equals(intent.getAction()))
            {
                // Locating starts before the flag is set, then the "on" prompt plays. Since
                // startAudio has just set the flag, the notification is the ON action.
                startLocating();
                startAudio();
                playGuideSound(mNavPath);

                Intent notifyIntent = new Intent(
                        mAutoGuideState ? "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_ON"
                                : "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_OFF");
                notifyClients(notifyIntent);
            }
            else if ("cn.welverex.hainanyiyou.android.MZT_AUTOGUIDE_OFF".equals(intent.getAction()))
            {
                // stopAudio stops the player before the "off" prompt is queued, so the prompt
                // itself is not cut off. With the flag cleared, the notification is the OFF
                // action.
                stopLocating();
                stopAudio();

                playGuideSound(mNonNavPath);

                Intent notifyIntent = new Intent(
                        mAutoGuideState ? "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_ON"
                                : "cn.welverex.hainanyiyou.android.MZT_NOTIFY_AUTOGUIDE_OFF");
                notifyClients(notifyIntent);
            }
        }

    }

    /**
     * Uses the same nearest-by-distance scan over the current sub-spots. On a match it builds a
     * relative path: with city "A", parent "B" and sub-spot "C" this is "ZNDL/MZT/download/ABC"
     * plus the audio postfix. The remote URL ends in the same file name under the city's folder.
     */
    private void checkSubSpots(String cityCode, String parentCode)
    {

        if (mCurrSubSpotList != null && !mCurrSubSpotList.isEmpty())
        {
            ZndlSubSpot subSpotShortestDistance = null;
            LatLng p1LL = new LatLng(mMztMyLocation.latitude,
                    mMztMyLocation.longitude);
            LatLng p2LL = new LatLng(mCurrSubSpotList.get(0).latitude,
                    mCurrSubSpotList.get(0).longitude);

            double minDistance = DistanceUtil.getDistance(p1LL, p2LL);
            int indexShortestDistance = 0;

            for (int i = 1; i < mCurrSubSpotList.size(); ++i)
            {
                LatLng p2LL1 = new LatLng(mCurrSubSpotList.get(i).latitude,
                        mCurrSubSpotList.get(i).longitude);
                double distance = DistanceUtil.getDistance(p1LL, p2LL1);
                if (distance < minDistance)
                {
                    minDistance = distance;
                    indexShortestDistance = i;
                }

            }

            subSpotShortestDistance = mCurrSubSpotList
                    .get(indexShortestDistance);
            if (minDistance <= subSpotShortestDistance.radius)
            {
                // 设置名字
                String mediaName = subSpotShortestDistance.code + Constants.AUDIO_FILE_POSTFIX;
                // 定义文件路径
                String localPath = String
                        .format("%s/%s", "ZNDL/MZT/download",
                                cityCode + parentCode + mediaName);
                String totalMediaName = cityCode + parentCode
                        + subSpotShortestDistance.code + Constants.AUDIO_FILE_POSTFIX;
                String url = "http://203.0.113.27/style/scene/mp3/"
                        + cityCode + "/"
                        + totalMediaName;

                // Compares text forms with the last announced sub-spot. A match suppresses the
                // broadcast, so lingering near one sub-spot does not resend it every second.
                if (!subSpotShortestDistance.toString().equals(
                        mSubSpotOnPlay.toString()))
                {
                    // Recorded before sending, so a failed send still counts as announced.
                    mSubSpotOnPlay = subSpotShortestDistance;
                    Intent intent = new Intent();
                    intent.setAction("cn.welverex.hainanyiyou.android.MZT_NOTIFY_START_GUIDING_SCENIC");
                    try
                    {
                        // A file already on the SD card is sent as its absolute path; otherwise
                        // the remote URL is sent.
                        if (!FileUtils.SDCardFileExists(localPath))
                        {
                            intent.putExtra("url", url);
                        }
                        else
                        {
                            String mediaFullPath = String
                                    .format("%s/%s",
                                            FileUtils.getSDCardRootAbsolutePath(),
                                            localPath);
                            intent.putExtra("url", mediaFullPath);
                        }
                        intent.putExtra("name", subSpotShortestDistance.name);
                        intent.putExtra("cityCode", cityCode);
                        intent.putExtra("parentCode", parentCode);
                        intent.putExtra("parentName", mCurrSpot.getName());
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.i(TAG, "msg = " + e.getMessage());
                    }
                }
            }
        }

    }

    /*
     * 播报语音
     */
    private void playGuideSound(String soundPath)
    {
        try
        {
            mSoundPlayer.setSoundSource(soundPath);
            mSoundPlayer.asyncPlay();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
