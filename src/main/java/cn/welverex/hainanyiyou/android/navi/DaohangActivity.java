/*
 * Hosts two tab pages in one FragmentActivity, a web page of scenes and a guide page, and switches
 * between them by hiding every fragment and showing the chosen one. onCreate builds the views, the
 * city popup and both fragments, then opens the tab named by the "page_index" extra through the
 * same onClick path the tab buttons use. rl_array, tv_array and f_array are indexed by the same
 * tab index, so the three arrays must keep the same order. Picking a city updates the short label
 * and passes the full name to daolanFragment, which can send messages back through mHandler to
 * hide or show the banner and tabs. Location updates are stopped through MyLocationManager when
 * the activity is destroyed.
 */
package cn.welverex.hainanyiyou.android.navi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.util.CityCodeUtils;

import java.util.HashMap;
import java.util.Set;

@SuppressLint("NewApi")
public class DaohangActivity extends FragmentActivity implements View.OnClickListener {
	
	/* Fragment管理者 */
	private FragmentManager mFragmentManager;
	
	/**
	 * Dialog ids for onCreateDialog; only DIALOG_CONFIRM_OPEN_GPS builds a dialog there, and every
	 * other id falls to the default case and yields null.
	 */
	public static final int DIALOG_CREATE_TRIP_PLAN = 0;
	public static final int DIALOG_TRIP_PLAN_LIST = 1;
	public static final int DIALOG_DATE_AND_TIME = 2;
	/**
	 * Message code read by mHandler; it shares the value 3 with DIALOG_SHARE_MODE, and the two are
	 * told apart only by which switch reads them.
	 */
	public static final int SWITCH_CITYNAME = 3;
	public static final int DIALOG_SHARE_MODE = 3;
	public static final int DIALOG_CONFIRM_OPEN_GPS = 4;
	public static final int DIALOG_CONFIRM_UPDATE_APP = 5;
	
	/**
	 * Message codes mHandler handles when auto guide mode starts and ends.
	 */
	public static final int AUTOGUIDE_ON  = 1;
	public static final int AUTOGUIDE_OFF = 2;
	
	/**
	 * Tab indices; the "page_index" extra read in onCreate must be 0 or 1, or the array lookup
	 * there throws ArrayIndexOutOfBoundsException.
	 */
	public static final int MZT_SCENE_PAGE_INDEX =0;	// 民族通主页
	public static final int MZT_EXPLAIN_PAGE_INDEX =1;	// 讲解播放页面			
	
	/**
	 * Result codes checked in onActivityResult; FROM_MY_TRIP_ADD selects the guide tab.
	 */
	public static final int FROM_MY_TRIP_ADD		= 100;// 从我的行程页面添加行程
	public static final int FROM_MY_TRIP_SHOW		= 101;// 从我的行程页面展示行程
	
	
	/**
	 * Full name of the last city picked in the popup.
	 */
	private String currentCity;
	
	private TextView top_title;
	private RelativeLayout btn_district;
	private TextView txt_cityname;
	private ListView mCityListView;
	private PopupWindow mCityListPop;
	private RelativeLayout l_back;
	
	/**
	 * Maps city names to codes; only its keys fill the popup list, and it stays empty when no
	 * stored "citylist" exists, leaving the province entry alone.
	 */
	private HashMap<String, String> cityMap = new HashMap<String, String>();

	private static final String TAG = DaohangActivity.class.getSimpleName();
	
	private DaolanFragment daolanFragment;
	private ScenicsWebFragment scenicsFragment;
	
	private Fragment[] f_array;
	
	private RelativeLayout rl_1,rl_2;
	
	private TextView tv_1,tv_2;
	private TextView[] tv_array;
	
	private RelativeLayout[] rl_array;
	
	/**
	 * -1 means no tab has been shown yet, so initFragment skips restyling a previous tab on the
	 * first switch.
	 */
	private int currentIndex = -1;
	
	private LinearLayout ll_tab;
	
	private RelativeLayout ll_top_banner;
	
