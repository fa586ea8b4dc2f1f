/*
 * Builds map marker bitmaps: a text label (white text and a rounded white outline on a colour
 * fill) stacked above an icon, both horizontally centred on a transparent canvas. One factory
 * instance loads the default icon and fill colour from Resources when first created. Both getMark
 * variants use the same layout and differ only in whether the default icon or one passed by the
 * caller is drawn.
 */
package cn.welverex.hainanyiyou.android.geo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import cn.welverex.hainanyiyou.android.R;

public class GeoMarkFactory {
	/**
	 * Created on the first getInstance call with no locking; later calls return it and ignore
	 * their Resources argument.
	 */
	private static GeoMarkFactory instance = null;
	
	private Resources resource;
	
	private Bitmap mMark;
	
	/**
	 * Static but assigned in the constructor, so it holds the colour read from whichever Resources
	 * built the instance.
	 */
	private static int mTxtBackColor;
	
	private static int mTxtColor;
	
	private static final int TXT_PADDING_LEFT = 8;
	
	private static final int TXT_PADDING_TOP = 8;
	
	public static final float TXT_IN_MARK_HEIGHT_RATIO = 2.2857f;
	public static final float MAP_MARK_TEXT_SIZE = 14.0f;
	public static final float ORI_MARK_HEIGHT = 48.0f;
	public static final float TXT_DIGITS_NUMBER_ADJUST_RATIO = 1.2f;
	
	private GeoMarkFactory(Resources resource){
		this.resource = resource;
		mMark = BitmapFactory.decodeResource(this.resource, R.drawable.icon_event);
		mTxtBackColor = resource.getColor(R.color.lan);
		mTxtColor = Color.WHITE;
	}
	
	/*
	 * 获取Mark工厂
	 */
	public static GeoMarkFactory getInstance(Resources resource){
		if (instance == null){
			instance = new GeoMarkFactory(resource);
		}
		
		return instance;
	}
	
	/*
	 * 组建Mark
	 */
	public Bitmap getMark(String name){
		// A null name yields null. Text size is two fifths of the icon height with integer
		// division: a 48 px icon gives 96/5 = 19. The label bitmap is the measured width + 16 wide
		// and 19 + 8 = 27 tall. The final bitmap is label width + 16 wide and 27 + 16 + 48 = 91
		// tall, with the label at (8, 8) and the icon ending 8 px above the bottom.
		Bitmap finalMark = null;
		if (name != null) {
			//准备Paint
			Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			txtPaint.setColor(mTxtColor);
			
			float txtHeight = mMark.getHeight() * 2 / 5;
			txtPaint.setTextSize(txtHeight);
			float txtWidth = txtPaint.measureText(name);
			
			Bitmap txtPic = Bitmap.createBitmap((int)(txtWidth + TXT_PADDING_LEFT * 2), (int)(txtHeight + TXT_PADDING_TOP), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(txtPic);
			tempCanvas.drawColor(mTxtBackColor);
			
			Paint shapePaint = new Paint();
			shapePaint.setColor(Color.WHITE);
			shapePaint.setStyle(Style.STROKE);
			shapePaint.setStrokeWidth(3);
			RectF rect = new RectF(0, 0, txtPic.getWidth() - 1, txtPic.getHeight() - 1);
			tempCanvas.drawRoundRect(rect, 3, 3, shapePaint);
			
			// The baseline sits TXT_PADDING_TOP above the label's bottom, which is y = text
			// height, so descenders fall into the bottom padding.
			tempCanvas.drawText(name, TXT_PADDING_LEFT, txtPic.getHeight() - TXT_PADDING_TOP, txtPaint);
			
			//准备合并图像
			int txtH = txtPic.getHeight();
			int txtW = txtPic.getWidth();
			int markH = mMark.getHeight();
			int markW = mMark.getWidth();
			
			int w = txtW + TXT_PADDING_LEFT * 2;
			int h = txtH + TXT_PADDING_TOP * 2 + markH;
			finalMark = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas finalCanvas = new Canvas(finalMark);
			Paint paint = new Paint();
			finalCanvas.drawBitmap(txtPic, TXT_PADDING_LEFT, TXT_PADDING_TOP, paint);
			// Both halves use integer division, so an icon whose width is odd can sit one pixel
			// off centre.
			finalCanvas.drawBitmap(mMark, w/2 - markW/2, h - markH - TXT_PADDING_TOP, paint);
		}
		return finalMark;
	}
	
	/*
	 * 组建Mark
	 */
	public Bitmap getMark(String name, Bitmap mark){
		Bitmap finalMark = null;
		if (name != null) {
			//准备Paint
			Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			txtPaint.setColor(mTxtColor);
			
			// This variant sizes the text from the supplied mark and draws that mark instead of
			// the default icon; mark is dereferenced whenever name is non-null.
			float txtHeight = mark.getHeight() * 2 / 5;
			txtPaint.setTextSize(txtHeight);
			float txtWidth = txtPaint.measureText(name);
			
			Bitmap txtPic = Bitmap.createBitmap((int)(txtWidth + TXT_PADDING_LEFT * 2), (int)(txtHeight + TXT_PADDING_TOP), Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(txtPic);
			tempCanvas.drawColor(mTxtBackColor);
			
			Paint shapePaint = new Paint();
			shapePaint.setColor(Color.WHITE);
			shapePaint.setStyle(Style.STROKE);
			shapePaint.setStrokeWidth(3);
			RectF rect = new RectF(0, 0, txtPic.getWidth() - 1, txtPic.getHeight() - 1);
			tempCanvas.drawRoundRect(rect, 3, 3, shapePaint);
			
			tempCanvas.drawText(name, TXT_PADDING_LEFT, txtPic.getHeight() - TXT_PADDING_TOP, txtPaint);
			
			//准备合并图像
			int txtH = txtPic.getHeight();
			int txtW = txtPic.getWidth();
			int markH = mark.getHeight();
			int markW = mark.getWidth();
			
			int w = txtW + TXT_PADDING_LEFT * 2;
			int h = txtH + TXT_PADDING_TOP * 2 + markH;
			finalMark = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas finalCanvas = new Canvas(finalMark);
			Paint paint = new Paint();
			finalCanvas.drawBitmap(txtPic, TXT_PADDING_LEFT, TXT_PADDING_TOP, paint);
			finalCanvas.drawBitmap(mark, w/2 - markW/2, h - markH - TXT_PADDING_TOP, paint);
		}
		return finalMark;
	}
}
