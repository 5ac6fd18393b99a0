/*
 * Stand-in for it.sephiroth.android.library.widget.HListView from the HListView library
 * (it.sephiroth.android.library.horizontallistview), which no Maven repository here serves.
 * Own code written from the app's callers (HomeBgPickerPopup, BgPickerAdapter,
 * BgItemClickListener): a horizontal list that binds its adapter's views left to right, recycles
 * them, scrolls by drag and fling, reports item clicks to an OnItemClickListener and moves a
 * position to the left edge on setSelection.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public class HListView extends AbsHListView {

	private ListAdapter adapter;
	private int itemCount;
	private int firstPosition;
	/** Left edge of the first bound child, in this view's coordinates. */
	private int firstLeft;
	private int selectedPosition = INVALID_POSITION;
	private boolean dataChanged;
	private int heightSpec;

	private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemCount = adapter != null ? adapter.getCount() : 0;
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			itemCount = adapter != null ? adapter.getCount() : 0;
			dataChanged = true;
			requestLayout();
		}
	};

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float downX;
	private float lastX;
	private boolean dragging;
	private int lastFlingX;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				return;
			}
			int x = scroller.getCurrX();
			int dx = x - lastFlingX;
			lastFlingX = x;
			if (trackMotion(dx) && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				scroller.forceFinished(true);
			}
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFlingVelocity = conf.getScaledMinimumFlingVelocity();
		maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		setWillNotDraw(false);
		setClickable(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		itemCount = adapter != null ? adapter.getCount() : 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		scrap.clear();
		firstPosition = 0;
		firstLeft = getPaddingLeft();
		selectedPosition = INVALID_POSITION;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	/**
	 * Selects the position and lays the list out with it at the left edge (as far as the end of the
	 * list allows).
	 */
	@Override
	public void setSelection(int position) {
		if (position < 0) {
			return;
		}
		scroller.forceFinished(true);
		selectedPosition = position;
		firstPosition = position;
		firstLeft = getPaddingLeft();
		dataChanged = true;
		requestLayout();
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public View getSelectedView() {
		int index = selectedPosition - firstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return firstPosition + getChildCount() - 1;
	}

	@Override
	public int getPositionForView(View view) {
		View child = view;
		while (child != null && child.getParent() != this) {
			Object parent = child.getParent();
			child = parent instanceof View ? (View) parent : null;
		}
		if (child == null) {
			return INVALID_POSITION;
		}
		int index = indexOfChild(child);
		return index < 0 ? INVALID_POSITION : firstPosition + index;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new AbsHListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vertical = getPaddingTop() + getPaddingBottom();
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && itemCount > 0) {
			// Height follows the first cell when the list is not given an exact height.
			View child = obtainView(Math.min(firstPosition, itemCount - 1));
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int wanted = child.getMeasuredHeight() + vertical;
			recycle(child, Math.min(firstPosition, itemCount - 1));
			heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, heightSize) : wanted;
		} else if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(vertical, heightSize) : vertical;
		}
		setMeasuredDimension(widthSize, heightSize);
		heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vertical), MeasureSpec.EXACTLY);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (heightSpec == 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, b - t - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		}
		if (changed || dataChanged) {
			layoutChildren();
		}
	}

	/**
	 * Rebinds every visible cell from firstPosition/firstLeft.
	 */
	private void layoutChildren() {
		dataChanged = false;
		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			View child = getChildAt(i);
			removeViewInLayout(child);
			recycle(child, firstPosition + i);
		}
		if (adapter == null || itemCount == 0) {
			firstPosition = 0;
			firstLeft = getPaddingLeft();
			invalidate();
			return;
		}
		if (firstPosition >= itemCount) {
			firstPosition = itemCount - 1;
			firstLeft = getPaddingLeft();
		}
		int left = firstLeft;
		for (int pos = firstPosition; pos < itemCount && left < getWidth() - getPaddingRight(); pos++) {
			View child = addCell(pos, getChildCount(), left);
			left = child.getRight();
		}
		clamp();
		invalidate();
	}

	private View addCell(int position, int index, int left) {
		View child = obtainView(position);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, lp, true);
		measureChild(child, heightSpec);
		int top = getPaddingTop();
		int width = child.getMeasuredWidth();
		if (index == 0 && getChildCount() > 1) {
			// Added before the current first cell: it ends where that cell begins.
			int right = getChildAt(1).getLeft();
			child.layout(right - width, top, right, top + child.getMeasuredHeight());
		} else {
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
		}
		return child;
	}

	private void measureChild(View child, int childHeightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		int widthSpec = lp.width >= 0
				? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec;
		if (lp.height >= 0) {
			hSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (MeasureSpec.getMode(childHeightSpec) == MeasureSpec.UNSPECIFIED) {
			hSpec = childHeightSpec;
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			hSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeightSpec), MeasureSpec.EXACTLY);
		} else {
			hSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeightSpec), MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, hSpec);
	}

	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View convert = null;
		if (type >= 0) {
			ArrayList<View> views = scrap.get(type);
			if (views != null && !views.isEmpty()) {
				convert = views.remove(views.size() - 1);
			}
		}
		View child = adapter.getView(position, convert, this);
		if (child != convert && convert != null) {
			// Not reused: keep it for a later bind.
			scrap.get(type).add(convert);
		}
		return child;
	}

	private void recycle(View child, int position) {
		if (adapter == null || position < 0 || position >= itemCount) {
			return;
		}
		int type = adapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		ArrayList<View> views = scrap.get(type);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(type, views);
		}
		views.add(child);
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
		firstLeft += dx;
	}

	private void fillRight() {
		int edge = getWidth() - getPaddingRight();
		while (getChildCount() > 0) {
			int next = firstPosition + getChildCount();
			View last = getChildAt(getChildCount() - 1);
			if (next >= itemCount || last.getRight() >= edge) {
				break;
			}
			addCell(next, getChildCount(), last.getRight());
		}
	}

	private void fillLeft() {
		int edge = getPaddingLeft();
		while (getChildCount() > 0 && firstPosition > 0 && getChildAt(0).getLeft() > edge) {
			View child = addCell(firstPosition - 1, 0, 0);
			firstPosition--;
			firstLeft = child.getLeft();
		}
	}

	/**
	 * Keeps the content inside the list: no gap after the last cell while earlier cells are hidden,
	 * no gap before the first cell. Returns true when the content had to be pushed back.
	 */
	private boolean clamp() {
		if (getChildCount() == 0) {
			return false;
		}
		boolean clamped = false;
		int rightEdge = getWidth() - getPaddingRight();
		View last = getChildAt(getChildCount() - 1);
		if (firstPosition + getChildCount() == itemCount && last.getRight() < rightEdge) {
			offsetChildren(rightEdge - last.getRight());
			fillLeft();
			clamped = true;
		}
		View first = getChildAt(0);
		if (firstPosition == 0 && first.getLeft() > getPaddingLeft()) {
			offsetChildren(getPaddingLeft() - first.getLeft());
			fillRight();
			clamped = true;
		}
		return clamped;
	}

	/**
	 * Scrolls the content by dx pixels (positive shows later items). Returns false once an end of
	 * the list stops the motion.
	 */
	boolean trackMotion(int dx) {
		if (getChildCount() == 0 || dx == 0) {
			return getChildCount() > 0;
		}
		offsetChildren(-dx);
		// drop cells that left the view on either side
		while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
			View child = getChildAt(0);
			removeViewInLayout(child);
			recycle(child, firstPosition);
			firstPosition++;
			firstLeft = getChildAt(0).getLeft();
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth() - getPaddingRight()) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			recycle(child, firstPosition + getChildCount());
		}
		fillRight();
		fillLeft();
		boolean clamped = clamp();
		invalidate();
		return !clamped;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			trackVelocity(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseVelocity();
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return isClickable();
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			scroller.forceFinished(true);
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				int dx = (int) (lastX - ev.getX());
				if (dx != 0) {
					trackMotion(dx);
					lastX -= dx;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastFlingX = 0;
					scroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					postOnAnimation(flingRunnable);
				}
			} else {
				performClickAt((int) ev.getX(), (int) ev.getY());
			}
			dragging = false;
			releaseVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseVelocity();
			return true;
		}
		return true;
	}

	private void performClickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = firstPosition + i;
				selectedPosition = position;
				performItemClick(child, position, adapter.getItemId(position));
				return;
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		scroller.forceFinished(true);
		removeCallbacks(flingRunnable);
		super.onDetachedFromWindow();
	}
}