	/**
	 * AUTOGUIDE_ON hides the top banner and tab bar, AUTOGUIDE_OFF shows them again, SWITCH_CITYNAME sets
	 * the short city label from msg.obj. The handler reaches daolanFragment in onStart.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTOGUIDE_ON:
				ll_top_banner.setVisibility(View.GONE);
				ll_tab.setVisibility(View.GONE);
				
				break;
			case AUTOGUIDE_OFF:
				ll_top_banner.setVisibility(View.VISIBLE);
				ll_tab.setVisibility(View.VISIBLE);
				
				break;
			case SWITCH_CITYNAME:
				// msg.obj must be non-null. Names are shortened as in a popup pick: the special
				// city string gets its own short form, and any other name keeps its first two
				// characters, so it must be at least two long.
				String cityName = msg.obj.toString();
				if (cityName.equals(getString(R.string.wuzhishanshi))) {
					txt_cityname.setText(getString(R.string.wuzhishan));
				}
				else {
					txt_cityname.setText(cityName.substring(0, 2));
				}
				break;
			}
		}
		
	};

	
	@SuppressLint("HandlerLeak")
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state for the FragmentActivity: it would restore the old fragments, and the
		// fresh ones below are added as well, so the old pages would stay over them.
		super.onCreate(null);
		setContentView(R.layout.activity_daohang);
		ZndlApplication.getInstance().addActivity(this);
		mFragmentManager = getSupportFragmentManager(); /* 初始化Fragment管理者 */
		
		top_title = (TextView) findViewById(R.id.top_title);
		
		btn_district = (RelativeLayout) findViewById(R.id.btn_district);
		
		initCityList();
		
		btn_district.setOnClickListener(this);
		
		txt_cityname = (TextView) findViewById(R.id.txt_cityname);
		
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		
		ll_top_banner = (RelativeLayout) findViewById(R.id.top_banner);
		
		// Background alpha 0 makes the tab bar's drawable fully transparent, so the content shows
		// behind it.
		ll_tab.getBackground().setAlpha(0);
		
		
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		
		tv_array = new TextView[]{tv_1,tv_2};
		
		l_back = (RelativeLayout) findViewById(R.id.l_back);
		
