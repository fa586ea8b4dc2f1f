/*
 * Drives a home-screen widget that shows a map with the current position, the weather, a sale, a
 * promotion image and an auto-guide toggle. Enabling the first instance starts the update service,
 * and disabling the last one stops it. The service's broadcasts arrive in onReceive, which picks a
 * handler by action. Each handler builds a fresh RemoteViews for the same layout, sets only its
 * own views and pushes a partial update to every instance, so earlier content stays. Cached images
 * are shown only if their resolved path lies under the matching cache directory.
 */
package cn.welverex.hainanyiyou.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;

import cn.welverex.hainanyiyou.android.R;
import cn.welverex.hainanyiyou.android.android.data.HotelSale;
import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.PromotionDataHelper;
import cn.welverex.hainanyiyou.android.android.data.PromotionItem;
import cn.welverex.hainanyiyou.android.android.data.RestaurantSale;
import cn.welverex.hainanyiyou.android.android.data.SaleData;
import cn.welverex.hainanyiyou.android.android.data.SaleXmlDataHelper;
import cn.welverex.hainanyiyou.android.android.data.SpecialitySale;
import cn.welverex.hainanyiyou.android.android.data.WeatherData;
import cn.welverex.hainanyiyou.android.android.data.WeatherDataHelper;
import cn.welverex.hainanyiyou.android.android.data.ZndlLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.geo.TouristMap;
import cn.welverex.hainanyiyou.android.util.FileUtils;

public class MapWidget extends AppWidgetProvider {
	private static final String LOG_TAG = MapWidget.class.getName();
	/**
	 * Static, so it is shared by every provider object the system creates; it is set to the first
	 * id of each onUpdate batch.
	 */
	private static int mWidgetId;
	
	
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mWidgetId = appWidgetIds[0];
		Log.d("------------widget------Update", this.toString());
		// The whole layout once: the updates below change only their parts of it.
		appWidgetManager.updateAppWidget(appWidgetIds, getRemoteViews(context));
		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	@Override
	public void onEnabled(Context context) {
		Log.d("------------widget------Enabled", this.toString());
		// The returned map is dropped here; onReceive builds its own map for each location update,
		// so no map is kept between broadcasts.
		initMap(context);
		initWidget(context);
		// Uses the same action and package as the stop in onDisabled, so both calls address one
		// service.
		startService(context);
		super.onEnabled(context);
	}


