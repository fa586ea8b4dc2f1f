/*
 * Shows a list of cities, headed by a fixed province entry and filled from a local database query
 * or, when that returns no rows, from a Base64-encoded JSON file on external storage. The same
 * names are offered through an autocomplete search box. Picking a city in either place stores its
 * code, name, latitude and longitude in the "Version" shared preferences and starts GetSceneData
 * with a progress dialog showing. GetSceneData reads that stored code back and downloads scene
 * data for it over HTTP. It saves the data Base64-encoded to a file and to the database, then
 * closes the activity, whose finish reports the outcome.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.db.ZndlDbOpenHelper;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.FileUtils;
import cn.welverex.hainanyiyou.android.util.GophyAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HainanCityList extends Activity{

	/**
	 * Rows from queryCityNameFromLocal, read once in onCreate to fill the four lists.
	 */
	private Cursor cursor;
	/**
	 * Four parallel lists: index i in each holds the name, code, latitude and longitude of the
	 * same city, so every add must touch all four in the same order. Index 0 is always the fixed
	 * province entry.
	 */
	ArrayList<String> cityName = new ArrayList<String>();
	ArrayList<String> cityCode = new ArrayList<String>();
	ArrayList<String> cityLati = new ArrayList<String>();
	ArrayList<String> cityLong = new ArrayList<String>();
	private Context context;
	CityViewHolder holder;
	private ListView cityList;
	private SQLiteDatabase mDb;
	private TripPlanDao mTripPlanDao;
	private ProgressDialog sceneDialog;
	/**
	 * Index of the last city picked in the list view; stays -1 until a list click.
	 */
	private int currentPosition = -1;
    GophyAdapter<String> gophyAdapter;
    AutoCompleteTextView cityCompleteTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hainan_list);
		
		// One writable database backs both the DAO and the city query; GetSceneData later asks the
		// helper for its own handle.
		mDb = ZndlDbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
		
		context = this;
		sceneDialog = new ProgressDialog(context);
		SceneQuery sceneQuery = new SceneQuery(mDb);
		cursor = sceneQuery.queryCityNameFromLocal();
		System.out.println("cursor count:"+cursor.getCount());
		
		/*
		 *   功能:查询数据库里面本地存储的城市是否存在,若存在则直接从数据库里面取值
		 */
		
		cityName.add("海南省");
		// Fixed first entry, added before either source, so position 0 is always this one. The
		// same code is GetSceneData's fallback and selects the isCity=1 request.
		cityCode.add("460000");
		cityLati.add("20.007964");
		cityLong.add("110.321832");
		
		// Local rows win: the file below is read only when the query returned nothing.
		if(cursor.getCount() != 0){
		    while(cursor.moveToNext()){
	            // Columns are read by name, so the query must return city_name, city_code,
	            // city_lati and city_long.
	            String name = cursor.getString(cursor.getColumnIndex("city_name"));
	            cityName.add(name);
	            String code = cursor.getString(cursor.getColumnIndex("city_code"));
	            cityCode.add(code);
	            String lati = cursor.getString(cursor.getColumnIndex("city_lati"));
	            cityLati.add(lati);
	            String longitude = cursor.getString(cursor.getColumnIndex("city_long"));
	            cityLong.add(longitude);
	        } 
		}else{
		    String fileName = "ZNDL/hainan/hainanData";
		    String base64CityData = new String(FileUtils.readSDCardFile(fileName));
		    // An empty file leaves the lists holding only the province entry.
		    if(base64CityData.length() > 0){
		        
	            // The decoded text is JSON shaped as res.cities, an array of objects with
	            // city_name, city_code, city_lati and city_long; optString gives an empty string
	            // for any missing field, so each city still adds to all four lists.
	            String cityJson = new String(Base64.decode(base64CityData,Base64.DEFAULT));
	            JSONObject haiObject;
                try {
                    // Only this constructor throws JSONException here, so on malformed text the
                    // catch leaves just the province entry.
                    haiObject = new JSONObject(cityJson);
                    JSONArray haiArray = haiObject.optJSONObject("res").optJSONArray("cities");
                    for(int i = 0;i<haiArray.length();i++){
                        JSONObject listObject = haiArray.optJSONObject(i);
                        String fileCityName = listObject.optString("city_name");
                        String fileCityCode = listObject.optString("city_code");
                        String fileCityLati = listObject.optString("city_lati");
                        String fileCityLong = listObject.optString("city_long");
                        System.out.println("fileCityName:"+fileCityName+" fileCityCode:"+fileCityCode);
                        cityName.add(fileCityName);
                        cityCode.add(fileCityCode);
                        cityLati.add(fileCityLati);
                        cityLong.add(fileCityLong);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
           }
		}
		
		cityList=(ListView)findViewById(R.id.hainanList);

		// The adapter reads cityName directly, so it shows whatever the lists hold at this point.
		CityListAdapter adapter = new CityListAdapter(this);
		cityList.setAdapter(adapter);
 		
		cityCompleteTextView = (AutoCompleteTextView)findViewById(R.id.autoCompleteSearchCity);
        
        if(cityName != null) {
            
            // The search box offers the same cityName list, but its drop-down positions follow the
            // filtered results. That is why the click handler maps the chosen text back to an
            // index by name.
            gophyAdapter = new GophyAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,
                    cityName);
            cityCompleteTextView.setAdapter(gophyAdapter);
            
            cityCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position refers to the filtered drop-down, not to cityName. The name match
                    // below takes the first equal name ignoring case, so duplicate names always
                    // resolve to the earliest city.
                    String clickCityName = (String)cityCompleteTextView.getAdapter().getItem(position);

                    for (int i = 0; i < cityName.size(); i++) {
                        
                        if (clickCityName.equalsIgnoreCase(cityName.get(i))) {
                            // Written with commit, which is synchronous, before the task starts,
                            // because doInBackground reads CITY_CODE back from these preferences.
                            SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(Constants.CITY_CODE, cityCode.get(i));
                            editor.putString(Constants.CITY_NAME, cityName.get(i));
                            editor.putString(Constants.CITY_LATI, cityLati.get(i));
                            editor.putString(Constants.CITY_LONG, cityLong.get(i));
                            editor.commit();
                            
                            sceneDialog.show();
                            // Each click starts a new task; the dialog stays up until the task
                            // ends and finish runs.
                            new GetSceneData().execute();
                            break;
                        }
                    }
                }
            });
        }
		
		// Set here, before any click can show the dialog.
		sceneDialog.setMessage("景点数据加载中...");
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter returns cityName.get(position), so this name leads back to the same
				// index unless an earlier entry has an equal name.
				String clickCityName = (String)cityList.getAdapter().getItem(position);
				
				for(int i = 0;i<cityName.size();i++){
					if(clickCityName.equalsIgnoreCase(cityName.get(i))){
						currentPosition = i;
						String name = cityName.get(i);
						String code = cityCode.get(i);
						String lati = cityLati.get(i);
						String longitude = cityLong.get(i);
						
						SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
				        SharedPreferences.Editor editor = sp.edit();
				        editor.putString(Constants.CITY_CODE, code);
				        editor.putString(Constants.CITY_NAME, name);
				        editor.putString(Constants.CITY_LATI, lati);
				        editor.putString(Constants.CITY_LONG, longitude);
				        editor.commit();
						
						sceneDialog.show();
						new GetSceneData().execute();
						break;
					}
				}
			}
		});
		
	}
	
	/**
	 * Adapter over the outer cityName list: row text is the name at that position, and the item id
	 * equals the position.
	 */
	public class CityListAdapter extends BaseAdapter{
		
		LayoutInflater myInflater;
		private Context context;

		public CityListAdapter(Context c) {
			this.context = c;
			myInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return cityName.size();
		}

		@Override
		public Object getItem(int position) {
			return cityName.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused. holder is an activity field shared by every
			// call, reassigned here before each use.
			if (convertView==null) {
				convertView=myInflater.inflate(R.layout.hainan_text, null);
				holder=new CityViewHolder();
				holder.cityName=(TextView)convertView.findViewById(R.id.guideCityName);
				convertView.setTag(holder);
			}else {
				holder=(CityViewHolder)convertView.getTag();
			}
			
			holder.cityName.setText(String.valueOf(getItem(position)));
			return convertView;
		}
		
	}
	
	@Override
	public void finish() {
	    // The dialog is showing only after a click started a download. A failed download has
	    // already dismissed it in onPostExecute, so the toast tells of a completed one only.
	    if(sceneDialog.isShowing()){
	        sceneDialog.dismiss();
	        Toast.makeText(this, "景点数据已加载完成,请进入导览界面查看...", Toast.LENGTH_SHORT).show();
	    }
		
		super.finish();
	}
	
	/**
	 * True only when an active network exists and reports itself available; with no active network
	 * it returns false.
	 */
	private boolean checkNetworkState() {
        boolean flag = false;

        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager.getActiveNetworkInfo() != null)
            flag = manager.getActiveNetworkInfo().isAvailable();

        return flag;
    }
	
	 /**
	  * Parameters and progress are not used; the Boolean result tells whether the download and
	  * both saves completed.
	  */
	 public class GetSceneData extends AsyncTask<Integer, Integer, Boolean> {

	        @Override
	        protected Boolean doInBackground(Integer... params) {
	            HttpURLConnection httpURLConn = null;
	            InputStream ips = null;
	            try {
	                
	                SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
	                // Reads the code committed by the click handler, falling back to the province
	                // code if none was stored.
	                String storedCityCode = sp.getString(Constants.CITY_CODE ,"460000");
	                String cityUrl = null;
	                
	                // 判断查询整个海南景点还是某个市的景点
	                if ("460000".equals(storedCityCode)){
	                    cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s", storedCityCode,"1");
	                } else {
	                   cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s", storedCityCode,"0");
	                }
	                
	                System.out.println("item onClick url:::"+cityUrl);
	                URL scenesUrl = new URL(cityUrl);

	                httpURLConn = (HttpURLConnection) scenesUrl.openConnection();
	                // 100000 ms, that is 100 seconds, for connecting; no read timeout is set, so a
	                // stalled stream blocks this background thread.
	                httpURLConn.setConnectTimeout(100000);
	                // enable input
	                httpURLConn.setDoInput(true);

	                httpURLConn.setRequestProperty("Charset", "UTF-8");
	                httpURLConn.setRequestProperty("Connection",
	                        "Keep-Alive");
	                httpURLConn.setRequestMethod("GET");
	                httpURLConn.setUseCaches(false);
	                    int currDownloadSize = 0;
	                    // getInputStream sends the request; an error status of 400 or above makes
	                    // it throw, which lands in the catch and returns false.
	                    ips = httpURLConn.getInputStream();
	                    byte[] buffer = new byte[1024];
	                    StringBuilder sb = new StringBuilder();
	                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	                    // Reads 1024-byte chunks into bytes until end of stream. The whole body is
	                    // decoded as UTF-8 only at the end, so multibyte characters split across
	                    // chunks stay intact.
	                    while (true) {
	                        int hasRead = ips.read(buffer);

	                        if (hasRead == -1) {
	                            sb.append(EncodingUtils.getString(bytes.toByteArray(), "UTF-8"));
	                            // 下载完成后以Base64编码保存到文件和数据库
	                            byte[] encodedData = Base64.encode(sb.toString().getBytes(), Base64.DEFAULT);
	                            
	                            String encodedScene = new String(encodedData);
	                            
	                            // One file per city code: for example, code 460000 writes
	                            // ZNDL/scene/scene_460000, and a later download for the same code
	                            // uses the same path.
	                            String filePath = "ZNDL/scene/scene_" + storedCityCode;// 储存文件的相对目录
	                            
	                            FileUtils.writeSDCardFile(filePath, encodedData, encodedData.length);
	                            
	                            String writtenData = new String(FileUtils.readSDCardFile(filePath));

	                            SceneQuery sceneQuery = new SceneQuery(ZndlDbOpenHelper.getInstance().getWritableDatabase());
	                            // The database gets the same Base64 text as the file, keyed by the
	                            // city code.
	                            sceneQuery.addSceneData(storedCityCode,encodedScene);
	                            return true;
	                        }

	                        currDownloadSize += hasRead;
	                        bytes.write(buffer, 0, hasRead);
	                    }

	            } catch (Exception e) {
	                // Any failure, such as a bad URL or an I/O error, returns false; the finally
	                // block still closes the stream and the connection.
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
	            // On failure the dialog is dismissed here first, so finish finds it closed and
	            // shows no success toast. On success it stays showing for finish to dismiss.
	            if (!result) {
	                sceneDialog.dismiss();
	                Toast.makeText(HainanCityList.this, R.string.load_fail_text, Toast.LENGTH_SHORT).show();
	            }
	            // The activity closes after every download attempt, whether it succeeded or
	            // failed.
	            finish();
	        }
	    }
	
	/**
	 * Per-row cache of the city name TextView, stored as the row view's tag.
	 */
	class CityViewHolder{
	    
		TextView cityName;
	}
}