		l_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onBackPressed runs first, and only then is the player bar stopped on
				// daolanFragment.
				DaohangActivity.this.onBackPressed();
				if (daolanFragment != null) {
					daolanFragment.stopAndDismissPlayerBar();
				}
			}
		});
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
			
		rl_array = new RelativeLayout[]{rl_1,rl_2};
		
		scenicsFragment = new ScenicsWebFragment();
		Bundle b1 = new Bundle();
		b1.putString("url", "http://www.travel-portal.example/index.php/hnyy/scene");
		// The web fragment reads its page address from the "url" argument.
		scenicsFragment.setArguments(b1);
		daolanFragment = new DaolanFragment();
		
		f_array = new Fragment[]{scenicsFragment,daolanFragment};
		
		int index = getIntent().getIntExtra("page_index", MZT_SCENE_PAGE_INDEX);
		// Reuses the tab click path, so the chosen tab is added if needed and shown exactly as if
		// tapped.
		onClick(rl_array[index]);
	}

	
	
	@Override
	public void onClick(View v) {
		// Any click other than the district button closes an open city popup first.
		if (!(v.getId() == R.id.btn_district) && mCityListPop != null && mCityListPop.isShowing()) {
			mCityListPop.dismiss();
		}
		switch (v.getId()) {
		
		case R.id.btn_district:
			// Toggles the popup: a second tap closes it, while opening dims the window to 0.7,
			// which the dismiss listener set in initCityList restores to 1.
			if(mCityListPop != null && mCityListPop.isShowing()) {
				mCityListPop.dismiss();
			} else {
				mCityListPop.showAsDropDown(btn_district, 0, 0);
				
				backgroundAlpha(0.7f);
			}
			break;
		case R.id.rl_1:
			top_title.setText(getString(R.string.all_scenes));
			// A repeat tap on the shown tab only resets the title; switching also hides the
			// district button on the scenes tab and shows it on the guide tab.
			if (currentIndex != MZT_SCENE_PAGE_INDEX) {
				if (scenicsFragment != null && !scenicsFragment.isAdded()) {
					// The add is committed before initFragment's hide/show transaction, so scenicsFragment is
					// attached when it is shown.
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					ft.add(R.id.content, scenicsFragment);
					ft.commitAllowingStateLoss();
				}
				initFragment(MZT_SCENE_PAGE_INDEX);
				
				this.btn_district.setVisibility(View.GONE);
			}
			break;
		case R.id.rl_2:	
			top_title.setText(getString(R.string.yyjj));
			if (currentIndex != MZT_EXPLAIN_PAGE_INDEX) {
				// Same add-before-show order as the scenes tab.
				if (daolanFragment != null && !daolanFragment.isAdded()) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					ft.add(R.id.content, daolanFragment);
					ft.commitAllowingStateLoss();
				}
				initFragment(MZT_EXPLAIN_PAGE_INDEX);
				this.btn_district.setVisibility(View.VISIBLE);
				
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Hides every fragment in f_array, not only the current one, so the result does not depend on
	 * which were visible, restyles the old tab gray and the new one green, then shows the chosen
	 * fragment in one transaction. commitAllowingStateLoss lets this run after state is saved, but
	 * the change can be lost if the activity is restored.
	 */
	private void initFragment(int index) {// 隐藏当前显示的Fragment，显示点击的Fragment
		FragmentTransaction ft = mFragmentManager.beginTransaction();
	
		if (currentIndex != -1) {
			rl_array[currentIndex].setBackgroundResource(R.drawable.daohang_unchecked);
			tv_array[currentIndex].setTextColor(getResources().getColor(R.color.font_gray));
		}
		for (int i = 0; i < f_array.length; i++) {
			ft.hide(f_array[i]);
		}
		currentIndex = index;
		rl_array[currentIndex].setBackgroundResource(R.drawable.daohang_checked);
		tv_array[currentIndex].setTextColor(getResources().getColor(R.color.base_green));
		
		
		
		ft.show(f_array[currentIndex]);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	/**
	 * 创建显示GPS对话框
	 */
	private Dialog createConfirmOpenGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.open_gps));
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_open_gps, null);
		builder.setView(layout);
		
		final CheckBox cbShowGpsDialog = (CheckBox)layout.findViewById(R.id.checkBoxShowGpsDialog);
		builder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With the box checked, either button stores false under showConfirmGpsDialog in
				// the MztMainActivity preferences; this button then opens the system location
				// settings.
				SharedPreferences pref = getSharedPreferences("MztMainActivity", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				if(cbShowGpsDialog.isChecked()) {
					editor.putBoolean("showConfirmGpsDialog", false);
					editor.commit();
				}
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref = getSharedPreferences("MztMainActivity", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				if(cbShowGpsDialog.isChecked()) {
					editor.putBoolean("showConfirmGpsDialog", false);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keys on resultCode. Case 200 needs non-null data, hands its extras to daolanFragment,
		// shows the guide tab, and has no break, so it runs the FROM_MY_TRIP_ADD case too, where
		// onClick finds the guide tab already current and only sets the title again.
		switch (resultCode) {
		case 200:
			// 设置其它marker点
			daolanFragment.setSpecifiedmarkerBundle(data.getExtras());
			onClick(rl_2);
		case FROM_MY_TRIP_ADD:
			onClick(rl_2);
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In auto guide mode the back key first leaves guide mode; the key still goes to the
			// superclass, so normal back handling follows.
			if (daolanFragment.mAutoGuideState) {
				daolanFragment.exitDaolan();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	protected void onStart() {
		// The handler is given to daolanFragment before the fragments start, so its banner/tab and city
		// messages can reach this activity.
		daolanFragment.setHandleOfActivity(mHandler);
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared location client; the MyLocationManager instance and its client remain
		// for later screens.
		MyLocationManager.getInstance(DaohangActivity.this).stopLocating();
	}
	

	

	@Override
	protected Dialog onCreateDialog(int id, Bundle data) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CONFIRM_OPEN_GPS:
			dialog = createConfirmOpenGpsDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	private void initCityList() {
		// Inflated with no parent, since the popup window holds it.
		mCityListView = (ListView) getLayoutInflater().inflate(R.layout.city_list, null);

		// 动态计算最佳宽度
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode fills outWidth without building the bitmap; the same options are
		// reused, so the second decode overwrites outWidth.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(getResources(), R.drawable.item_first, options);
		int popWidth = options.outWidth;
		WindowManager wm = (WindowManager) this
		        .getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		// Scales the image width by screen width over 720, e.g. a 300 wide image on a 1080 wide
		// screen gives 300 × 1.5 = 450.
		popWidth = (int) (popWidth * (width / 720.0f));
		BitmapFactory.decodeResource(getResources(), R.drawable.bg_selected_city, options);
		int districtBGWidth = options.outWidth;
		// Half the space left beside the district background, e.g. (450 − 200) / 2 = 125 for a 200
		// wide background, and the margin set below becomes 125 − 25 = 100.
		int districtMarginRight = (popWidth - districtBGWidth) / 2;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_district.getLayoutParams();
		lp.rightMargin = districtMarginRight - 25;

		// Built unfocusable, then made focusable so the list takes touches and keys; the empty
		// BitmapDrawable background lets outside touches and back dismiss it.
		mCityListPop = new PopupWindow(mCityListView, popWidth, RelativeLayout.LayoutParams.WRAP_CONTENT, false);
		mCityListPop.setOutsideTouchable(true);
		mCityListPop.setFocusable(true);
		
		mCityListPop.setBackgroundDrawable(new BitmapDrawable());
		
		mCityListPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because the popup is outside-touchable; the touch is
				// consumed after dismissing.
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mCityListPop.dismiss();
					return true;
				}
				return false;
			}
		});

		mCityListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		SharedPreferences sp = getSharedPreferences("tempdata",MODE_APPEND);
		// The stored "citylist" string is parsed only when present and non-empty.
		if(!TextUtils.isEmpty(sp.getString("citylist", ""))){
			cityMap = CityCodeUtils.getNameCodeMap(sp.getString("citylist", ""));
		}
		
		// Names come out in HashMap order, which is not sorted; the province entry is always
		// placed first.
		Set<String> keySet = cityMap.keySet();
		Object[] objArray = keySet.toArray();
		String[] cityNames = new String[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			cityNames[i] = (String)objArray[i];
		}
		String[] items = new String[cityNames.length+1];
		items[0] = getString(R.string.hainansheng);
		for (int i = 0; i < cityNames.length; i++) {
			items[i+1] = cityNames[i];
		}
		
		mCityListView.setAdapter(new MyListAdapter(this, items));
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first also fires the dismiss listener, which restores window alpha.
				mCityListPop.dismiss();
				String totalname = mCityListView.getAdapter().getItem(position).toString();
				currentCity = totalname;
				if (totalname.equals(getString(R.string.wuzhishanshi))) {
					txt_cityname.setText(getString(R.string.wuzhishan));
				}
				else {
					txt_cityname.setText(totalname.substring(0, 2));
				}
				
				// The fragment gets the full name; only the label uses the short form.
				daolanFragment.switchCity(totalname);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself close the popup.
		if(mCityListPop != null && mCityListPop.isShowing()) {
			mCityListPop.dismiss();
		}
		return super.onTouchEvent(event);
	}


	// 设置窗口背景透明度，bgAlpha 取值 0.0-1.0
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha applies to the whole window, so everything under the popup fades.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}		

	/**
	 * Adapter over a fixed array; rows are inflated fresh each time rather than recycled, because
	 * the first, middle and last rows use different layouts.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context ctx;
		private String[] list;
		public MyListAdapter(Context context, String[] list) {
			this.ctx = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// With one item, position 0 takes the first layout, since that test comes before the
			// last-row test.
			if (position == 0) {
				view = getLayoutInflater().inflate(R.layout.city_item_first, null);
			}else if(position == (getCount()-1)){
				view = getLayoutInflater().inflate(R.layout.city_item_last, null);
			} else {
				view = getLayoutInflater().inflate(R.layout.city_item_middle, null);
			}
			
			TextView txt = (TextView) view.findViewById(R.id.cityname);
			txt.setText(list[position]);
			return view;
		}
	}
}
