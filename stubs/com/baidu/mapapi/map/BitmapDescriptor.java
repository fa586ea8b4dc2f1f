/* Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, from a drawable resource
 * (decoded when the map first draws it) or from a bitmap. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private final int mResId;
	private Bitmap mBitmap;
	private boolean mRecycled;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		mResId = resId;
		mBitmap = bitmap;
	}

	/** The image, or null once recycled or when the resource is not a bitmap. */
	synchronized Bitmap getBitmap(Context context) {
		if (mRecycled) {
			return null;
		}
		if (mBitmap == null && mResId != 0 && context != null) {
			mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
		}
		return mBitmap == null || mBitmap.isRecycled() ? null : mBitmap;
	}

	public synchronized void recycle() {
		mRecycled = true;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
