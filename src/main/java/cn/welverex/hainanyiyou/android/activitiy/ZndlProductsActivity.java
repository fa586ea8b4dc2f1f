/*
 * Menu of product categories in which each tile opens WebActivity with a URL read from the tapped
 * view's tag. One shared listener serves all eight tiles, and the title order button repeats the
 * same logic inline.
 */
package cn.welverex.hainanyiyou.android.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.welverex.hainanyiyou.android.R;

/**
 * 产品服务
 * 
 */
public class ZndlProductsActivity extends Activity {

    /**
     * Static handle to the most recently created instance. It is assigned before super.onCreate
     * runs.
     */
    public static ZndlProductsActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daogou_products);

        // A single listener instance works for every tile because it reads the URL from whichever
        // view was clicked.
        OnItemClickListener onItemClickListener = new OnItemClickListener();

        findViewById(R.id.layoutSpecialty).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutSpotTicket).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutHotel).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutFlight).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutRestaurant).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutGonglue).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutLuxian).setOnClickListener(onItemClickListener);
        findViewById(R.id.layoutPromotion).setOnClickListener(onItemClickListener);

        View btnTitleBack = findViewById(R.id.btnTitleBack);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnTitleOrder = (Button) findViewById(R.id.btnTitleOrder);
        btnTitleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from the order button's own tag.
                String url = (String) v.getTag();
                Intent intent = new Intent(ZndlProductsActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    public class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is cast to String. A view with no tag therefore passes a null "url" extra to
            // WebActivity.
            String url = (String) v.getTag();
            Intent intent = new Intent(ZndlProductsActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
