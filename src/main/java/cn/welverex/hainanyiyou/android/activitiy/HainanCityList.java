/*
 * Lists the province entry plus the cities read from the local database, and lets the user pick
 * one from the list or from the auto-complete search box. Four parallel lists hold name, code,
 * latitude and longitude at the same index, so a picked name is mapped back to its index by a
 * case-insensitive scan. The pick is written to the "Version" preferences. GetSceneData then reads
 * that code back in the background, downloads the city's scene data, stores it Base64-encoded on
 * the SD card and in the database, and closes the activity.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
import cn.welverex.hainanyiyou.android.android.data.TripPlanDao;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.db.DbOpenHelper;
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

public class HainanCityList extends Activity {

	GophyAdapter<String> gophyAdapter;
	ArrayList<String> cityName = new ArrayList<String>();
	ArrayList<String> cityCode = new ArrayList<String>();
	ArrayList<String> cityLati = new ArrayList<String>();
	ArrayList<String> cityLong = new ArrayList<String>();
	AutoCompleteTextView cityCompleteTextView;
	CityViewHolder holder;
	private ListView cityList;
	private Context context;
	private TripPlanDao mTripPlanDao;
	private SQLiteDatabase mDb;
	private ProgressDialog sceneDialog;
	private Cursor cursor;
	
	/**
	 * Stays -1 until a city is chosen from the list; picks from the search box do not update it.
	 */
	private int currentPosition = -1;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hainan_list);
		ZndlApplication.getInstance().addActivity(this);
		mDb = DbOpenHelper.getInstance().getWritableDatabase();
		mTripPlanDao = new TripPlanDao(mDb);
		
		
		
		context=this;
		
		sceneDialog = new ProgressDialog(context);
		
		SceneQuery sceneQuery = new SceneQuery(mDb);
		cursor = sceneQuery.queryCityNameFromLocal();
		// Index 0 is always the fixed province entry. Its code "460000" is also the default
		// GetSceneData falls back to, and the one that selects the province-wide request.
		cityName.add("海南省");
		cityCode.add("460000");
		cityLati.add("20.007964");
		cityLong.add("110.321832");
		// Each row appends to all four lists in the same order, keeping the index alignment that
		// both click handlers rely on.
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				cityName.add(cursor.getString(cursor.getColumnIndex("city_name")));//保存城市名
				cityCode.add(cursor.getString(cursor.getColumnIndex("city_code")));//保存城市编码
				cityLati.add(cursor.getString(cursor.getColumnIndex("city_lati")));//保存纬度
				cityLong.add(cursor.getString(cursor.getColumnIndex("city_long")));//保存经度
			}
		}
		
		cityList = (ListView) findViewById(R.id.hainanList);

		CityListAdapter adapter = new CityListAdapter(this);
		cityList.setAdapter(adapter);

		//给自动提示类添加数据源  
		cityCompleteTextView = (AutoCompleteTextView)findViewById(R.id.autoCompleteSearchCity);
		if(cityName!=null){
			gophyAdapter=new GophyAdapter<String>(this,  
	                android.R.layout.simple_dropdown_item_1line, cityName); 
			
			 cityCompleteTextView.setAdapter(gophyAdapter);  
			cityCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					//将用户点击填充到EditText中的文字获取
					String clickCityName = (String) cityCompleteTextView.getAdapter().getItem(position);

					int i = 0;
					while (i < cityName.size()) {
						// The first case-insensitive match wins, so two cities with the same name
						// would both resolve to the earlier one's code and coordinates.
						if (clickCityName.equalsIgnoreCase(cityName.get(i))) {

							SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(Constants.CITY_CODE,cityCode.get(i));
							editor.putString(Constants.CITY_NAME, cityName.get(i));
							editor.putString(Constants.CITY_LATI, cityLati.get(i));
							editor.putString(Constants.CITY_LONG, cityLong.get(i));
							// commit() writes synchronously, so the values are in place before
							// GetSceneData reads them on its worker thread.
							editor.commit();
							
							// The dialog stays up until the task ends. On success finish()
							// dismisses it and uses its visibility to decide whether to show the
							// completion toast.
							sceneDialog.show();
							new GetSceneData().execute();
							break;
						}
						i++;
					}


				}
			});
			 
		}
		
		sceneDialog.setMessage("景点数据加载中...");
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String clickCityName = (String) cityList.getAdapter().getItem(position);
				int i = 0;
				while (i < cityName.size()) {
					if (clickCityName.equalsIgnoreCase(cityName.get(i))) {
						currentPosition = i;
						SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.CITY_CODE,cityCode.get(i));
						editor.putString(Constants.CITY_NAME, cityName.get(i));
						editor.putString(Constants.CITY_LATI, cityLati.get(i));
						editor.putString(Constants.CITY_LONG, cityLong.get(i));
						editor.commit();
						
						sceneDialog.show();
						new GetSceneData().execute();
						break;
					}
					i++;
				}
			}
		});

	}
	
	
	
	/**
	 * Takes no arguments; the city to fetch is whatever code was last committed to the "Version"
	 * preferences.
	 */
	public class GetSceneData extends AsyncTask<Integer, Integer,Boolean> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			HttpURLConnection httpURLConn=null;
			InputStream ips=null;
			try {
				
				SharedPreferences sp = getSharedPreferences("Version", MODE_PRIVATE);
				String storedCityCode = sp.getString(Constants.CITY_CODE, "460000");//加载上次选择的城市
				String cityUrl ;
				// The province code asks the service for all data with isCity=1; every other code
				// requests a single city with isCity=0.
				if("460000".equals(storedCityCode)){//全省请求 isCity=1
					cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s", storedCityCode,"1");
				}else{//市县请求 isCity=0
					cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s&isCity=%s", storedCityCode,"0");
				}
				
				
				System.out.println("item onClick url:::"+cityUrl);
				URL url = new URL(cityUrl); // 网址
				httpURLConn = (HttpURLConnection) url.openConnection();
				
				httpURLConn.setConnectTimeout(100000); // 设置连接主机超时
				httpURLConn.setDoInput(true); // 打开输入流，以便从服务器获取数据
				
				
				httpURLConn.setRequestProperty("Charset", "UTF-8");// 设置编码
				httpURLConn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
				httpURLConn.setRequestMethod("GET");// 设置请求方式
				httpURLConn.setUseCaches(false);
				 
				
				int hasRead = 0;
				int currDownloadSize = 0;
				byte [] buffer = new byte[1024]; 
				StringBuilder sb = new StringBuilder();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				ips = httpURLConn.getInputStream();

				// Reads in 1024-byte chunks until end of stream, holding the whole response in
				// memory before decoding it as UTF-8.
				while ((hasRead = ips.read(buffer)) != -1)
				{
					currDownloadSize = currDownloadSize + hasRead;
					bytes.write(buffer, 0, hasRead);
				}
				sb.append(EncodingUtils.getString(bytes.toByteArray(), "UTF-8"));
				
				// Base64.DEFAULT inserts line breaks into the output. The same encoded bytes are
				// written to the file and, as a string, to the database.
				byte[] encodedData  = Base64.encode(sb.toString().getBytes(), Base64.DEFAULT);
				String encodedScene = new String(encodedData);
				
				
				// For the province entry this gives "ZNDL/scene/scene_460000", so there is one
				// file per city code.
				String filePath = "ZNDL/scene/"+"scene_"+storedCityCode;
				
				FileUtils.writeSDCardFile(filePath, encodedData, encodedData.length);
				
				new String(FileUtils.readSDCardFile(filePath));
				SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getWritableDatabase());
				sceneQuery.addSceneData(storedCityCode,encodedScene);
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on both paths, so the stream and connection are released even after an
				// exception. ips is still null if the stream never opened.
				IOUtils.closeQuietly(ips);
				if (httpURLConn != null) {
					httpURLConn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			// Dismissing first on failure keeps finish() from showing the completion toast, since
			// that toast depends on the dialog still showing.
			if (!result) {
				sceneDialog.dismiss();
				Toast.makeText(HainanCityList.this, R.string.load_fail_text,
						Toast.LENGTH_SHORT).show();
			}
			// Called on both outcomes, so the activity closes whether or not the data loaded.
			finish();
		}

	}

	@Override
	public void finish() {
		
		
		// This is only true when a download was started and succeeded, so leaving the screen by
		// other means shows no completion toast.
		if (sceneDialog.isShowing()) {
			sceneDialog.dismiss();
			Toast.makeText(HainanCityList.this, "景点数据已加载完成,请进入导览界面查看...",
					Toast.LENGTH_SHORT).show();
		}

		super.finish();

	}



	/**
	 * 自定义Adapter
	 */
	public class CityListAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater myInflater;

		public CityListAdapter(Context context) {
			this.context = context;
			myInflater = LayoutInflater.from(context);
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

		/**
		 * Reuses recycled row views through the view tag. holder is an activity field that is
		 * overwritten on each call and is only meaningful within it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.hainan_text, null);
				holder = new CityViewHolder();
				holder.cityName = (TextView) convertView.findViewById(R.id.guideCityName);

				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			holder.cityName.setText(String.valueOf(getItem(position)));
			return convertView;
		}

	}

	class CityViewHolder {

		TextView cityName;
	}

}
