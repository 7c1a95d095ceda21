// Stand-in for the area-picker wheel library's WheelView (not served): a small working wheel showing the items around the current one; a tap on the upper/lower half moves it by one; every change of the current item is reported to the changing listeners.
package area.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import area.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (clamped to the items) and tells the changing listeners if it changed. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamped here, unlike the library's non-cyclic WheelView, which ignores an index outside
		// the items.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int first = Math.max(0, currentItem - visibleItems / 2);
		int last = Math.min(count - 1, first + visibleItems - 1);
		for (int i = first; i <= last; i++) {
			View item = viewAdapter.getItem(i, null, this);
			if (item != null) {
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				addView(item);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap on either half steps one item here; the library's WheelView is moved by
			// dragging and flinging instead.
			setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
		}
		return true;
	}
}
