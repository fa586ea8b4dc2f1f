/* Stand-in for the drag-sort list widget's DragSortController (absent from the code): the
 * OnTouchListener and FloatViewManager of a DragSortListView. A touch going down on the visible
 * drag handle view (dragHandleId) of a row starts a drag (sorting enabled); its ACTION_UP over
 * another row drops it there: DropListener.drop(from, to). During the drag the list's
 * FloatViewManager gets onCreateFloatView, onDragFloatView (which may move the float point; the
 * drop row is the one under the moved point) and onDestroyFloatView. A touch going down and up on
 * the visible remove view (clickRemoveId) of the same row (removing enabled) calls
 * RemoveListener.remove(which). Drags start on touch-down and removal is by click: the modes every
 * caller passes (dragInitMode ON_DOWN or 0, removeMode 0). */
package cn.welverex.hainanyiyou.android.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
	public static final int ON_DOWN = 0;

	private final DragSortListView mDslv;
	private final int mDragHandleId;
	private final int mClickRemoveId;
	private boolean mSortEnabled = true;
	private boolean mRemoveEnabled = false;

	private int mDragPos = AdapterView.INVALID_POSITION;
	private int mRemovePos = AdapterView.INVALID_POSITION;
	private View mFloatView;
	private int mRowLeft;
	private int mGrabX;
	private int mGrabY;

	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode,
			int clickRemoveId) {
		mDslv = dslv;
		mDragHandleId = dragHandleId;
		mClickRemoveId = clickRemoveId;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	/** No float view of its own: subclasses make one. */
	public View onCreateFloatView(int position) {
		return null;
	}

	/** Leaves the float point where the finger put it. */
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	public void onDestroyFloatView(View floatView) {
	}

	/** Whether a touch going down here starts a drag or a remove click. */
	boolean startsGesture(MotionEvent ev) {
		return (mSortEnabled && hitPosition(ev, mDragHandleId) != AdapterView.INVALID_POSITION)
				|| (mRemoveEnabled && hitPosition(ev, mClickRemoveId) != AdapterView.INVALID_POSITION);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			endDrag();
			mRemovePos = AdapterView.INVALID_POSITION;
			int pos = mSortEnabled ? hitPosition(ev, mDragHandleId) : AdapterView.INVALID_POSITION;
			if (pos != AdapterView.INVALID_POSITION) {
				startDrag(pos, ev);
				return true;
			}
			pos = mRemoveEnabled ? hitPosition(ev, mClickRemoveId) : AdapterView.INVALID_POSITION;
			if (pos != AdapterView.INVALID_POSITION) {
				mRemovePos = pos;
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDragPos != AdapterView.INVALID_POSITION) {
				dragTo(ev);
				return true;
			}
			return mRemovePos != AdapterView.INVALID_POSITION;
		case MotionEvent.ACTION_UP:
			if (mDragPos != AdapterView.INVALID_POSITION) {
				int from = mDragPos;
				int to = dragTo(ev);
				endDrag();
				if (mDslv.isItemPosition(to) && to != from) {
					mDslv.dropItem(from, to);
				}
				return true;
			}
			if (mRemovePos != AdapterView.INVALID_POSITION) {
				int which = mRemovePos;
				mRemovePos = AdapterView.INVALID_POSITION;
				if (mRemoveEnabled && hitPosition(ev, mClickRemoveId) == which) {
					mDslv.removeItem(which);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			boolean tracking = mDragPos != AdapterView.INVALID_POSITION || mRemovePos != AdapterView.INVALID_POSITION;
			endDrag();
			mRemovePos = AdapterView.INVALID_POSITION;
			return tracking;
		default:
			return false;
		}
	}

	/**
	 * The list position of the row whose visible view with the given id is under the touch, or
	 * INVALID_POSITION.
	 */
	private int hitPosition(MotionEvent ev, int viewId) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int pos = mDslv.pointToPosition(x, y);
		if (viewId == 0 || !mDslv.isItemPosition(pos)) {
			return AdapterView.INVALID_POSITION;
		}
		View row = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
		View target = row == null ? null : row.findViewById(viewId);
		if (target == null || !target.isShown()) {
			return AdapterView.INVALID_POSITION;
		}
		Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
		mDslv.offsetDescendantRectToMyCoords(target, bounds);
		return bounds.contains(x, y) ? pos : AdapterView.INVALID_POSITION;
	}

	private void startDrag(int pos, MotionEvent ev) {
		View row = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
		mDragPos = pos;
		mRowLeft = row.getLeft();
		mGrabX = (int) ev.getX();
		mGrabY = (int) ev.getY() - row.getTop();
		ViewParent parent = mDslv.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		DragSortListView.FloatViewManager manager = mDslv.floatViewManager();
		mFloatView = manager == null ? null : manager.onCreateFloatView(pos - mDslv.getHeaderViewsCount());
	}

	/** Moves the float to the touch and returns the list position under it. */
	private int dragTo(MotionEvent ev) {
		Point location = new Point(mRowLeft, (int) ev.getY() - mGrabY);
		Point touch = new Point((int) ev.getX(), (int) ev.getY());
		DragSortListView.FloatViewManager manager = mDslv.floatViewManager();
		if (manager != null) {
			manager.onDragFloatView(mFloatView, location, touch);
		}
		return mDslv.pointToPosition(mGrabX, location.y + mGrabY);
	}

	private void endDrag() {
		if (mDragPos == AdapterView.INVALID_POSITION) {
			return;
		}
		mDragPos = AdapterView.INVALID_POSITION;
		DragSortListView.FloatViewManager manager = mDslv.floatViewManager();
		if (manager != null && mFloatView != null) {
			manager.onDestroyFloatView(mFloatView);
		}
		mFloatView = null;
	}
}