	@Override
	public void onDisabled(Context context) {
		Log.d("------------widget------Disabled", this.toString());
		// The last widget is gone: no one reads the update service any more.
		Intent serviceIntent = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
		serviceIntent.setPackage(context.getPackageName());
		context.stopService(serviceIntent);
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("------------widget------Deleted", this.toString());
		super.onDeleted(context, appWidgetIds);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("------------widget------Receive", "action=" + intent.getAction());
		// The base class dispatches the standard widget actions to onUpdate, onEnabled, onDisabled
		// and onDeleted; it leaves the custom actions below untouched.
		super.onReceive(context, intent);
		// Click intents are reattached on every broadcast, before the action is handled.
		initWidget(context);
		
		String action = intent.getAction();
		if ("com.smart.xjy.notify.UPDATE_LOCATION".equals(action)) {
			// The extra key is the full class name; a missing extra gives null, which updateMap
			// logs and skips.
			ZndlLocation data = (ZndlLocation) intent.getSerializableExtra(ZndlLocation.class.getName());
			Log.d(LOG_TAG, " -- location update : " + data);
			// A new TouristMap, with fresh bitmap decodes, is built for each location update.
			TouristMap map = initMap(context);
			Log.d(LOG_TAG, "mMap object = " + map);
			updateMap(context, map, data);
		}
		// Sales update
		else if ("com.smart.xjy.notify.UPDATE_SALES".equals(action)) {
			SaleData sale = (SaleData) intent.getSerializableExtra(SaleData.class.getName());
			updateSale(context, sale);
		}
		// Weather update
		else if ("com.smart.xjy.notify.UPDATE_WEATHER".equals(action)) {
			// This extra is keyed by the simple class name, unlike the other extras, which use the
			// full name; a sender must use the same key.
			WeatherData weather = (WeatherData) intent.getSerializableExtra(WeatherData.class.getSimpleName());
			Log.d(LOG_TAG, "--Weather update : name=" + weather.cityName + ", weather=" + weather.weather1);
			updateWeather(context, weather);
			
		}
		// AutoGuide Button Refresh
		else if ("com.smart.xjy.notify.AUTOGUIDE_OFF".equals(action)) {
			setAutoGuideBtn(context, false);
			Log.d(LOG_TAG, "------------widget-----refreshWidget: Auto Guide OFF");
		}					
		else if ("com.smart.xjy.notify.AUTOGUIDE_ON".equals(action)) {
			setAutoGuideBtn(context, true);
			Log.d(LOG_TAG, "------------widget-----refreshWidget: Auto Guide ON");
		}					
		else if ("com.smart.xjy.notify.UPDATE_SPEAKING_SPOT".equals(action)) {
			// nothing is shown for the speaking spot
		}					
		
		else if ("com.smart.xjy.notify.UPDATE_PROMOTION".equals(action)) {
			PromotionItem promotion = (PromotionItem) intent.getSerializableExtra(PromotionItem.class.getName());
			updatePromotion(context, promotion);
		}					
		else if ("com.smart.xjy.notify.DEBUG1".equals(action)) {
			// Builds one debug line from the extras: the count in brackets, the position, the
			// nearest spot's name, the measured distance and the spot's trigger radius; missing
			// numeric extras default to 0.
			RemoteViews rv = getRemoteViews(context);
			double lat = intent.getDoubleExtra("lat", 0);
			double lon = intent.getDoubleExtra("lon", 0);
			double dist = intent.getDoubleExtra("dist", 0);
			int count = intent.getIntExtra("count", 0);
			ZndlSpot spot = (ZndlSpot) intent.getSerializableExtra("spot");
			String spotName = spot.name;
			
			StringBuilder sb = new StringBuilder();
			sb.append("(").append(count).append(")");
			sb.append("当前位置：lat=").append(lat).append(", lon=").append(lon);
			sb.append("，最近景区：").append(spotName);
			sb.append(", 实际距离=").append(dist);
			sb.append(", 触发距离=").append(spot.radius);
			
			rv.setViewVisibility(R.id.debug_text1, View.VISIBLE);
			rv.setTextViewText(R.id.debug_text1, sb.toString());
			updateWidget(context, rv);
		}					
		else if ("com.smart.xjy.notify.DEBUG2".equals(action)) {
			// Works like DEBUG1 but reads a ZndlSubSpot and writes to the second debug text view.
			RemoteViews rv = getRemoteViews(context);
			double lat = intent.getDoubleExtra("lat", 0);
			double lon = intent.getDoubleExtra("lon", 0);
			double dist = intent.getDoubleExtra("dist", 0);
			int count = intent.getIntExtra("count", 0);
			ZndlSubSpot spot = (ZndlSubSpot) intent.getSerializableExtra("spot");
			String spotName = spot.name;
			
			StringBuilder sb = new StringBuilder();
			sb.append("(").append(count).append(")");
			sb.append("当前位置：lat=").append(lat).append(", lon=").append(lon);
			sb.append("，最近景点：").append(spotName);
			sb.append(", 实际距离=").append(dist);
			sb.append(", 触发距离=").append(spot.radius);
			
			rv.setViewVisibility(R.id.debug_text2, View.VISIBLE);
			rv.setTextViewText(R.id.debug_text2, sb.toString());
			updateWidget(context, rv);
		}					
	}	
	
