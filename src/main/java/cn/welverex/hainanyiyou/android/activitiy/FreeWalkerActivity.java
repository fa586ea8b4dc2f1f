/*
 * Hub screen for independent travel with five image-button entries: my trip list, automatic
 * navigation, travel tips, product page and scene list. onClick dispatches by view id. The
 * navigation, tips and product entries play the ScaleAnimEffect first and open their target only
 * when the animation ends, while my trip and scene list open directly. Every entry except the
 * product page records an analytics event through MobclickAgent before navigating. The product and
 * scene-list pages get coordinates embedded in their URLs, taken from the location manager or from
 * stored preferences, with fixed fallback values.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.callback.ScaleAnimEffectListener;
import cn.welverex.hainanyiyou.android.navi.MyLocationManager;
import cn.welverex.hainanyiyou.android.MyTripNameList;
import cn.welverex.hainanyiyou.android.util.Constants;
import cn.welverex.hainanyiyou.android.util.LogUtil;
import cn.welverex.hainanyiyou.android.util.ScaleAnimEffect;

import com.baidu.mapapi.map.MyLocationData;
import com.umeng.analytics.MobclickAgent;

public class FreeWalkerActivity extends Activity implements View.OnClickListener {

    private ImageView mProductsBtn;
    private ImageView mMyTripBtn;
    private ImageView mAutoNaviBtn;
    private ImageView mTourStrategyBtn;
    private ImageView mScenesBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_walker);
        ZndlApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView(){
        mMyTripBtn = (ImageView) findViewById(R.id.my_trip_menu);
        mAutoNaviBtn = (ImageView) findViewById(R.id.auto_navigation_nemu);
        mTourStrategyBtn = (ImageView) findViewById(R.id.tour_strategy_nemu);
        mProductsBtn = (ImageView) findViewById(R.id.hn_product_menu);
        mScenesBtn = (ImageView) findViewById(R.id.scene_list_menu);
        
        ((TextView)findViewById(R.id.title_tv)).setText(R.string.free_walker_text);
        
        findViewById(R.id.l_back).setOnClickListener(this);
        mMyTripBtn.setOnClickListener(this);
        mAutoNaviBtn.setOnClickListener(this);
        mTourStrategyBtn.setOnClickListener(this);
        mProductsBtn.setOnClickListener(this);
        mScenesBtn.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Ids not matched here do nothing; l_back finishes the screen.
        switch (v.getId()){
            case R.id.l_back:
                finish();
                break;
            case R.id.my_trip_menu:
                onClickMyTripMenu();
                break;
            case R.id.auto_navigation_nemu:
                onClickAutoNavigationMenu(v);
                break;
            case R.id.tour_strategy_nemu:
                onClickTourStrategyMenu(v);
                break;
            case R.id.hn_product_menu:
                onClickProductsMenu(v);
                break;
            case R.id.scene_list_menu:
                onClickLayoutEntranceTicket();
                break;
        }
    }
    
    /**
     * 海南自由行
     *
     * @param v
     */
    private void onClickAutoNavigationMenu(View v) {
        // The event is sent at tap time, before the animation starts.
        MobclickAgent.onEvent(this, "AutoGuide");
        if (v != null) {
            ScaleAnimEffect effect = ScaleAnimEffect.getInstance();
            Animation anim = effect.createAnimation();
            effect.startAnimation(anim, v, new ScaleAnimEffectListener() {
                @Override
                public void onAnimationEnd() {
                    FreeWalkerActivity.this.openAutoNavigationActivity();
                }
            });
        } else {
            openAutoNavigationActivity();
        }
    }

    /**
     * Plain launch of ZndlMainActivity with no extras.
     */
    private void openAutoNavigationActivity() {
        Intent intent = new Intent(this, ZndlMainActivity.class);
        startActivity(intent);
    }
    /**
     * 我的行程
     */
    public void onClickMyTripMenu() {
        MobclickAgent.onEvent(this, "MyTrip");
        Intent intent = new Intent(this, MyTripNameList.class);
        // flag 2 is passed to MyTripNameList unchanged.
        intent.putExtra("flag",2);
        startActivity(intent);
    }

    /**
     * 海南旅游攻略
     * @param v
     */
    private void onClickTourStrategyMenu(View v) {
        MobclickAgent.onEvent(this, "TravelTips");
        if (v != null) {
            ScaleAnimEffect effect = ScaleAnimEffect.getInstance();
            Animation anim = effect.createAnimation();
            effect.startAnimation(anim, v, new ScaleAnimEffectListener() {
                @Override
                public void onAnimationEnd() {
                    FreeWalkerActivity.this.openTourStrategyActivity();
                }
            });
        } else {
            openTourStrategyActivity();
        }
    }

    private void openTourStrategyActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        // The tips page opens with islocation false, showTitle true and the localized tips title
        // string.
        intent.putExtra("url", "http://203.0.113.10:8083/m/main.php");
        intent.putExtra("islocation", false);
        intent.putExtra("showTitle", true);
        intent.putExtra("title", getString(R.string.hainan_lvyou_gonglv_text));
        startActivity(intent);
    }

    /**
     * Same animate-then-open pattern as the other menu handlers, ending in openProductsActivity.
     */
    private void onClickProductsMenu(View v){
        if (v != null) {
            ScaleAnimEffect effect = ScaleAnimEffect.getInstance();
            Animation anim = effect.createAnimation();
            effect.startAnimation(anim, v, new ScaleAnimEffectListener() {
                @Override
                public void onAnimationEnd() {
                    FreeWalkerActivity.this.openProductsActivity();
                }
            });
        } else {
            openProductsActivity();
        }
    }
    private void openProductsActivity(){
        // Both coordinates default to 0 and stay 0 when the location manager or its cached
        // location data is null.
        double lon = 0, lat = 0;
        MyLocationManager locationManager = MyLocationManager.getInstance(this);
        if (locationManager != null){
            MyLocationData locationData = locationManager.getAppLocData();
            if (locationData != null){
                lon = locationData.longitude;
                lat = locationData.latitude;
            }
        }
        Intent intent = new Intent(this, MZTWebActivity.class);

        // lon becomes a String by concatenation while lat is boxed to Double; both print through
        // toString under %s, so with no location the query becomes lng=0.0&lat=0.0.
        String url_product = String.format("http://www.culture-portal.example/index.php/hnyy/product/?lng=%s&lat=%s", "" + lon, lat);
        // Logs the built URL at error level under tag lee.
        LogUtil.e("lee", " url_product = " + url_product);
        intent.putExtra("url", url_product);
		startActivity(intent);
    }

    /**
     * 点击景点列表事件
     */
    public void onClickLayoutEntranceTicket() {
        MobclickAgent.onEvent(this, "scence");

        // Two preference files feed the coordinates: CityInfo holds curLat and curLon as floats,
        // and Version holds the selected city's latitude and longitude as strings under the
        // Constants keys.
        SharedPreferences myLocation = getSharedPreferences("CityInfo", MODE_PRIVATE);
        SharedPreferences selectCityLocation = getSharedPreferences("Version", Activity.MODE_PRIVATE);
        String cityLat = selectCityLocation.getString(Constants.CITY_LATI, "");
        String cityLon = selectCityLocation.getString(Constants.CITY_LONG, "");
        // Prints both stored floats to standard output, reading each with default 0.
        System.out.println("Test main::"+myLocation.getFloat("curLat", 0)+" lon:"+myLocation.getFloat("curLon", 0));
        // Coordinates are chosen in order: the stored current position if both floats are
        // non-zero, otherwise the selected city if both strings are non-empty, otherwise fixed
        // coordinates. A stored latitude or longitude of exactly zero counts as unset and falls
        // through. Each branch opens WebActivity with showTitle false and differs only in the
        // coordinates.
        if ((myLocation.getFloat("curLat", 0) != 0) && (myLocation.getFloat("curLon", 0) != 0)) {

            // Floats format through %s as Float.toString, so a stored 20.0f appears as 20.0.
            String url = String.format("http://203.0.113.10:8083/m/scene_list.php?lati=%s&long=%s",
                    myLocation.getFloat("curLat", 0), myLocation.getFloat("curLon", 0));
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTitle", false);
            startActivity(intent);
        }else if(!cityLat.equals("") && !cityLon.equals("")){
            // The city strings are inserted exactly as stored, without parsing.
            String url = String.format("http://203.0.113.10:8083/m/scene_list.php?lati=%s&long=%s",
                    cityLat, cityLon);
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTitle", false);
            startActivity(intent);
        } else {
            // Doubles format through Double.toString, giving lati=20.007964&long=110.321832.
            String url = String.format("http://203.0.113.10:8083/m/scene_list.php?lati=%s&long=%s", 20.007964, 110.321832);
            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTitle", false);
            startActivity(intent);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs destruction at error level under tag lee; no other cleanup happens here.
        LogUtil.e("lee", "FreeWalkerActivity onDestroy -----------------------");
    }

}
