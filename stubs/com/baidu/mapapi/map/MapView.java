/* Stand-in for the Baidu map SDK's MapView (a map renderer): a plain FrameLayout holding one
 * BaiduMap. It draws no tiles: a blank map with the markers' icons and the "my location" dot at
 * their Web-Mercator places around the map centre, and the shown InfoWindow's view above its
 * point. Touches go to the map's touch listener; a tap calls the marker click listener for the
 * topmost marker icon under it, else the map click listener; a drag moves the map centre. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private boolean mPanning;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** This stand-in draws no zoom buttons of its own, shown or not. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the overlays and the InfoWindow. */
	public void onDestroy() {
		mMap.clear();
	}

	void redraw() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
			if (mMap.infoWindow() != null) {
				requestLayout();
			}
		} else {
			postInvalidate();
		}
	}

	void showInfoWindowView(final View view) {
		runOnMain(new Runnable() {
			public void run() {
				if (view.getParent() == null) {
					addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}
			}
		});
	}

	void hideInfoWindowView(final View view) {
		runOnMain(new Runnable() {
			public void run() {
				if (view.getParent() == MapView.this) {
					removeView(view);
				}
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			post(r);
		}
	}

	// Web-Mercator projection: the whole world is 256dp * 2^zoom wide.
	private double worldSize() {
		return 256.0 * mDensity * Math.pow(2, mMap.getMapStatus().zoom);
	}

	private static double mercX(LatLng p) {
		return (p.longitude + 180.0) / 360.0;
	}

	private static double mercY(LatLng p) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	PointF toScreen(LatLng p) {
		LatLng c = mMap.getMapStatus().target;
		double w = worldSize();
		return new PointF((float) (getWidth() / 2.0 + (mercX(p) - mercX(c)) * w),
				(float) (getHeight() / 2.0 + (mercY(p) - mercY(c)) * w));
	}

	LatLng fromScreen(float x, float y) {
		LatLng c = mMap.getMapStatus().target;
		double w = worldSize();
		double mx = mercX(c) + (x - getWidth() / 2.0) / w;
		double my = mercY(c) + (y - getHeight() / 2.0) / w;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI)) - Math.PI / 2);
		return new LatLng(lat, mx * 360.0 - 180.0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFF1EEE8);
		for (Overlay overlay : mMap.overlays()) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				drawIcon(canvas, marker.getIcon(), toScreen(marker.getPosition()), 0xFFE04040);
			}
		}
		MyLocationData data = mMap.myLocationData();
		if (mMap.isMyLocationEnabled() && data != null) {
			MyLocationConfiguration config = mMap.myLocationConfiguration();
			PointF p = toScreen(new LatLng(data.latitude, data.longitude));
			BitmapDescriptor icon = config == null ? null : config.customMarker;
			Bitmap bm = icon == null ? null : icon.getBitmap(getContext());
			if (bm != null) {
				canvas.drawBitmap(bm, p.x - bm.getWidth() / 2f, p.y - bm.getHeight() / 2f, mPaint);
			} else {
				mPaint.setColor(0xFFFFFFFF);
				canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
				mPaint.setColor(0xFF3080F0);
				canvas.drawCircle(p.x, p.y, 6 * mDensity, mPaint);
			}
		}
	}

	/** Draws the icon with its bottom centre at p (a dot when there is no image). */
	private void drawIcon(Canvas canvas, BitmapDescriptor icon, PointF p, int color) {
		Bitmap bm = icon == null ? null : icon.getBitmap(getContext());
		if (bm != null) {
			canvas.drawBitmap(bm, p.x - bm.getWidth() / 2f, p.y - bm.getHeight(), mPaint);
		} else {
			mPaint.setColor(color);
			canvas.drawCircle(p.x, p.y - 6 * mDensity, 6 * mDensity, mPaint);
		}
	}

	/** The topmost marker whose icon (or a 24dp square when it has none) covers the point. */
	private Marker markerAt(float x, float y) {
		java.util.List<Overlay> overlays = mMap.overlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlays.get(i);
			PointF p = toScreen(marker.getPosition());
			Bitmap bm = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
			float w = bm != null ? bm.getWidth() : 24 * mDensity;
			float h = bm != null ? bm.getHeight() : 24 * mDensity;
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
				return marker;
			}
		}
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = mMap.infoWindow();
		if (window != null && window.mView.getParent() == this && window.mPosition != null) {
			View v = window.mView;
			PointF p = toScreen(window.mPosition);
			int l = Math.round(p.x - v.getMeasuredWidth() / 2f);
			int b = Math.round(p.y) + window.mYOffset;
			v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.onTouch(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mLastY = y;
			mPanning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPanning && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mPanning = true;
				mMap.onPan(mMap.getMapStatus(), -1);
			}
			if (mPanning) {
				LatLng centre = fromScreen(getWidth() / 2f - (x - mLastX), getHeight() / 2f - (y - mLastY));
				mMap.onPan(new MapStatus(centre, mMap.getMapStatus().zoom), 0);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPanning) {
				mPanning = false;
				mMap.onPan(mMap.getMapStatus(), 1);
			} else {
				mMap.onTap(markerAt(x, y), fromScreen(x, y));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPanning) {
				mPanning = false;
				mMap.onPan(mMap.getMapStatus(), 1);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