	/**
	 * Attaches four click targets: the audio switch sends a broadcast, while the map, sales and
	 * promotion views start activities. The sales and promotion intents carry a url extra taken
	 * from string resources. All four use request code 0 and flags 0, and they remain separate
	 * PendingIntents because their actions differ.
	 */
	private void initWidget(Context context) {
		RemoteViews views = getRemoteViews(context);
		
		Intent switchIntent = new Intent("com.smart.xjy.command.SWITCH_LOCATION_STATE");
		PendingIntent switchPending = PendingIntent.getBroadcast(context, 0, switchIntent, 0);
		views.setOnClickPendingIntent(R.id.audio_switch, switchPending);
		
        Intent appMapIntent = new Intent("com.smart.xjy.command.OPEN_APP_MAP");
        PendingIntent mapPending = PendingIntent.getActivity(context, 0, appMapIntent, 0);
        views.setOnClickPendingIntent(R.id.map_image, mapPending); 
        
        Intent salesIntent = new Intent("com.smart.xjy.command.OPEN_SALES");
        salesIntent.putExtra("url", context.getResources().getString(R.string.url_products_special_list));
        PendingIntent salesPending = PendingIntent.getActivity(context, 0, salesIntent, 0);
        views.setOnClickPendingIntent(R.id.sales_view, salesPending);
        
        Intent promotionIntent = new Intent("com.smart.xjy.command.OPEN_PROMOTION");
        promotionIntent.putExtra("url", context.getResources().getString(R.string.url_products_promotion));
        PendingIntent promPending = PendingIntent.getActivity(context, 0, promotionIntent, 0);
        views.setOnClickPendingIntent(R.id.promotion_show, promPending);
        
        updateWidget(context, views);		
	}

