/*
 * Lets the user pick a city, either from an expandable province-to-city list or by typing a city
 * name, then downloads that city's scene data in the background and finishes. Provinces and cities
 * come from the local database or, when it has none, from Base64-encoded JSON files on the SD
 * card, and building them fills three parallel lists of city codes, names and search strings.
 * Every choice, and the located city read from stored preferences, is written as a code and a name
 * into the Version preferences, which GetSceneData reads to build its request. After the task,
 * finish closes whichever dialog is showing and tells the user the data is ready, unless loading
 * failed.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.CityAdapter;
import cn.welverex.hainanyiyou.android.android.data.SceneQuery;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCity extends Activity{
	private ExpandableListView expandList;
	private CityAdapter cityAdapter;
	JSONArray provinces;
	private TextView cityTextView;
	AutoCompleteTextView cityCompleteTextView;
	GophyAdapter<String> adapter;
    private ProgressDialog sceneDialog,curDialog;
    private Context context;
    private boolean back = false;
    /**
     * The three lists grow together in getCities, so index i in each refers to the same city;
     * citiesStrings feeds the search box.
     */
    ArrayList<String> cityCodes = new ArrayList<String>();
    ArrayList<String> cityNames = new ArrayList<String>();
    ArrayList<String> citiesStrings = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		expandList = (ExpandableListView) findViewById(R.id.expandList);
		// getProvince must run before the search adapter is built, because it fills citiesStrings
		// through getCities.
		provinces = getProvince();
		cityTextView = (TextView) findViewById(R.id.autoCity);
		
		cityCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteSearchCity);
		if(citiesStrings != null) {
    		adapter = new GophyAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, citiesStrings);
    		cityCompleteTextView.setAdapter(adapter);
    		cityCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position,
    					long id) {
					// The chosen text is matched back to its index in citiesStrings to find the
					// parallel code and name; with duplicate names the first match wins.
					String cityName = (String) cityCompleteTextView.getAdapter().getItem(position);
						for (int i = 0; i < citiesStrings.size(); i++) {
							if (cityName.equals(citiesStrings.get(i))){
								SharedPreferences sp=getSharedPreferences("Version", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(Constants.CITY_CODE, cityCodes.get(i));
								editor.putString(Constants.CITY_NAME, cityNames.get(i));
								editor.commit();
								// sceneDialog is created further down in onCreate, and a click can
								// only arrive after onCreate returns.
								sceneDialog.show();
								new GetSceneData().execute();
								System.out.println("cityName:::"+cityName+"citiesStrings:::"+citiesStrings.get(i));
								break;
							}
						}
    			}
            });
    	}
		
		
		context = this;
    	sceneDialog = new ProgressDialog(context);
    	sceneDialog.setMessage("景点数据加载中...");
    	curDialog = new ProgressDialog(context);
    	curDialog.setMessage("当前城市数据加载中...");
		
		cityAdapter = new CityAdapter(this, provinces);
		expandList.setAdapter(cityAdapter);
		expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child JSON is turned into a string and parsed again; a missing cityCode or
				// cityName throws JSONException, which is printed, leaving the preferences
				// unchanged and no download started.
				String cityJsonString = provinces.optJSONObject(groupPosition)
						.optJSONArray("cities").optJSONObject(childPosition)
						.toString();
				try {
					JSONObject jo = new JSONObject(cityJsonString);
					System.out.println("codecode::::"
							+ jo.getString("cityCode"));
					SharedPreferences sp = getSharedPreferences("Version",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(Constants.CITY_CODE, jo
							.getString("cityCode"));
					editor.putString(Constants.CITY_NAME, jo
							.getString("cityName"));
					editor.commit();
					sceneDialog.show();
					new GetSceneData().execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
        // With empty defaults no city name matches, so the loop below falls to the district
        // branch.
        SharedPreferences citySp=getSharedPreferences("CityInfo", Context.MODE_PRIVATE);
    	String autoCity=citySp.getString("autoCity", "");
    	String autoDistrict=citySp.getString("autoDistrict", "");
    	System.out.println("cityTest:"+autoCity+" districtTest:"+autoDistrict);
    	SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getReadableDatabase());    	
    	
		// Every known city name is tried against the located city: each name that does not match
		// writes the district and its code, and a match writes the city and its code and stops.
		// For example, with names [A, B] and located city B, the first pass stores the district
		// and the second overwrites it with B; if nothing matches, the district stays. The literal
		// text null marks a failed location, and with an empty list nothing is set.
		for (int i = 0; i < citiesStrings.size(); i++) {
			if (autoCity.equalsIgnoreCase("null")) {
				cityTextView.setText("定位失败,请重试!");
			} else {
				if (autoCity.equalsIgnoreCase(citiesStrings.get(i))) {
					cityTextView.setText(autoCity);
					Cursor cityCursor = sceneQuery.queryCityCodeByCityName(autoCity);
					// Each row commits its code, so with several rows the last one is kept.
					while (cityCursor.moveToNext()) {
						String cityCode = cityCursor.getString(cityCursor.getColumnIndex("city_code"));
						SharedPreferences sp=getSharedPreferences("Version", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.CITY_CODE, cityCode);
						editor.putString(Constants.CITY_NAME, autoCity);
						editor.commit();
					}
					cityCursor.close();
					break;
				} else {
					cityTextView.setText(autoDistrict);
					Cursor cursor = sceneQuery.queryCityCodeByCityName(autoDistrict);
					while (cursor.moveToNext()) {
						String districtCode = cursor.getString(cursor.getColumnIndex("city_code"));
						SharedPreferences sp=getSharedPreferences("Version", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(Constants.CITY_CODE, districtCode);
						editor.putString(Constants.CITY_NAME, autoDistrict);
						editor.commit();
					}
					cursor.close();
				}
				
			}
		}
		
		final Button cityBack = (Button) findViewById(R.id.btnCityBack);
		// The back button is shown only when the starting intent carries main=true; its click runs
		// the same download as the back key.
		if(getIntent().getBooleanExtra("main", false)){
			 if(cityBack.getVisibility()==View.GONE){
			    	cityBack.setVisibility(View.VISIBLE);
			    }
		}
		cityBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curDialog.show();
				new GetSceneData().execute();
			}
		});
	}
	
	/**
	 * Database rows are used when present; otherwise the whole province file is decoded. Either
	 * way each entry gets name, code and cities keys, and onChildClick reads cities and then
	 * cityCode and cityName from them.
	 */
	private JSONArray getProvince(){
    	JSONArray provinces = new JSONArray();
     	
     	SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getReadableDatabase());
      	String[][] province = sceneQuery.queryProvinceData();
      	System.out.println("province length::"+province.length);
      	if(province.length == 0){
      		String proPath = "ZNDL/provinces/provinceData";
      		// An empty read skips decoding and leaves the province list empty.
      		String encoded = new String(FileUtils.readSDCardFile(proPath));
  			if (encoded.length() > 0) {
  				String proString = new String(Base64.decode(encoded,
  						Base64.DEFAULT));
  				try {
  					JSONObject proJson = new JSONObject(proString);
  					JSONArray proArray = proJson.optJSONObject("res").optJSONArray("provinces");
  					if(proArray != null){
  						for (int i = 0; i < proArray.length(); i++) {
  							JSONObject proListJson = proArray.optJSONObject(i);
  							String provinceName = proListJson.optString("province_name");
  							String provinceCode = proListJson.optString("province_code");
  							System.out.println("province name::"+provinceName);
  							proListJson.put("name", provinceName);
  							proListJson.put("code", provinceCode);
  							proListJson.put("cities", getCities(provinceCode));
  							provinces.put(proListJson);
  						}
  					}					
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}		
  			}
      	}else{
      		for (int i = 0; i < province.length; i++) {
      			JSONObject jsonObject = new JSONObject();	
      			
      			try {
      				// Column 0 holds the code and column 1 the name in each row.
      				jsonObject.put("name", province[i][1]);
      				jsonObject.put("code", province[i][0]);
      				jsonObject.put("cities", getCities(province[i][0]));
      				provinces.put(jsonObject);
      			} catch (JSONException e) {
      				e.printStackTrace();
      			}
      		}
      	}
    	
        return provinces;
      }

      /**
       * Like getProvince, this reads the database first and falls back to the SD card file; either
       * way it appends every city it returns to the three parallel lists, so a second call for one
       * province would add the same cities again.
       */
      private JSONArray getCities(String provinceCode){
      	JSONArray cities = new JSONArray();
      	SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance().getReadableDatabase());
      	String[][] city = sceneQuery.queryCityData(provinceCode);
      	System.out.println("city length::"+city.length);
      	if(city.length == 0){
      		String cityPath = "ZNDL/citys/cityData";
      		// The whole city file is decoded again for every province; only entries whose
      		// province_code equals this province, ignoring case, are kept, and entries without
      		// province_code are skipped.
      		String encoded = new String(FileUtils.readSDCardFile(cityPath));
  			if (encoded.length() > 0) {
  				String cityString = new String(Base64.decode(encoded,
  						Base64.DEFAULT));
  				try {
  					JSONObject cityObject = new JSONObject(cityString);
  					JSONArray cityArray = cityObject.optJSONObject("res").optJSONArray("cities");
  					if(cityArray != null){
  						for (int i = 0; i < cityArray.length(); i++) {
  							JSONObject cityListJson = cityArray.optJSONObject(i);
  							String province = cityListJson.optString("province_code",null);
  							if (province != null) {
  								if(provinceCode.equalsIgnoreCase(province)){
  									String cityCode = cityListJson.optString("city_code");
  	  								String cityName = cityListJson.optString("city_name");
  	  								cityCodes.add(cityCode);
  	  								cityNames.add(cityName);
  	  								citiesStrings.add(cityName);
  	  								
  	  								cityListJson.put("cityName", cityName);
  	  								cityListJson.put("cityCode", cityCode);
  	  								cities.put(cityListJson);
  								}
  								
  							}
  						}
  					}
  					
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}
      	}else{
      		for (int i = 0; i < city.length; i++) {
      			JSONObject object = new JSONObject();	
      			
      			try {
      				cityCodes.add(city[i][0]);
      				cityNames.add(city[i][1]);
      				citiesStrings.add(city[i][1]);
      				object.put("cityName", city[i][1]);
      				object.put("cityCode", city[i][0]);
      				cities.put(object);
      			} catch (JSONException e) {
      				e.printStackTrace();
      			}
      		}
      	}
      	
      	
          return cities;
      }
	
	// Dismiss any loading dialog and tell the user the data is ready
    @Override
    public final void finish() {
    	// Only the first showing dialog is handled; if neither is showing, as after a failed load
    	// whose dialogs onPostExecute already closed, no toast appears.
    	if(sceneDialog.isShowing()){
    		sceneDialog.dismiss();
        	Toast.makeText(this, "景点数据已加载完成,请进入导览界面查看...", Toast.LENGTH_SHORT).show();
    	}else if(curDialog.isShowing()){
    		curDialog.dismiss();
        	Toast.makeText(this, "景点数据已加载完成,请进入导览界面查看...", Toast.LENGTH_SHORT).show();
    	}
    	
    	super.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  // Back key: load scene data for the current city
  	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		curDialog.show();
		new GetSceneData().execute();
		// Returning true consumes the key, so the activity closes only through finish after the
		// download ends.
		return true;
  	  }  
	  return super.onKeyDown(keyCode, event);
    }
    
    public class GetSceneData extends AsyncTask<Integer, Integer, Boolean> {
    	@Override
    	protected Boolean doInBackground(Integer... params) {
    		HttpURLConnection httpURLConn = null;
    		InputStream ips = null;
    		try {
    			SharedPreferences sp = getSharedPreferences("Version",
    					Context.MODE_PRIVATE);
    			// When no code has been saved, the request uses a fixed default code.
    			String cityCode = sp.getString(Constants.CITY_CODE, "460100");
    			System.out.println("select citycode::" + cityCode);
    			String cityUrl = String.format("http://203.0.113.10:8081/index.php?svc=1002&city_id=%s", cityCode);
    			System.out.println("cityUrl::" + cityUrl);
    			int currDownloadSize = 0;
    			httpURLConn = (HttpURLConnection) new URL(cityUrl).openConnection();
    			// The connect timeout is in milliseconds, so 100000 waits up to 100 seconds.
    			httpURLConn.setConnectTimeout(100000);
    			httpURLConn.setDoInput(true);
    			httpURLConn.setRequestProperty("Charset", "UTF-8");
    			httpURLConn.setRequestProperty("Connection", "Keep-Alive");
    			httpURLConn.setRequestMethod("GET");
    			httpURLConn.setUseCaches(false);
    			ips = httpURLConn.getInputStream();
    			byte[] buffer = new byte[1024];
    			int hasRead;
    			StringBuilder sb = new StringBuilder();
    			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    			// The whole body is buffered before it is decoded as UTF-8, so the full response
    			// is held in memory.
    			while ((hasRead = ips.read(buffer)) != -1) {
    				currDownloadSize += hasRead;
    				bytes.write(buffer, 0, hasRead);
    			}
    			sb.append(EncodingUtils.getString(bytes.toByteArray(), "UTF-8"));

    			// Scene data is stored Base64-encoded
    			byte[] encodedData = Base64.encode(sb.toString().getBytes(),
    					Base64.DEFAULT);
    			String encodedScene = new String(encodedData);
    			// The encoded text is written under a per-city file name, for example scene_460100
    			// for the default code, then read back only to be printed, and the same text is
    			// stored in the database under the city code.
    			String filePath = "ZNDL/scene/scene_" + cityCode;
    			FileUtils.writeSDCardFile(filePath, encodedData, encodedData.length);
    			String file = new String(FileUtils.readSDCardFile(filePath));
    			System.out.println("data from file:"
    					+ new String(Base64.decode(file, Base64.DEFAULT)));
    			System.out.println("scene data::::" + sb);
    			SceneQuery sceneQuery = new SceneQuery(DbOpenHelper.getInstance()
    					.getWritableDatabase());
    			sceneQuery.addSceneData(cityCode, encodedScene);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return false;
    		} finally {
    			IOUtils.closeQuietly(ips);
    			if (httpURLConn != null)
    				httpURLConn.disconnect();
    		}

    		return true;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// On failure both dialogs are closed first, so finish shows no ready toast; on success
    		// finish closes the showing dialog and shows the toast.
    		if (!result) {
    			sceneDialog.dismiss();
    			curDialog.dismiss();
    			Toast.makeText(SelectCity.this, R.string.load_fail_text, Toast.LENGTH_SHORT).show();
    		}
    		finish();
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    	
    	}
    }
}
