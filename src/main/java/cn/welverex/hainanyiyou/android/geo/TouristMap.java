/*
 * Holds one tourist map image with the longitude and latitude of its top-left and bottom-right
 * corners, converts a location to a pixel position on it, and renders the map with a location mark
 * drawn there. initMap with a bitmap and bounds must run before setLocationData so that the
 * degrees-per-pixel ratios exist. getScreenImage then draws the mark at the last converted
 * position.
 */
package cn.welverex.hainanyiyou.android.geo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.welverex.hainanyiyou.android.android.data.MztLocation;
import cn.welverex.hainanyiyou.android.android.data.ZndlPoint;

import java.util.ArrayList;

public class TouristMap {
	public String id;
	public String biaoti;
	public String mapName;
	public double tlLon = 0.0, tlLat = 0.0, rbLon = 0.0, rbLat = 0.0;
	public int width, height;
	public float ratioLon, ratioLat;
	
	private static float DEFAULT_MARK_V = 1.0f;
	private static float DEFAULT_MARK_H = 0.5f;
	/**
	 * The anchor fractions are static, so setting them on one map changes them for all. The
	 * defaults place the mark's bottom centre on the location.
	 */
	private static float mMarkV = DEFAULT_MARK_V, mMarkH = DEFAULT_MARK_H;

	public Bitmap initMap = null;
	public Bitmap locationMark;  //地图当前的定位标志地图
	public Bitmap finalImage = null;
	private PointF mScreenLoc = new PointF(0, 0);
	private ZndlPoint mGeoLocation = new ZndlPoint(0, 0);
	
	public static class MapDataErrorException extends Exception{
		
		public static final long serialVersionUID = 1L;
	
		MapDataErrorException(){
			super();
		}
		MapDataErrorException(String msg){
			super(msg);
		}
	}
	
	public void initMap(String path) throws MapDataErrorException{
		
		// path is joined directly to mapName, so it must end in a separator. Only the bitmap is
		// loaded here; the bounds and ratios are left as they were.
		initMap = BitmapFactory.decodeFile(path + this.mapName);		

		if (initMap == null){
			throw new MapDataErrorException();
		}
	}
	public void initMap(Bitmap mapImage, Double tlLat, Double tlLon, Double rbLat, Double rbLon, int width, int height){
		initMap = mapImage;
		this.tlLon = tlLon;
		this.tlLat = tlLat;
		this.rbLon =rbLon;
		this.rbLat = rbLat;
		this.width = width;
		this.height = height;
		
		initRatio();
	}
	
	public void setLocationMark(Bitmap locationMark, float v, float h){
		this.locationMark = locationMark;
		mMarkV = v;
		mMarkH = h;
	}
	
	public void setLocationMark(Bitmap locationMark){
		this.locationMark = locationMark;
		mMarkV = DEFAULT_MARK_V;
		mMarkH = DEFAULT_MARK_H;
	}

	public void setLocationData(MztLocation location){
		// A null location keeps the previous screen position.
		if (location != null){
			mGeoLocation.latitude = location.latitude;
			mGeoLocation.longitude = location.longitude;
			transGeo2Screen(mGeoLocation, mScreenLoc);
		}
	}
	
	public PointF getScreenLoc(){
		return mScreenLoc;
	}
	
	public Bitmap getScreenImage(){
		return makeFinalMapImage();
	}
	
	private int transGeo2Screen(ZndlPoint geoP, PointF screenP){
		// tlLon = 110, rbLon = 111 and width = 1000 give ratioLon = 0.001, so lon 110.5 maps to x
		// = 500. tlLat = 20, rbLat = 19 and height = 500 give ratioLat = -0.002, so lat 19.5 maps
		// to y = 250.
		float x = (float)(geoP.longitude - tlLon)/ratioLon;
		float y = (float)(geoP.latitude - tlLat)/ratioLat;
		if (screenP != null){
			screenP.x = x;
			screenP.y = y;
		}
		return 0;
	}
	
	private Bitmap makeFinalMapImage(){
		
		// A new bitmap is made on every call, and it stays blank if the mark or map image is
		// missing.
		finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		drawLocMark(locationMark, finalImage, initMap, mScreenLoc);
		
		return finalImage;
	}
	
	private static void drawPois(ArrayList<ZndlPoint> poiList, Bitmap mapImage){
		
	}
	
	private static void drawLocMark(Bitmap markImage, Bitmap backImage, Bitmap mapImage, PointF loc){
		if (markImage != null && mapImage != null && backImage != null){
			Canvas canvas = new Canvas(backImage);
			Paint paint = new Paint();
			
			Rect destRect = new Rect(0,0, backImage.getWidth(), backImage.getHeight());
			// The map is stretched to fill the output, so screen positions are in width and height
			// units.
			canvas.drawBitmap(mapImage, null, destRect, paint);
			
			float w = markImage.getWidth();
			float h = markImage.getHeight();
			// Shifts the mark so that the point at fractions (mMarkH, mMarkV) of its size lands on
			// loc.
			float x = loc.x - mMarkH*w;
			float y = loc.y - mMarkV*h;
			canvas.drawBitmap(markImage, x, y, paint);
		}
	}
	
	private void initRatio(){
		ratioLon = (float)((rbLon - tlLon)/width);
		ratioLat = (float)((rbLat - tlLat)/height);
	}
}
