/*
 * Lists the downloadable guide voice packages of one city and downloads each package's numbered
 * MP3 files in the background. onCreate reads a city XML and a per-city download XML from a
 * directory on the SD card and picks the city from the intent, or else the first listed city. It
 * then builds one HashMap per spot as a list row and fetches any missing spot pictures through
 * RemoteResDownloadHelper. The row maps are the shared state: download tasks and picture callbacks
 * post messages to the handler, which writes them into the row map and asks the adapter to redraw
 * only that row. Picking another city rebuilds the rows in place, while cancelling "download all"
 * restarts the activity.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.android.data.RemoteResDownloadHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpotDownload;
import cn.welverex.hainanyiyou.android.download.ZndlDownloadManager;
import cn.welverex.hainanyiyou.android.download.ZndlDownloadTask;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.ResourceUtils;
import cn.welverex.hainanyiyou.android.util.XmlParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ZndlDownloadActivity extends Activity {

    /**
     * Values for msg.what: queuing, start and downloading keep a row loading; complete and failed
     * end it; picture-ready only refreshes the row's picture.
     */
    public static final String TAG = ZndlDownloadActivity.class.getName();
    public static final int FLAG_DOWNLOAD_QUEUING = 0;
    public static final int FLAG_DOWNLOAD_START = 1;
    public static final int FLAG_DOWNLOADING = 2;
    public static final int FLAG_DOWNLOAD_COMPLETE = 3;
    public static final int FLAG_PIC_READY = 4;
    public static final int FLAG_DOWNLOAD_FAILED = 5;
    /**
     * Id passed to showDialog and handed back to onCreateDialog to build the city chooser.
     */
    private final int DIALOG_SELECT_CITY = 0;
    private ListView mDownloadListView;
    private Button mBtnTitleCity, mBtnDownloadAll;
    /**
     * One map per spot, in the order of mSpotDownloadList; the adapter draws from the same list
     * object, so handler writes show up on the next redraw.
     */
    private ArrayList<Map<String, Object>> mItemList = null;
    /**
     * The city code is the prefix of every picture and audio file name and part of the key used to
     * look up the city's download file in mFileMap.
     */
    private String mCurrCityCode, mCurrCityName;
    private MyDownLoadListAdapter mListAdapter = null;
    private ArrayList<ZndlCity> mCityList = new ArrayList<ZndlCity>();
    /**
     * Stays null until a download XML has been parsed, and getListData then yields no rows.
     */
    private ArrayList<ZndlSpotDownload> mSpotDownloadList = null;
    /**
     * Static and replaced by each initHandler call; tasks, picture callbacks and click handlers
     * all post to whichever handler is current.
     */
    private static Handler mHandler = null;
    /**
     * Flipped by the download-all button and also counted by the handler when it decides whether
     * to re-enable the city button.
     */
    private boolean isDownloadingAll = false;
    private RemoteResDownloadHelper mRemoteResDownloadHelper;
    /**
     * Directory under the SD card root holding the city XML, the download XML files and the spot
     * pictures, each named city code + spot code + picture postfix.
     */
    private String mBaseDir = FileUtils.getSDCardRootDirectory().getPath()
            + "/" + "ZNDL/spots" + "/";
    /**
     * Maps keys of the form SPOTS_DOWNLOAD_PREFIX + city code to file names under mBaseDir.
     */
    private HashMap<String, String> mFileMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // The helper must exist before prepareDownloadList sets its listener and getListData
        // queues picture downloads on it.
        mRemoteResDownloadHelper = new RemoteResDownloadHelper();
        initHandler();
        // Loaded before prepareDownloadList, which uses it to find the current city's download
        // file.
        mFileMap = ResourceUtils.getSpotFileMap(mBaseDir);
        // If the city file is missing or cannot be parsed, only a warning is logged and mCityList
        // keeps its empty initial list, so no default city is chosen and the chooser shows no
        // entries.
        try {
            File cityFile = new File(mBaseDir + Constants.SPOTS_FILE_CITY
                    + Constants.SPOTS_FILE_POSTFIX);
            mCityList = XmlParserUtils.getCityData(new FileInputStream(cityFile));
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        // 获得下发的地区代号
        mCurrCityCode = getIntent().getStringExtra("citycode");
        // Both extras are written by reloadActivity; on a first launch without them they are null.
        mCurrCityName = getIntent().getStringExtra("cityname");
        // 默认使用第一个城市
        if (mCurrCityCode == null && !mCityList.isEmpty()) {
            // Only a missing code triggers the default, and the name is then taken from the same
            // first city so the two stay paired.
            mCurrCityCode = mCityList.get(0).code;
            mCurrCityName = mCityList.get(0).name;
        }
        // 填充下载列表数据
        prepareDownloadList();
        // 返回按钮
        Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 地区选择按钮
        mBtnTitleCity = (Button) findViewById(R.id.btnTitleCity);
        // With no name, the button keeps the text from the layout.
        if (StringUtils.isNotBlank(mCurrCityName)) {
            mBtnTitleCity.setText(mCurrCityName);
        }
        mBtnTitleCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_SELECT_CITY);
            }
        });
        // 下载所有按钮
        mBtnDownloadAll = (Button) findViewById(R.id.btnDownloadAll);
        if (StringUtils.isBlank(mCurrCityCode)) {
            mBtnDownloadAll.setVisibility(View.GONE);
        }
        mBtnDownloadAll.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // The first press marks every row to start; a second press cancels by restarting
                // the activity on the same city.
                isDownloadingAll = !isDownloadingAll;
                if (isDownloadingAll) {
                    // 下载中的时候使无法选择城市
                    mBtnTitleCity.setEnabled(false);
                    mBtnDownloadAll.setText("取消下载");
                    // 标记所有条目开始下载
                    HashMap<String, Object> map;
                    // Setting start_download does not download anything itself: getView starts a
                    // task for each marked row it draws that is not already loading, so rows off
                    // screen start when they are scrolled into view.
                    for (int i = 0; i < mItemList.size(); ++i) {
                        map = (HashMap<String, Object>) mItemList.get(i);
                        map.put("start_download", true);
                        mItemList.set(i, map);
                    }
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // Cancelling rebuilds the rows with start_download false; the old instance's
                    // onDestroy stops every running task.
                    reloadActivity();
                }
            }
        });
    }

    /**
     * Adds a centred grey text view over the content at full size; the list shows it only while
     * the adapter reports zero rows.
     */
    private void setListEmptyView() {
        TextView textViewEmpty = new TextView(this);
        textViewEmpty.setGravity(Gravity.CENTER);
        textViewEmpty.setText("当前地区尚不提供导览语音下载");
        textViewEmpty.setTextSize(20.0f);
        textViewEmpty.setTextColor(Color.parseColor("#b4b4b5"));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT);
        addContentView(textViewEmpty, params);
        mDownloadListView.setEmptyView(textViewEmpty);
    }

    /**
     * Writes the current city into the same intent, so the new instance's onCreate opens on that
     * city; the two overridePendingTransition(0, 0) calls around finish suppress the close and
     * open animations.
     */
    private void reloadActivity() {
        Intent intent = this.getIntent();
        intent.putExtra("citycode", mCurrCityCode);
        intent.putExtra("cityname", mCurrCityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 可去除切换动画
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void initHandler() {
        // The handler is created on the main thread in onCreate, so handleMessage runs there and
        // may touch views. arg1 is the row index, arg2 the progress and obj the maximum as an
        // Integer.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                int position = msg.arg1;
                int progress = msg.arg2;
                // Picture-ready messages carry no obj, so for them max stays 0.
                int max = 0;
                if (msg.obj != null)
                    max = (Integer) msg.obj;
                // A picture asked for by a city shown before may name a row this list lacks.
                if (position >= mItemList.size())
                    return;
                HashMap<String, Object> map = (HashMap<String, Object>) mItemList
                        .get(position);
                // Every message overwrites progress and maximum; a queuing message, for example,
                // resets the row to 0 of 100.
                map.put("curr_progress", progress);
                map.put("upper_range", max);
                switch (msg.what) {
                    case FLAG_DOWNLOAD_QUEUING:
                        map.put("isloading", true);
                        break;
                    case FLAG_DOWNLOAD_START:
                        map.put("isloading", true);
                        break;
                    case FLAG_DOWNLOADING:
                        map.put("isloading", true);
                        break;
                    // Complete and failed share one path; download_complete is true only for
                    // complete, which updateView uses to label the button.
                    case FLAG_DOWNLOAD_COMPLETE:
                    case FLAG_DOWNLOAD_FAILED:
                        map.put("isloading", false);
                        map.put("start_download", false);
                        map.put("download_complete", msg.what == FLAG_DOWNLOAD_COMPLETE);
                        // 下载中的时候使无法选择城市: free again once no row is loading
                        boolean loading = isDownloadingAll;
                        // The city button is re-enabled only when download-all is off and no row
                        // is loading. For example, with two rows loading and one finishing, the
                        // other row is still true, so the button stays disabled.
                        for (Map<String, Object> row : mItemList)
                            loading |= (Boolean) row.get("isloading");
                        mBtnTitleCity.setEnabled(!loading);
                        break;
                    case FLAG_PIC_READY:
                        break;
                    default:
                        break;
                }
                mItemList.set(position, map);
                // Only a visible row is redrawn now; rows off screen pick up the new values when
                // getView next draws them.
                mListAdapter.updateView(position);
            }
        };
    }

    /**
     * Packs a row update into one message. max is boxed into obj and unboxed by the handler. The
     * call can be made from any thread because the message is delivered on the handler's thread.
     */
    private static void sendMessage(Handler handler, int flag, int position, int progress, int max) {
        Message msg = new Message();
        msg.what = flag;
        msg.arg1 = position;
        msg.arg2 = progress;
        msg.obj = max;
        handler.sendMessage(msg);
    }

    /**
     * 准备下载列表数据
     */
    private void prepareDownloadList() {
        mDownloadListView = (ListView) findViewById(R.id.listDaolanVoice);
        // The empty view is attached before any rows exist, so a city without a download list
        // shows the notice instead of a blank list.
        setListEmptyView();
        if (StringUtils.isNotBlank(mCurrCityCode)) {
            try {
                // If mFileMap has no entry for the city, the lookup yields null, the path ends in
                // "null", the stream fails to open and the warning below is logged;
                // mSpotDownloadList then stays null and the list is empty.
                File downloadFile = new File(mBaseDir
                        + mFileMap.get(Constants.SPOTS_DOWNLOAD_PREFIX
                        + mCurrCityCode));
                System.out.println("john.doe debug ..... " + downloadFile);
                mSpotDownloadList = XmlParserUtils.getSpotDownloadData(new FileInputStream(downloadFile));
            } catch (Exception e) {
                Log.w(TAG, "prepareDownloadList fail:" + e.getMessage());
            }
        }
        // The listener is set before getListData queues picture downloads, so each finished
        // picture reports back with the row index passed as its mark.
        mRemoteResDownloadHelper
                .setOnResReadyListener(new RemoteResDownloadHelper.IOnResReadyListener() {
                    @Override
                    public void onResReady(String fileName) {

                    }

                    @Override
                    public void onResReadyWithMark(int mark) {
                        // Built by hand rather than through sendMessage, so only what and arg1 are
                        // set.
                        Message msg = new Message();
                        msg.what = FLAG_PIC_READY;
                        msg.arg1 = mark;
                        Log.d("----------onResReadyWithMark", "mark = " + mark);
                        mHandler.sendMessage(msg);
                    }
                });
        // The adapter receives this same list; later city changes hand it a new list through
        // setListItem.
        mItemList = getListData();
        mListAdapter = new MyDownLoadListAdapter(this, mItemList);
        mListAdapter.setListView(mDownloadListView);
        mDownloadListView.setAdapter(mListAdapter);
    }
    /**
     * 获得下载列表数据
     */
    private ArrayList<Map<String, Object>> getListData() {
        // The result is never null: a missing or empty spot list gives an empty list, which makes
        // the list show its empty view.
        ArrayList<Map<String, Object>> list = null;
        if (mSpotDownloadList != null && !mSpotDownloadList.isEmpty()) {
            list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map;
            String url, fileName;
            File file;
            // i counts the rows and is passed to the picture helper as the mark, so a finished
            // picture can be matched to its row index.
            int i = 0;
            for (ZndlSpotDownload spotDownload : mSpotDownloadList) {
                map = new HashMap<String, Object>();
                map.put("spot_name", spotDownload.name);
                map.put("code", spotDownload.code);
                map.put("how_many", spotDownload.howmany);
                // New rows start idle at 0 of 100 until a task posts real byte counts.
                map.put("curr_progress", 0);
                map.put("upper_range", 100);
                map.put("isloading", false);
                map.put("start_download", false);
                map.put("download_complete", false);
                // For example, city "A1" and spot "07" give "A107" followed by the picture
                // postfix, the same name getView and updateView decode from mBaseDir.
                fileName = mCurrCityCode + spotDownload.code
                        + Constants.PIC_FILE_POSTFIX;
                file = new File(mBaseDir, fileName);
                // A missing picture is fetched and the row marked not ready; the next handler
                // message for that row makes updateView decode the file and set pic_ready.
                if (!file.exists()) {
                    map.put("pic_ready", false);
                    url = Constants.SPOTS_DATA_PIC_URL + fileName;
                    mRemoteResDownloadHelper.doTask(url, mBaseDir, fileName, i);
                } else {
                    map.put("pic_ready", true);
                }
                i++;
                list.add(map);
            }
        } else {
            list = new ArrayList<Map<String, Object>>();
        }
        return list;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than the city chooser. Dialogs shown through showDialog
        // are created once per id and then reused.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SELECT_CITY:
                dialog = createCityListDialog();
                break;
        }
        return dialog;
    }

    /**
     * 城市列表对话框
     */
    private Dialog createCityListDialog() {
        // Builds parallel name and code arrays from mCityList, so the clicked index i selects a
        // matching pair.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 准备数据
        final String[] cityCodes = new String[mCityList.size()];
        final String[] cityNames = new String[mCityList.size()];
        for (int i = 0; i < mCityList.size(); ++i) {
            ZndlCity city = mCityList.get(i);
            cityNames[i] = city.name;
            cityCodes[i] = city.code;
        }
        builder.setTitle("选择城市");
        builder.setItems(cityNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The new city is applied before the file lookup, so the title, the rows and every
                // later file name all use it.
                mCurrCityName = cityNames[i];
                mCurrCityCode = cityCodes[i];
                // On a read failure the previous city's spots are cleared, so getListData yields
                // no rows; if nothing was ever parsed, the list is null and the result is also
                // empty.
                try {
                    File file = new File(mBaseDir
                            + mFileMap.get(Constants.SPOTS_DOWNLOAD_PREFIX
                            + mCurrCityCode));
                    FileInputStream downloadFileStream = new FileInputStream(file);
                    mSpotDownloadList = XmlParserUtils.getSpotDownloadData(downloadFileStream);
                } catch (Exception e) {
                    if (mSpotDownloadList != null) {
                        mSpotDownloadList.clear();
                    }
                }
                // 设置地区为当前选择地区
                mBtnTitleCity.setText(mCurrCityName);
                // 重新读取数据，刷新列表
                mItemList = getListData();
                // The adapter has to get the new list before notifyDataSetChanged; otherwise it
                // would redraw the old rows.
                mListAdapter.setListItem(mItemList);
                mListAdapter.notifyDataSetChanged();
                // 当前地区未提供下载功能之隐藏下载按钮
                if (mItemList.isEmpty()) {
                    mBtnDownloadAll.setVisibility(View.GONE);
                } else {
                    mBtnDownloadAll.setVisibility(View.VISIBLE);
                }
            }
        });
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        // Tasks outlive the adapter, so they are stopped here when the screen closes.
        super.onDestroy();
        // This stops every task of the shared manager.
        ZndlDownloadManager.getInstance().stopAllDownloadTask();
    }

    /**
     * 下载列表 Adapter
     */
    private class MyDownLoadListAdapter extends BaseAdapter {

        /**
         * Inflates row layouts.
         */
        private LayoutInflater mInflater;
        /**
         * The shared manager singleton that runs each DownloadTask.
         */
        private ZndlDownloadManager downloadManager;
        /**
         * The list currently drawn; it is swapped by setListItem when the city changes.
         */
        private List<Map<String, Object>> list = null;
        /**
         * Needed by updateView to map a list index to an on-screen child view.
         */
        private ListView listView;

        public MyDownLoadListAdapter(Context context,
                                     List<Map<String, Object>> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
            downloadManager = ZndlDownloadManager.getInstance();
        }

        /**
         * Has to be called before the first updateView, which reads listView.
         */
        public void setListView(ListView list) {
            this.listView = list;
        }

        public void setListItem(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        /**
         * Caches a row's child views in the row's tag, so a recycled row skips findViewById and
         * updateView can reach the same views.
         */
        private class DownloadListViewHolder {
            RelativeLayout layoutListItem;
            TextView textSpotName;
            Button btnDownload;
            ProgressBar pgBar;
            ImageView pic;
            ProgressBar picPgBar;
        }

        /**
         * Enabled means idle, with the label "下载" and clickable; disabled means queued or running,
         * with the label "下载中".
         */
        private void changeButtonStyle(Button btn, boolean enabled) {
            if (enabled) {
                btn.setText("下载");
            } else {
                btn.setText("下载中");
            }
            btn.setEnabled(enabled);
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DownloadListViewHolder viewHolder;
            // A null convertView means a new row must be inflated; otherwise a recycled row is
            // reused with the holder from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.download_list_item,
                        null);
                viewHolder = new DownloadListViewHolder();
                viewHolder.layoutListItem = (RelativeLayout) convertView
                        .findViewById(R.id.layoutListItem);
                viewHolder.textSpotName = (TextView) convertView
                        .findViewById(R.id.textSpotName);
                viewHolder.btnDownload = (Button) convertView
                        .findViewById(R.id.btnDownload);
                viewHolder.pgBar = (ProgressBar) convertView
                        .findViewById(R.id.pgBarDownload);
                viewHolder.picPgBar = (ProgressBar) convertView
                        .findViewById(R.id.picPgBar);
                viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DownloadListViewHolder) convertView.getTag();
            }

            final HashMap<String, Object> itemData = (HashMap<String, Object>) list
                    .get(position);
            // Row values have fixed types: Boolean for isloading, start_download, download_complete
            // and pic_ready;
            // Integer for curr_progress, upper_range and how_many; String for code and spot_name.
            boolean isLoading = (Boolean) itemData.get("isloading");

            viewHolder.textSpotName.setText((String) list.get(position).get(
                    "spot_name"));

            final ProgressBar pgBar = viewHolder.pgBar;
            // The maximum is set before the progress, because ProgressBar clamps progress to the
            // current maximum.
            pgBar.setMax((Integer) itemData.get("upper_range"));
            pgBar.setProgress((Integer) itemData.get("curr_progress"));
            if (isLoading) {
                pgBar.setVisibility(View.VISIBLE);
            } else {
                pgBar.setVisibility(View.GONE);
            }

            // The picture is decoded from disk on every draw; decodeFile returns null when the
            // file is absent or unreadable, and the placeholder and spinner are then shown.
            Bitmap bm = BitmapFactory.decodeFile(mBaseDir + mCurrCityCode
                    + itemData.get("code") + Constants.PIC_FILE_POSTFIX);
            if (bm != null) {
                viewHolder.picPgBar.setVisibility(View.GONE);
                viewHolder.pic.setImageBitmap(bm);
            } else {
                viewHolder.pic.setImageResource(R.drawable.icon_download);
                viewHolder.picPgBar.setVisibility(View.VISIBLE);
            }

            final Button btn = viewHolder.btnDownload;
            // The tag carries the row index, so the click handler and the auto-start below read
            // the current position from the button.
            btn.setTag(position);
            changeButtonStyle(btn, !isLoading);
            // The listener is replaced on every draw, so a recycled button always acts for its
            // current row. A click shows the bar at 0, disables the button and the city chooser,
            // posts a queuing message and hands a task to the manager.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pgBar.setProgress(0);
                    pgBar.setVisibility(View.VISIBLE);
                    changeButtonStyle(btn, false);
                    mBtnTitleCity.setEnabled(false);
                    sendMessage(mHandler, FLAG_DOWNLOAD_QUEUING, (Integer) btn.getTag(), 0, 100);
                    // The task keeps this list reference and index, and reads the spot code and
                    // file count from that row.
                    downloadManager.startDownload(new DownloadTask(list, (Integer) btn
                            .getTag()));
                }
            });

            // Rows marked by download-all start here. The isLoading check keeps a redraw of a row
            // that is already queued from starting a second task, since the queuing message sets
            // isloading.
            boolean startDownload = (Boolean) itemData.get("start_download");
            if (startDownload && !isLoading) {
                changeButtonStyle(btn, false);
                sendMessage(mHandler, FLAG_DOWNLOAD_QUEUING, (Integer) btn.getTag(), 0, 100);
                downloadManager.startDownload(new DownloadTask(list, (Integer) btn
                        .getTag()));
            }

            return convertView;
        }

        @SuppressWarnings("unchecked")
        public void updateView(int index) {
            // The child index is the offset from the first visible row. For example, with first
            // visible 5 and index 7, the view is child 2; rows outside the visible range are
            // skipped.
            int firstVisiblePos = listView.getFirstVisiblePosition();
            int lastVisiblePos = listView.getLastVisiblePosition();
            if (index >= firstVisiblePos && index <= lastVisiblePos) {
                int offset = index - firstVisiblePos;
                View view = listView.getChildAt(offset);
                DownloadListViewHolder viewHolder = (DownloadListViewHolder) view
                        .getTag();
                HashMap<String, Object> itemData = (HashMap<String, Object>) list
                        .get(index);
                // The first message for a row whose picture was missing decodes it, hides the
                // spinner and sets pic_ready, so later messages skip decoding.
                if (!(Boolean) itemData.get("pic_ready")) {
                    viewHolder.picPgBar.setVisibility(View.GONE);
                    String fileName = mCurrCityCode + itemData.get("code")
                            + Constants.PIC_FILE_POSTFIX;
                    viewHolder.pic.setImageBitmap(BitmapFactory
                            .decodeFile(mBaseDir + fileName));
                    itemData.put("pic_ready", true);
                }
                // A loading row shows its bar and a disabled button; a finished or idle row hides
                // the bar and re-enables the button.
                boolean isLoading = (Boolean) itemData.get("isloading");
                if (isLoading) {
                    viewHolder.pgBar.setVisibility(View.VISIBLE);
                    viewHolder.pgBar.setMax((Integer) itemData.get("upper_range"));
                    viewHolder.pgBar
                            .setProgress((Integer) itemData.get("curr_progress"));
                    changeButtonStyle(viewHolder.btnDownload, false);
                } else {
                    viewHolder.pgBar.setVisibility(View.GONE);
                    viewHolder.btnDownload.setEnabled(true);
                    changeButtonStyle(viewHolder.btnDownload, true);
                    // Completed rows show "下载完成"; failed rows keep "下载" so the user can retry.
                    if ((Boolean) itemData.get("download_complete"))
                        viewHolder.btnDownload.setText("下载完成");
                }
            }
        }

    }

    /***
     *
     * 语音下载任务
     *
     */
    private class DownloadTask implements ZndlDownloadTask {

        /**
         * Holds the row list as it was when the task was created; position indexes into it.
         */
        private List<Map<String, Object>> list = null;
        /**
         * Set true on creation and cleared by stopTask; both download loops check it between files
         * and between chunks.
         */
        private boolean isWorking = false;
        private int position;

        public DownloadTask(List<Map<String, Object>> list, int position) {
            this.list = list;
            this.position = position;
            isWorking = true;
        }

        @Override
        public void stopTask() {
            isWorking = false;
        }

        /**
         * Works in two passes. The first pass opens a connection for each numbered file to learn
         * its length and queues only the files whose local copy differs, summing their sizes. The
         * second pass streams each queued file into a .temp file, posts cumulative progress and
         * renames the file when it is whole. A final message reports complete or failed.
         */
        @Override
        public void run() {
            // how_many is the number of audio files, numbered from 1.
            int fileNum = (Integer) list.get(position).get("how_many");
            String code = (String) list.get(position).get("code");
            String fileName, downloadUrl, filePath;
            HttpURLConnection httpURLConn = null;
            Map<String, String> map;
            List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
            int totalFileSize = 0;
            boolean failed = false;
            for (int i = 1; i <= fileNum && isWorking; ++i) {
                // For example, city "A1", spot "07" and i = 3 give "A107003.mp3", with the number
                // padded to three digits.
                fileName = String.format("%s%s%03d.mp3", mCurrCityCode, code, i);
                downloadUrl = String.format("%s/%s/%s", "http://audio.example/voice",
                        mCurrCityCode, fileName);
                // The path is relative to the SD card root, as the FileUtils calls expect.
                filePath = "ZNDL/download/" + fileName;
                try {
                    httpURLConn = (HttpURLConnection) new URL(
                            downloadUrl).openConnection();
                    httpURLConn.setConnectTimeout(10 * 1000);
                    httpURLConn.setDoInput(true);
                    httpURLConn.setRequestProperty("Charset",
                            "UTF-8");
                    httpURLConn.setRequestProperty("Connection",
                            "Keep-Alive");
                    httpURLConn.setRequestMethod("GET");
                    httpURLConn.setUseCaches(false);
                    // 本地文件不完整则准备下载
                    if (FileUtils.SDCardFileLength(filePath) != httpURLConn
                            .getContentLength()) {
                        // Reached only when the local length differs from the server's, so a file
                        // already fully on disk is skipped and adds nothing to the total.
                        totalFileSize += httpURLConn.getContentLength();
                        map = new HashMap<String, String>();
                        map.put("url", downloadUrl);
                        map.put("filename", fileName);
                        urlList.add(map);
                    }
                } catch (Exception e) {
                    // A failed probe marks the task failed but the loop goes on with the next
                    // number; that file is not queued.
                    failed = true;
                    e.printStackTrace();
                } finally {
                    if(httpURLConn != null) {
                        httpURLConn.disconnect();
                    }
                }
            }
            Log.w(TAG, "Total File Length: " + totalFileSize);
            // totalDownloadSize accumulates across all files, so progress is reported against the
            // combined total.
            int currDownloadSize, currFileSize, totalDownloadSize = 0;
            String saveFilePath, tempFilePath;
            InputStream ips = null;
            int hasRead = 0;
            // Each read fills at most 50 KB, so the bar moves in steps of up to that size.
            byte[] buffer = new byte[50 * 1024];
            // The start message uses the byte total as the bar's maximum and marks the row
            // loading.
            sendMessage(mHandler, FLAG_DOWNLOAD_START, position, 0, totalFileSize);
            for (int i = 0; i < urlList.size() && isWorking; ++i) {
                saveFilePath = "ZNDL/download/"
                        + urlList.get(i).get("filename");
                tempFilePath = saveFilePath + ".temp";
                // Any leftover temp file is removed first, because the loop below only appends.
                FileUtils.deleteSDCardFile(tempFilePath);
                try {
                    httpURLConn = (HttpURLConnection) new URL(urlList.get(i)
                            .get("url")).openConnection();
                    httpURLConn.setConnectTimeout(10 * 1000);
                    // Only this pass sets a read timeout, so a stalled body fails after 30 seconds
                    // and is caught below.
                    httpURLConn.setReadTimeout(30 * 1000);
                    httpURLConn.setDoInput(true);
                    httpURLConn.setRequestProperty("Charset",
                            "UTF-8");
                    httpURLConn.setRequestProperty("Connection",
                            "Keep-Alive");
                    httpURLConn.setRequestMethod("GET");
                    httpURLConn.setUseCaches(false);
                    currDownloadSize = 0;
                    currFileSize = httpURLConn.getContentLength();
                    ips = httpURLConn.getInputStream();
                    // With a known length, reading stops after that many bytes; a negative length,
                    // meaning unknown, reads until the stream ends.
                    while (currFileSize < 0 || currDownloadSize < currFileSize) {
                        hasRead = ips.read(buffer);
                        if (hasRead == -1) {
                            break;
                        } else if (isWorking) {
                            // Bytes are counted and written only while the task is working; after
                            // stopTask the loop breaks without writing the chunk.
                            currDownloadSize += hasRead;
                            FileUtils.appendSDCardFile(tempFilePath, buffer,
                                    hasRead);
                            totalDownloadSize += hasRead;
                            // For example, with two queued files of 300 KB each, finishing the
                            // first and reading one 50 KB chunk of the second posts 350 KB of 600
                            // KB.
                            sendMessage(mHandler, FLAG_DOWNLOADING, position,
                                    totalDownloadSize, totalFileSize);
                        } else {
                            // A stop leaves the byte count short, so the check below reports the
                            // file as failed and keeps the .temp name.
                            break;
                        }
                    }
                    // 下载完毕，去除.temp后缀. Without a Content-Length the file is whole once the
                    // stream ends.
                    if (currFileSize < 0 ? hasRead == -1 : currDownloadSize == currFileSize) {
                        // Only a whole file gets its final name, so a later probe compares lengths
                        // against complete files.
                        FileUtils.renameSDCardFile(tempFilePath, saveFilePath);
                    } else {
                        // A short read, either an early end of stream or a stop, keeps the temp
                        // file and marks the task failed.
                        failed = true;
                    }
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                    // 发生异常需要删除文件
                    FileUtils.deleteSDCardFile(tempFilePath);
                } finally {
                    // The stream and connection are closed after each file, whether it succeeded
                    // or not.
                    IOUtils.closeQuietly(ips);
                    if (httpURLConn != null) {
                        httpURLConn.disconnect();
                    }
                }
            }
            // 下载完毕. A file skipped, cut short or stopped reports the row as failed.
            sendMessage(mHandler, failed || !isWorking ? FLAG_DOWNLOAD_FAILED : FLAG_DOWNLOAD_COMPLETE,
                    position, totalDownloadSize, totalFileSize);
        }
    }

}
