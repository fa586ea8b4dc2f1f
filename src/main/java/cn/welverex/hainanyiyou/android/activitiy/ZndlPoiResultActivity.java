/*
 * Shows a set of places passed in the launching intent, either as a list or as a map, by swapping
 * fragments in one container. The "poilist", "mylatitude" and "mylongitude" extras are copied into
 * the arguments of every new fragment. A title button toggles between the two views, and
 * currShowMode records which one is showing.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.ZndlPoiListFragment;
import cn.welverex.hainanyiyou.android.ZndlPoiMapFragment;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;

public class ZndlPoiResultActivity extends FragmentActivity {

    public static final int DIALOG_CREATE_TRIP_PLAN = 0;
    public static final int DIALOG_TRIP_PLAN_LIST = 1;
    public static final int DIALOG_DATE_AND_TIME = 2;
    private static final int LIST_MODE = 0;
    private static final int MAP_MODE = 1;

    private LinearLayout layoutSearch;

    private Button mBtnShowMode;
    /**
     * Starts in list mode, matching the list fragment added in onCreate.
     */
    private int currShowMode = LIST_MODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_result);

        ZndlApplication.getInstance().addActivity(this);

        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        // The search bar appears only when the caller passes isSearch as true; if the extra is
        // missing, the bar is hidden.
        if (getIntent().getBooleanExtra("isSearch", false)) {
            layoutSearch.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
        }

        // Listeners are wired up before the first fragment is added, so the toggle works even when
        // no list is shown.
        setupLayout();
        // Without a poilist extra the container stays empty until the user taps the mode button.
        // Because the mode starts as list, that first tap shows the map.
        if (getIntent().getSerializableExtra("poilist") != null) {
            Fragment fragment = new ZndlPoiListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("poilist", getIntent().getSerializableExtra("poilist"));
            // If the caller sends no coordinates, both default to 0.
            bundle.putDouble("mylatitude", getIntent().getDoubleExtra("mylatitude", 0));
            bundle.putDouble("mylongitude", getIntent().getDoubleExtra("mylongitude", 0));
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layoutPoiResult, fragment).commit();
        }
    }

    private void setupLayout() {
        Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnShowMode = (Button) findViewById(R.id.btnTitleShowMode);
        mBtnShowMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                // The button label names the view that a tap would switch to: in map mode it shows
                // the list text, and in list mode the map text.
                if (currShowMode == LIST_MODE) {
                    fragment = new ZndlPoiMapFragment();
                    currShowMode = MAP_MODE;
                    mBtnShowMode.setText(R.string.list_text);
                } else {
                    fragment = new ZndlPoiListFragment();
                    currShowMode = LIST_MODE;
                    mBtnShowMode.setText(R.string.map_text);
                }
                // A fresh fragment is built on each toggle. It takes the same arguments from the
                // intent rather than any state from the fragment it replaces.
                Bundle bundle = new Bundle();
                bundle.putSerializable("poilist", getIntent().getSerializableExtra("poilist"));
                bundle.putDouble("mylatitude", getIntent().getDoubleExtra("mylatitude", 0));
                bundle.putDouble("mylongitude", getIntent().getDoubleExtra("mylongitude", 0));
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment occupies layoutPoiResult. The transaction is
                // not added to the back stack, so Back leaves the activity instead of undoing the
                // toggle.
                fragmentTransaction.replace(R.id.layoutPoiResult, fragment).commit();
            }
        });
    }
}