	/**
	 * Decodes the map drawable and hands it to TouristMap together with fixed numbers and the
	 * bitmap's own pixel width and height, then sets the position marker. Each call decodes both
	 * bitmaps again.
	 */
	private TouristMap initMap(Context context) {
		TouristMap map = new TouristMap();
		Bitmap mapRaw = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.hn_map);
		map.initMap(mapRaw, 20.365611, 108.469796, 
				18.048843, 111.179122, 
				mapRaw.getWidth(), mapRaw.getHeight());
		map.setLocationMark(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_flag_man));
		return map;
	}
	
	private void startService(Context context) {
		Intent serviceIntent = new Intent("com.smart.xjy.command.UPDATE_SERVICE");
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
	}

	/**
	 * Only the first-day fields, weather1 and temp1, are shown; weather1 feeds both the icon
	 * lookup and the text.
	 */
	private static void updateWeather(Context context, WeatherData weather) {
		RemoteViews views = getRemoteViews(context);
		views.setImageViewBitmap(R.id.weather_image, 
				WeatherDataHelper.getWeatherImage(context, weather.weather1));
		views.setTextViewText(R.id.weather_text_date, weather.date);
		views.setTextViewText(R.id.weather_text_city, weather.cityName);
		views.setTextViewText(R.id.weather_text_temp, weather.temp1);
		views.setTextViewText(R.id.weather_text_weather, weather.weather1);
		updateWidget(context, views);
	}
	
	/**
	 * Swaps the switch image between the on and off drawables; its click intent is set separately
	 * in initWidget.
	 */
	private static void setAutoGuideBtn(Context context, boolean isstart) {
		RemoteViews views = getRemoteViews(context);
		if (isstart) {
		    views.setImageViewBitmap(R.id.audio_switch, 
		    		BitmapFactory.decodeResource(context.getResources(), R.drawable.down_btn_on));
		} else {
		    views.setImageViewBitmap(R.id.audio_switch, 
		    		BitmapFactory.decodeResource(context.getResources(), R.drawable.down_btn_off));
		}
		updateWidget(context, views);
	}
	
	/**
	 * Both arguments must be non-null; otherwise only an error is logged and the widget keeps its
	 * old map image.
	 */
	private static void updateMap(Context context, TouristMap map, ZndlLocation data) {
		if (map != null && data != null) {
			map.setLocationData(new MztLocation(data.latitude, data.longitude));
			// The screen image is read after the position is set, so it reflects the new location.
			Bitmap mapImage = map.getScreenImage();
			
			RemoteViews views = getRemoteViews(context);
			views.setImageViewBitmap(R.id.map_image, mapImage);
			updateWidget(context, views);
		} else {
			Log.e(LOG_TAG, "--refreshMap: wrong para! :mapobj=" + map + ", locationobj=" + data);
		}
	}

	private static void updateSale(Context context, SaleData data) {
		// Null data changes nothing. The image is set only when the cached path passes isInDir, so
		// a rejected path leaves the previous sale image in place.
		if (data != null) {
			RemoteViews views = getRemoteViews(context);
			views.setViewVisibility(R.id.sales_view, View.VISIBLE);
			if (isInDir(SaleXmlDataHelper.getCacheDir(), data.pic)) {
				views.setImageViewBitmap(R.id.sale_image, 
						FileUtils.readImageFromStorage(
								SaleXmlDataHelper.getCacheDir(), data.pic));
			}
			views.setTextViewText(R.id.sale_title, data.title);
			
			// The price text depends on the subtype. Speciality sales format the list price and
			// then the sale price into widget_sale_price. Hotel and restaurant sales show their
			// meanPrice as it is. Any other subtype leaves price null.
			String price = null;
			if (data instanceof SpecialitySale) {
				price = String.format(
						context.getResources().getString(R.string.widget_sale_price), 
						((SpecialitySale)data).listPrice, ((SpecialitySale)data).salePrice);
			} else if (data instanceof HotelSale) {
				price = ((HotelSale)data).meanPrice;
			} else if (data instanceof RestaurantSale) {
				price = ((RestaurantSale)data).meanPrice;
			}
			
			views.setTextViewText(R.id.sale_content1, price);
			updateWidget(context, views);
		}
	}

	private static void updatePromotion(Context context, PromotionItem data) {
		if (data != null) {
			// Returns before building any views, so the promotion view keeps its earlier image and
			// visibility.
			if (!isInDir(PromotionDataHelper.getCacheDir(), data.bigImg)) {
				return;
			}
			RemoteViews views = getRemoteViews(context);

			views.setImageViewBitmap(R.id.promotion_show,
					FileUtils.readImageFromStorage(
							PromotionDataHelper.getCacheDir(), data.bigImg));
			views.setViewVisibility(R.id.promotion_show, View.VISIBLE);
			updateWidget(context, views);		
		}
	}

	/**
	 * A null name counts as inside. Both paths are canonicalized, then the target's ancestors are
	 * walked up to the root, looking for the base. Example: base /c and name a/b.png give
	 * /c/a/b.png, whose parents /c/a and then /c are checked, and /c matches, so the result is
	 * true. Name ../x.png gives /x.png, whose only parent / is not /c, so the result is false. A
	 * resolution failure is logged and yields false.
	 */
	private static boolean isInDir(Object dir, String name) {
		if (name == null) {
			return true;
		}
		try {
			// dir goes through String.valueOf, so any object whose string form is a path is
			// accepted.
			File base = new File(String.valueOf(dir)).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "--cannot resolve image path: " + name);
		}
		return false;
	}

	/**
	 * Each call returns a new RemoteViews with no actions set, so only what the caller sets is
	 * sent.
	 */
	private static RemoteViews getRemoteViews(Context context) {
		return new RemoteViews(context.getPackageName(), 
				R.layout.widget_layout);		
	}

	private static void updateWidget(Context context, RemoteViews views) {
		// Targets every instance of this provider found by component name, not only the ids passed
		// to a callback.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Partial: the widget keeps what earlier updates set (map, sale, weather, taps).
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(
				new ComponentName(context, MapWidget.class)), views);
	}
}
