/* Stand-in for the drag-sort list widget DragSortListView (absent from the code): a ListView whose
 * rows are reordered by dragging their drag handle onto another row (DropListener.drop(from, to))
 * and removed by clicking their remove view (RemoveListener.remove(which)). The gestures are read
 * by a DragSortController, set as the list's OnTouchListener and FloatViewManager; when a touch
 * starts on a handle or remove view, the list keeps it from the row's own child views. Positions
 * given to the listeners are adapter positions (header views not counted). No floating image of
 * the dragged row is drawn. */
package cn.welverex.hainanyiyou.android.dslv;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point location, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private FloatViewManager mFloatViewManager;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	FloatViewManager floatViewManager() {
		return mFloatViewManager;
	}

	/** Drop of the row at list position from onto list position to. */
	void dropItem(int from, int to) {
		if (mDropListener != null) {
			mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	/** Removal of the row at list position which. */
	void removeItem(int which) {
		if (mRemoveListener != null) {
			mRemoveListener.remove(which - getHeaderViewsCount());
		}
	}

	/** Whether position is a row of the adapter (not a header or footer view). */
	boolean isItemPosition(int position) {
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mFloatViewManager instanceof DragSortController
				&& ((DragSortController) mFloatViewManager).startsGesture(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
