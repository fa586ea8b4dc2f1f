package cn.welverex.hainanyiyou.android.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.welverex.hainanyiyou.android.android.data.ZndlFile;
import cn.welverex.hainanyiyou.android.util.Common;
import cn.welverex.hainanyiyou.android.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 图片模糊: the blurred head strip of a banner image, and its cache under ZNDL/banner/, named by
 * the MD5 of the image URL.
 */
public class BlurUtils {

	private static final String TAG = BlurUtils.class.getSimpleName();

	// the strip is blurred at 1/SCALE of its size, then scaled back up
	private static final int SCALE = 8;
	private static final int RADIUS = 3;
	private static final int PASSES = 3;

	/**
	 * The cached blur of this image URL, or null when there is none.
	 */
	public static Bitmap getLocalBlurImage(String url) {
		File file = getBlurCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		// read whole, then decoded from memory (as MainActivity.getImageDrawable)
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = IOUtils.toByteArray(in);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			LogUtil.e(TAG, "getLocalBlurImage fail: " + e.getMessage());
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Blurs the top blurW x blurH part of src as the view shows it: src scaled to fill viewW x
	 * viewH and centred (as centerCrop). A size of 0 (view not laid out yet) takes src's own:
	 * the view becomes src's size, the strip its whole width and at most its height. Null when
	 * src is null.
	 */
	public static Bitmap getBlurImage(Context context, Bitmap src, int viewW, int viewH, int blurW,
			int blurH) {
		if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) {
			return null;
		}
		if (viewW <= 0 || viewH <= 0) {
			viewW = src.getWidth();
			viewH = src.getHeight();
		}
		if (blurW <= 0 || blurW > viewW) {
			blurW = viewW;
		}
		if (blurH <= 0 || blurH > viewH) {
			blurH = viewH;
		}

		try {
			// the part of the view to blur, drawn at a small size
			int smallW = Math.max(1, blurW / SCALE);
			int smallH = Math.max(1, blurH / SCALE);
			float cropScale = Math.max((float) viewW / src.getWidth(), (float) viewH / src.getHeight());
			float dx = (viewW - src.getWidth() * cropScale) / 2f;
			float dy = (viewH - src.getHeight() * cropScale) / 2f;

			Bitmap small = Bitmap.createBitmap(smallW, smallH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(small);
			Matrix matrix = new Matrix();
			matrix.setScale(cropScale, cropScale);
			matrix.postTranslate(dx, dy);
			matrix.postScale((float) smallW / blurW, (float) smallH / blurH);
			canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

			int[] pixels = new int[smallW * smallH];
			small.getPixels(pixels, 0, smallW, 0, 0, smallW, smallH);
			for (int i = 0; i < PASSES; i++) {
				boxBlur(pixels, smallW, smallH, RADIUS, true);
				boxBlur(pixels, smallW, smallH, RADIUS, false);
			}
			small.setPixels(pixels, 0, smallW, 0, 0, smallW, smallH);

			Bitmap blur = Bitmap.createScaledBitmap(small, blurW, blurH, true);
			if (blur != small) {
				small.recycle();
			}
			return blur;
		} catch (Throwable e) {
			LogUtil.e(TAG, "getBlurImage fail: " + e);
			return null;
		}
	}

	/**
	 * Saves the blur of this image URL to the cache (nothing when bitmap is null).
	 */
	public static void saveBlurImage2Local(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		File file = getBlurCacheFile(url);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			LogUtil.e(TAG, "saveBlurImage2Local fail: " + e.getMessage());
			file.delete();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private static File getBlurCacheFile(String url) {
		return new File(ZndlFile.getBannerImagesDir() + Common.md5(String.valueOf(url)) + "_blur.png");
	}

	/**
	 * One box blur pass along rows (horizontal) or columns, in place; edges repeat the border.
	 */
	private static void boxBlur(int[] pixels, int w, int h, int radius, boolean horizontal) {
		int length = horizontal ? w : h;
		int lines = horizontal ? h : w;
		int[] a = new int[length];
		int[] r = new int[length];
		int[] g = new int[length];
		int[] b = new int[length];
		int window = radius * 2 + 1;

		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int p = pixels[horizontal ? line * w + i : i * w + line];
				a[i] = (p >>> 24) & 0xff;
				r[i] = (p >> 16) & 0xff;
				g[i] = (p >> 8) & 0xff;
				b[i] = p & 0xff;
			}
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int k = -radius; k <= radius; k++) {
				int idx = clamp(k, length);
				sa += a[idx];
				sr += r[idx];
				sg += g[idx];
				sb += b[idx];
			}
			for (int i = 0; i < length; i++) {
				int p = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
				pixels[horizontal ? line * w + i : i * w + line] = p;
				int out = clamp(i - radius, length);
				int in = clamp(i + radius + 1, length);
				sa += a[in] - a[out];
				sr += r[in] - r[out];
				sg += g[in] - g[out];
				sb += b[in] - b[out];
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

}
