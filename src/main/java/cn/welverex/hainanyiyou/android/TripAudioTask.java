/*
 * Fetches an XML list of audio clips for the code set by setCode, then plays the clips in repeated
 * passes on a worker thread until stopped, waiting 4 to 9 minutes after each clip ends. A clip
 * plays from the SD card when its file is there and is streamed from the media server otherwise.
 * start() and stop() set mStop and mThread under the object's lock, and run() checks both under
 * the same lock before each clip, so a stopped task or a stale thread never starts another clip.
 * setCode has to be called before start(), because the list is fetched once at the top of each
 * run.
 */
package cn.welverex.hainanyiyou.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.SoundPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 智能导览后台语音播放任务类
 */
public class TripAudioTask implements Runnable {
    private static final String LOG_TAG = TripAudioTask.class.getSimpleName();

    /**
     * Starts true so the task stays idle until start(); it is written only under the object lock.
     */
    private boolean mStop = true;
    private Handler mClientHandler;
    private Thread mThread;
    private SoundPlayer mSoundPlayer;
    private String mCode;

    public TripAudioTask(Handler clientHandler, Context context) {
        mClientHandler = clientHandler;
        mSoundPlayer = SoundPlayer.getPlayer(context);
        mSoundPlayer.setOnProgressChangedListener(new SoundPlayer.OnProgressChangedListener() {
            @Override
            public void onChanged(int progressPercent) {

            }
        });
    }

    /**
     * Read by getList when a worker thread begins, so a new code takes effect only at the next
     * start().
     */
    public void setCode(String code) {
        mCode = code;
    }

    /**
     * Each call creates and starts a new thread. A thread from an earlier start is interrupted and
     * ends without playing another clip.
     */
    public synchronized void start() {
        mStop = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(this);
        mThread.start();
    }

    public synchronized void stop() {
        mStop = true;
        mSoundPlayer.stop();
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    public synchronized void pause() {
        mSoundPlayer.pause();
    }

    public synchronized void resume() {
        mSoundPlayer.resume();
    }

    @Override
    public void run() {
        // Fetched once per thread, and every later pass replays this same list. An empty list,
        // which includes the one getList returns after a failure, ends the thread at once.
        ArrayList<ZndlSubSpot> list = getList();
        String fileName = null;
        if (list.size() > 0) {
            // mStop and the current thread are checked before each pass and before each clip; stop()
            // and start() interrupt the sleeps.
            while (!mStop && mThread == Thread.currentThread()) {

                for (ZndlSubSpot item : list) {
                    String spotCode = item.code;
                    // With code A1, the clip is looked for under the SD card root at
                    // ZNDL/download/A1 plus the postfix. If it is not there, it is streamed from
                    // MEDIA_SERVER_URL + cityCode + /A1 plus the postfix.
                    fileName = spotCode + Constants.AUDIO_FILE_POSTFIX;

                    // 先检查文件是否存在于SDCard
                    String filePath = String.format("%s/%s",
                            "ZNDL/download", fileName);
                    try {
                        // Holding the lock while the source is chosen and playback is started
                        // keeps stop() from running between the check below and asyncPlay. A stop
                        // therefore never leaves a freshly started clip playing.
                        synchronized (TripAudioTask.this) {
                            if (mStop || mThread != Thread.currentThread()) {
                                break;
                            }
                            if (!FileUtils.SDCardFileExists(filePath)) {// 本地无文件,直接从服务器播放
                                Uri source = Uri.parse(Constants.MEDIA_SERVER_URL
                                        + item.cityCode + "/" + fileName);
                                mSoundPlayer.setSoundSource(source);
                            } else { // 直接从SDCard播放
                                String mediaFullPath = String.format("%s/%s",
                                        FileUtils.getSDCardRootAbsolutePath(), filePath);
                                mSoundPlayer.setSoundSource(mediaFullPath);

                            }
                            mSoundPlayer.asyncPlay();
                        }


                        // Polls every 5 seconds outside the lock, so pause(), resume() and stop()
                        // can run meanwhile. A paused clip keeps the thread waiting here until the
                        // player leaves the PLAYING and PAUSE states.
                        while(mSoundPlayer.getState() == SoundPlayer.PlayerState.PLAYING
                                || mSoundPlayer.getState() == SoundPlayer.PlayerState.PAUSE) {

                            Thread.sleep(5 * 1000);
                        }

                        // 产生一个4至9的随机数
                        int interval = (int) (Math.random() * 6 + 4);
                        interval *= (60 * 1000);    // 转为毫秒
                        Thread.sleep(interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private ArrayList<ZndlSubSpot> getList() {
        // Reads each audio element (tag name matched ignoring case) into a ZndlSubSpot, with its
        // id attribute as code and its name attribute as name, and appends it at the element's end
        // tag. Other elements are skipped. On any error it logs and returns what was parsed before
        // the error, so the result is never null.
        XmlPullParser pullParser = Xml.newPullParser();
        ArrayList<ZndlSubSpot> audioList = new ArrayList<ZndlSubSpot>();

        HttpURLConnection conn = null;
        try {
            URL url = new URL(Constants.MEDIA_SERVER_URL + mCode + "/" + Constants.INTRO_AUDIO_LIST_FILE);
            conn = getConnection(url);
            if (conn != null) {
                InputStream is = conn.getInputStream();
                pullParser.setInput(is, null);
                int eventType = pullParser.getEventType();
                ZndlSubSpot audioSpot = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String name = pullParser.getName();
                            if ("audio".equalsIgnoreCase(name)) {
                                audioSpot = new ZndlSubSpot();
                                audioSpot.cityCode = mCode;
                                audioSpot.code =pullParser.getAttributeValue(null, "id");
                                audioSpot.name = pullParser.getAttributeValue(null, "name");
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            String endTagName = pullParser.getName();
                            if ("audio".equalsIgnoreCase(endTagName)) {
                                if(audioSpot != null) {
                                    audioList.add(audioSpot);
                                    audioSpot = null;
                                }
                            }

                            break;
                    }
                    eventType = pullParser.next();
                }
                is.close();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "----geting trip route list encounter error: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return audioList;
    }

    /**
     * Retries only on a non-200 status: up to 3 attempts, with a 30-second pause after each
     * failure including the last, so three failures take at least 90 seconds before null is
     * returned. An exception from opening the connection or reading the status is not retried and
     * goes to the caller.
     */
    private HttpURLConnection getConnection(URL url) throws Exception {
        HttpURLConnection result = null;
        final int MAX_ATTEMPTS = 3;
        int attempt = 0;
        while (attempt < MAX_ATTEMPTS) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                result = conn;
                break;
            } else {
                conn.disconnect();
            }

            Thread.sleep(30 * 1000);
            attempt++;
        }

        return result;
    }


}
