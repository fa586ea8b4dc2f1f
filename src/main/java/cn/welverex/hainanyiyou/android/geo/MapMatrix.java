/*
 * Matrix subclass with helpers that compute pan and zoom offsets and map a point through the
 * affine part of any matrix. Both delta helpers overwrite and return the same PointF of their
 * instance, so a caller must copy it before the next call.
 */
package cn.welverex.hainanyiyou.android.geo;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

public class MapMatrix extends Matrix{
	
	/**
	 * One static buffer shared by every post call across all instances.
	 */
	private static float[] matrixValues = new float[9];
	private PointF delta = new PointF(0, 0);
	
	public PointF translateDelta(float deltaX, float deltaY){
		delta.set(deltaX, deltaY);
		return delta;
	}
	
	/**
	 * Returns the offset of (x, y) from the pivot (px, py), scaled per axis: with sx = 2, px = 100
	 * and x = 150 it gives 100.
	 */
	public PointF scaleDelta(float sx, float sy, float px, float py, float x, float y){
		float dx = x - px;
		float dy = y - py;
		
		float deltaX = dx*sx;
		float deltaY = dy*sy;
		
		delta.set(deltaX, deltaY);
		
		return delta;
	}
	
	public static void post(Matrix matrix, PointF point){
		if (point != null){
			matrix.getValues(matrixValues);
			float scale_x = matrixValues[MSCALE_X];
			float skew_x = matrixValues[MSKEW_X];
			float trans_x = matrixValues[MTRANS_X];
			Log.i("post", String.format("scale_x=%f, skew_x=%f, trans_x=%f", scale_x, skew_x, trans_x));
			// y = x * MSKEW_Y + y * MSCALE_Y + MTRANS_Y, the affine row for y.
			// The perspective row is ignored.
			float skew_y = matrixValues[MSKEW_Y];
			float scale_y = matrixValues[MSCALE_Y];
			float trans_y = matrixValues[MTRANS_Y];
			Log.i("post", String.format("scale_y=%f, skew_y=%f, trans_y=%f", scale_y, skew_y, trans_y));
			
			// The point is transformed in place; a null point is ignored.
			float x = point.x*scale_x + point.y*skew_x + trans_x;
			float y = point.x*skew_y + point.y*scale_y + trans_y;
			
			point.set(x, y);
		}
	}
}
