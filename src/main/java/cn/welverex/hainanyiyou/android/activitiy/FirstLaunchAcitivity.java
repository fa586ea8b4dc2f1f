/*
 * First-run guide. It records a first-launch flag in SharedPreferences, then shows three guide
 * images in a ViewPager with a row of dot indicators built alongside the pages. Page changes flow
 * through MyOnPageChangeListener to updateDotViewState, which highlights the dot for the selected
 * page and shows the enter button only on the last page. Both the close button and the enter
 * button lead to enterApp, which starts MainActivity and finishes this screen.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welverex.hainanyiyou.android.adapter.BannerPagerAdapter;
import cn.welverex.hainanyiyou.android.R;

import java.util.ArrayList;

public class FirstLaunchAcitivity extends Activity {
	
	/**
	 * The length of this array fixes both the number of pages and the number of dots.
	 */
	private static final int[] LAUNCHER_GUIDE_IMAGES = {R.drawable.ic_launcher_guide_01,
		                                                R.drawable.ic_launcher_guide_02,
		                                                R.drawable.ic_launcher_guide_03};
	private ViewPager mViewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch);
        //首次启动
        SharedPreferences sp = getSharedPreferences("first", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("test", true);
        editor.commit();
        initView();
    }
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		findViewById(R.id.guide_close_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enterApp();				
			}			
		});
		mGuideEnterBtn = (ImageView) findViewById(R.id.guide_enter_btn);
		mGuideEnterBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				enterApp();	
			}			
		});
		LinearLayout mGuideDotLayout = (LinearLayout) findViewById(R.id.guide_dot_layout);
		LayoutInflater mLi = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < LAUNCHER_GUIDE_IMAGES.length; i++) {
			// Each page and its dot are created in the same iteration, so a page's index equals
			// its dot's index in mGuideDotViews.
			View launcherGuideView = mLi.inflate(R.layout.launcher_guide_view, null);
			ImageView mGuideImageView = (ImageView) launcherGuideView.findViewById(R.id.guide_image);
			mGuideImageView.setBackgroundResource(LAUNCHER_GUIDE_IMAGES[i]);
			views.add(launcherGuideView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    // A 10-pixel left margin spaces the dots horizontally.
		    lp.setMargins(10, 0, 0, 0);
		    ImageView mDotImageView = new ImageView(this);
		    mDotImageView.setBackgroundResource(R.drawable.page);
		    mDotImageView.setLayoutParams(lp);
		    mGuideDotLayout.addView(mDotImageView);
		    mGuideDotViews.add(mDotImageView);
		}
		
		BannerPagerAdapter mPagerAdapter = new BannerPagerAdapter(views);
		mViewPager.setAdapter(mPagerAdapter);		
	}
	private void enterApp() {
		Intent intent = new Intent(FirstLaunchAcitivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
	private ImageView mGuideEnterBtn;
	private ArrayList<ImageView> mGuideDotViews = new ArrayList<ImageView>();
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int page) {
			updateDotViewState(page);
		}
	}

	/**
	 * With three dots, selecting page 2 sets dot 2 to page_now and dots 0 and 1 to page, and
	 * because 2 equals size minus 1, the enter button becomes visible. Selecting 0 or 1 hides it.
	 * An index at or past the size leaves the dots unchanged.
	 */
	private void updateDotViewState(int selectIndex) {
		if (mGuideDotViews != null && !mGuideDotViews.isEmpty() && selectIndex < mGuideDotViews.size()) {
			for (int i = 0; i < mGuideDotViews.size(); i++) {
				ImageView dotView = mGuideDotViews.get(i);
				if (i == selectIndex) {
					dotView.setBackgroundResource(R.drawable.page_now);
				} else {
					dotView.setBackgroundResource(R.drawable.page);
				}
			}
		}
		if (selectIndex == mGuideDotViews.size() - 1) {
			mGuideEnterBtn.setVisibility(View.VISIBLE);
		} else {
			mGuideEnterBtn.setVisibility(View.GONE);
		}
	}
}
