/*
 * Picks a grid column count for the RecyclerView this manager is attached to. On attach, the count
 * is computed from the view's width. If the view has no width yet, the minimum is returned and a
 * one-shot global layout listener recomputes the count after the next layout pass. The view is
 * held only weakly and cleared on detach, so any calculation made while detached returns the
 * minimum.
 */
package com.britetro.dangdut.koplo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	protected WeakReference<RecyclerView> recyclerView =
			new WeakReference<RecyclerView>(null);

	/** The minimum number of columns, as given to the constructor. */
	protected int minSpanCount;


	public ColumnGridLayoutManager(Context context, int minSpanCount) {
		super(context, minSpanCount);
		this.minSpanCount = minSpanCount;
	}

	protected final class LayoutListener 
	implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;        

		public LayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public final void onGlobalLayout() {

			// The listener removes itself before recalculating, so each registration runs exactly
			// once. Below Jelly Bean the older removal method is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				recyclerView.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);
			else
				recyclerView.getViewTreeObserver()
				.removeOnGlobalLayoutListener(this);

			final GridLayoutManager layoutManager = 
					(GridLayoutManager) recyclerView.getLayoutManager();
			// The cast requires the view's current layout manager to be a GridLayoutManager.
			layoutManager.setSpanCount(calculateSpanCount(minSpanCount));  
		}        
	}

	protected final int calculateSpanCount(int minColumns) {

		final RecyclerView recyclerView = this.recyclerView.get();

		if (recyclerView == null) {
			return minColumns;
		}

		if(recyclerView.getWidth() == 0) {
			// The view hasn't been measured yet; recalculate once the
			// next layout pass has been done.
			recyclerView.getViewTreeObserver()
			.addOnGlobalLayoutListener(new LayoutListener(recyclerView));
			return minColumns;
		}

		Context context = recyclerView.getContext();

		if (DisplayUtils.isTablet(context)) {
			int newSpanCount = minColumns;
			int bestSlop = Integer.MAX_VALUE;
			int prevSlop = Integer.MAX_VALUE;
			int recyclerViewWidth = recyclerView.getWidth();
			int idealColumnWidth = 
					DisplayUtils.getScreenWidth(context) / minColumns;

			// Tries up to nine counts upward from minColumns and keeps the one whose column width
			// is closest to idealColumnWidth, stopping once the difference grows. Example: with an
			// ideal width of 600 and a view width of 1800, counts 2, 3 and 4 give slops 300, 0 and
			// 150, so 3 is chosen.
			for (int i = 0; i < 9; i++) {
				int trySpanCount = minColumns + i;
				int columnWidth = recyclerViewWidth / trySpanCount;
				int slop = Math.abs(columnWidth - idealColumnWidth);

				if (slop < bestSlop) {
					bestSlop = slop;
					newSpanCount = trySpanCount;
				} else if (slop > prevSlop) {
					// The best slop is no longer improving.
					break;
				}

				prevSlop = slop;                
			}

			return newSpanCount;
		} else {
			return minColumns;
		}
	}

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		// The reference is stored first because calculateSpanCount reads it.
		this.recyclerView = new WeakReference<RecyclerView>(recyclerView);
		setSpanCount(calculateSpanCount(minSpanCount));
	}

	@Override
	public void onDetachedFromWindow(
			RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		// Cleared so later calculations fall back to the minimum and the view is not kept.
		this.recyclerView = new WeakReference<RecyclerView>(null);
	}
}
