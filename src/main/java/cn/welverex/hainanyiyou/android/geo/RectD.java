/*
 * Axis-aligned rectangle in doubles that expects left <= right and top <= bottom, used for
 * containment tests and for growing the rectangle outward.
 */
package cn.welverex.hainanyiyou.android.geo;

import android.graphics.PointF;

public class RectD {
	public double left;
	public double right;
	public double top;
	public double bottom;
	
	public RectD(){
		
	}
	
	public RectD(double l, double t, double r, double b){
		this.left = l;
		this.right = r;
		this.top = t;
		this.bottom = b;
	}
	
	public double getWidth(){
		return right - left;
	}
	
	public double getHeight(){
		return bottom - top;
	}

	public boolean isPointInRect(PointD dpt){
		// Points lying on an edge count as inside.
		if (dpt.x >= left && dpt.x <= right && dpt.y >= top && dpt.y <=bottom){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isPointInRect(PointF dpt){
		if (dpt.x >= left && dpt.x <= right && dpt.y >= top && dpt.y <=bottom){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Moves each edge outward by its amount, and negative amounts shrink it: (0, 0, 10, 10)
	 * inflated by 2 on every side becomes (-2, -2, 12, 12).
	 */
	public void inflateRect(float l, float t, float r, float b){
		this.left -= l;
		this.right += r;
		this.top -= t;
		this.bottom += b;
	}
	
}
