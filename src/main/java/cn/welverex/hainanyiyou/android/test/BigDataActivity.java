/*
 * Hosts two WebView fragments behind a two-tab bar and keeps one of them visible at a time.
 * onCreate builds the fragments and three parallel arrays (tab layouts, tab labels, fragments),
 * all indexed by the page-index constants. It then selects the starting tab by passing that tab's
 * view through onClick. onClick sets the title, adds the chosen fragment to the content container
 * on first use, and calls initFragment, which restyles the tabs and hides every fragment except
 * the chosen one. mCurrTabIndex is the shared state that keeps a tap on the current tab from
 * redoing this work.
 */
package cn.welverex.hainanyiyou.android.test;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;

@SuppressLint("NewApi")
public class BigDataActivity extends FragmentActivity implements View.OnClickListener{
	private static final String TAG = BigDataActivity.class.getSimpleName();

	private RelativeLayout l_back;
	private TextView top_title;
	
	private LinearLayout ll_tab;
	private RelativeLayout rl_1,rl_2;
	private TextView tv_1,tv_2;
	private RelativeLayout [] rl_array;
	private TextView [] tv_array;
	
	/**
	 * Index of the selected tab, or -1 before the first selection; -1 tells initFragment there is
	 * no previous tab to restyle.
	 */
	private int mCurrTabIndex = -1;
	/**
	 * These indexes address rl_array, tv_array and f_array alike, so the three arrays must keep
	 * the same order.
	 */
	public static final int SCENE_CONGESTION_DEG_PAGE_INDEX = 0;
	public static final int SCENE_WEB_PAGE_INDEX = 1;
	private Fragment [] f_array;
	
	private FragmentManager  mFragmentManager;
	private SceneCongestionDegFragment mSceneCongestionFragment;
	private SceneWebFragment mSceneWebFragment;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// null: a recreated activity restores no old fragments; the fresh ones are added below
		super.onCreate(null);
		
	    setContentView(R.layout.big_data_acrivity);
	    
	    ZndlApplication.getInstance().addActivity(this);
		
	    mFragmentManager = getSupportFragmentManager();
	    top_title = (TextView) findViewById(R.id.top_title);
	    
	    ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
	    // Alpha 0 makes the tab bar's background drawable fully transparent.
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
				onBackPressed();
			}
		});
	    
	    rl_1.setOnClickListener(this);
	    rl_2.setOnClickListener(this);
	    rl_array = new RelativeLayout[]{rl_1,rl_2};
	    
	    mSceneCongestionFragment = new SceneCongestionDegFragment();
	    Bundle b1 = new Bundle();
	    b1.putString("url", "http://www.travel-portal.example/index.php/hnyy/scene");
	    mSceneCongestionFragment.setArguments(b1);
	    mSceneWebFragment = new SceneWebFragment();
	    
	    f_array = new Fragment[]{mSceneCongestionFragment,mSceneWebFragment};
	    
	    // Must be 0 or 1, since any other value makes the rl_array lookup below throw; with no
	    // extra, the congestion tab opens.
	    int index = getIntent().getIntExtra("page_index", 0);
	    
	    // Reuses the click path, so the first selection sets the title, adds the fragment and
	    // styles the tab exactly as a tap would.
	    onClick(rl_array[index]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_1:
			top_title.setText(getString(R.string.scenics_congestion_text));
			// Tapping the tab already shown only rewrites the title.
			if (mCurrTabIndex!=SCENE_CONGESTION_DEG_PAGE_INDEX) {
				// Each fragment is added at most once; later selections only show or hide it.
				if (mSceneCongestionFragment!=null&&!mSceneCongestionFragment.isAdded()) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					ft.add(R.id.content,mSceneCongestionFragment);
					ft.commitAllowingStateLoss();
				}
				
				initFragment(SCENE_CONGESTION_DEG_PAGE_INDEX);
			}
			break;
		case R.id.rl_2:
			top_title.setText(getString(R.string.wenchangguanli_text));
			if (mCurrTabIndex!=SCENE_WEB_PAGE_INDEX) {
				if (mSceneWebFragment!=null&&!mSceneWebFragment.isAdded()) {
					FragmentTransaction ft = mFragmentManager.beginTransaction();
					ft.add(R.id.content,mSceneWebFragment);
					ft.commitAllowingStateLoss();
				}
				
				initFragment(SCENE_WEB_PAGE_INDEX);
			}
			break;
		}
	}
	
	/**
	 * Runs as its own transaction after the add transaction, and both are committed in call order.
	 * Example: switching from tab 0 to tab 1 greys tab 0, queues a hide for both fragments, then
	 * marks tab 1 green and shows its fragment, all in one commit.
	 */
	private void initFragment(int index) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		
		//hide last
		if(mCurrTabIndex!=-1){
			rl_array[mCurrTabIndex].setBackgroundResource(R.drawable.daohang_unchecked);
			tv_array[mCurrTabIndex].setTextColor(getResources().getColor(R.color.font_gray));
		}
		
		for (int i = 0; i < f_array.length; i++) {
			ft.hide(f_array[i]);
		}
		
		//init curr
		mCurrTabIndex = index;
		rl_array[mCurrTabIndex].setBackgroundResource(R.drawable.daohang_checked);
		tv_array[mCurrTabIndex].setTextColor(getResources().getColor(R.color.base_green));
		
		ft.show(f_array[mCurrTabIndex]);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent rather than the one that launched the
		// activity.
		setIntent(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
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
	}
	
}
