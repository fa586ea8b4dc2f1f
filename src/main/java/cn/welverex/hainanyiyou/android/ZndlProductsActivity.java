/*
 * Shows the shopping recommendation menu of eight category tiles. Each tile opens WebActivity at
 * the URL held in that view's tag, and an order button does the same with its own tag. One shared
 * listener serves all tiles, so the page opened depends only on the tag of the view that was
 * tapped.
 */
package cn.welverex.hainanyiyou.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 导购-推荐界面。显示类型列表。
 */
public class ZndlProductsActivity extends Activity {

	/** 静态实例，保存实例化后的this指针 */
	public static ZndlProductsActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static field points at this activity from the very
		// start of creation.
		instance = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daogou_products);
		OnItemClickListener listener = new OnItemClickListener();

		findViewById(R.id.layoutSpecialty).setOnClickListener(listener);
		findViewById(R.id.layoutSpotTicket).setOnClickListener(listener);
		findViewById(R.id.layoutHotel).setOnClickListener(listener);
		findViewById(R.id.layoutFlight).setOnClickListener(listener);
		findViewById(R.id.layoutRestaurant).setOnClickListener(listener);
		findViewById(R.id.layoutGonglue).setOnClickListener(listener);
		findViewById(R.id.layoutLuxian).setOnClickListener(listener);
		findViewById(R.id.layoutPromotion).setOnClickListener(listener);

		// 返回
		View btnTitleBack = findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 订单，打开按钮tag中的网址
		Button btnTitleOrder = (Button) findViewById(R.id.btnTitleOrder);
		btnTitleOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A view without a tag gives a null url, which is passed to WebActivity as is.
				String url = (String) v.getTag();
				Intent i = new Intent(ZndlProductsActivity.this, WebActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		});
	}

	/** 单项点击监听 */
	public class OnItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag must be a String, otherwise the cast throws; a missing tag sends a null
			// "url" extra.
			String url = (String) v.getTag();
			Intent i = new Intent(ZndlProductsActivity.this, WebActivity.class);
			i.putExtra("url", url);
			startActivity(i);
		}
	}

}
