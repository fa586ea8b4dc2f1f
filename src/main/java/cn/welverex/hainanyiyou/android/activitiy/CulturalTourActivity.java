/*
 * Menu screen with four image buttons. The scene and explanation buttons open DaohangActivity at
 * page index 0 or 1. The video and music buttons open MZTWebActivity on a web listing whose class
 * parameter selects mp4 or mp3. Each tap first plays the shared ScaleAnimEffect on the tapped view
 * and launches the target only from the animation-end callback, so navigation waits for the effect
 * to finish. The activity passes itself to ZndlApplication when it is created.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.app.ZndlApplication;
import cn.welverex.hainanyiyou.android.callback.ScaleAnimEffectListener;
import cn.welverex.hainanyiyou.android.navi.DaohangActivity;
import cn.welverex.hainanyiyou.android.util.ScaleAnimEffect;

public class CulturalTourActivity extends Activity implements View.OnClickListener{

    private ImageView mExplainBtn;
    private ImageView mMusicBtn;
    private ImageView mMovieBtn;
    private ImageView mScenicBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cultural_tour_activity);
        ZndlApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView(){
        mMusicBtn = (ImageView) findViewById(R.id.mzt_music_menu);
        mMovieBtn = (ImageView) findViewById(R.id.mzt_video_menu);
        mScenicBtn = (ImageView) findViewById(R.id.mzt_scene_menu);
        mExplainBtn = (ImageView) findViewById(R.id.mzt_explain_menu);

        findViewById(R.id.l_back).setOnClickListener(this);
        mMusicBtn.setOnClickListener(this);
        mMovieBtn.setOnClickListener(this);
        mScenicBtn.setOnClickListener(this);
        mExplainBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored; l_back simply finishes the screen.
        switch (v.getId()){
            case R.id.l_back:
                finish();
                break;
            case R.id.mzt_scene_menu:
                startDaohangPage(0, v);
                break;
            case R.id.mzt_explain_menu:
                startDaohangPage(1, v);
                break;
            case R.id.mzt_video_menu:
                // The class query parameter is the only difference between the video and music
                // URLs: mp4 here, mp3 below.
                String url_movie ="http://www.culture-portal.example/index.php/hnyy/culture/?class=mp4";
                startWebPage(url_movie, v);
                break;
            case R.id.mzt_music_menu:
                String url_music ="http://www.culture-portal.example/index.php/hnyy/culture/?class=mp3";
                startWebPage(url_music, v);
                break;
        }
    }

    /**
     * Given a view, this brings the view to the front so the scaling draws above its siblings,
     * then defers the launch to onAnimationEnd. Given null, it launches immediately. Both paths
     * end in the one-argument overload.
     */
    private void startDaohangPage(final int pageIndex, View v){
        if (v != null){
            ScaleAnimEffect effect = ScaleAnimEffect.getInstance();
            Animation anim = effect.createAnimation();
            v.bringToFront();
            effect.startAnimation(anim, v, new ScaleAnimEffectListener() {
                @Override
                public void onAnimationEnd() {
                    CulturalTourActivity.this.startDaohangPage(pageIndex);
                }
            });
        } else {
            startDaohangPage(pageIndex);
        }
    }
    /**
     * Uses the same animate-then-launch pattern as startDaohangPage and ends in the one-argument
     * startWebPage.
     */
    private void startWebPage(final String url, View v){
        if (v != null){
            ScaleAnimEffect effect = ScaleAnimEffect.getInstance();
            Animation anim = effect.createAnimation();
            v.bringToFront();
            effect.startAnimation(anim, v, new ScaleAnimEffectListener() {
                @Override
                public void onAnimationEnd() {
                    CulturalTourActivity.this.startWebPage(url);
                }
            });
        } else {
            startWebPage(url);
        }
    }

    private void startDaohangPage(int pageIndex) {
        Intent intent = new Intent(this, DaohangActivity.class);
        // page_index carries 0 for the scene button and 1 for the explanation button.
        intent.putExtra("page_index", pageIndex);
        startActivity(intent);
    }

    private void startWebPage(String url){
        Intent intent = new Intent(this, MZTWebActivity.class);
        // The target address travels to MZTWebActivity in the url extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
