/*
 * Draws the theme's list divider drawable after each child of a RecyclerView laid out vertically
 * or horizontally. getItemOffsets reserves the drawable's intrinsic height below every item, or
 * its width to the right of it, and onDraw paints the drawable into that gap.
 */
package com.d.a.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线裝飾
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * A single theme attribute, so it is read back at index 0.
	 */
	private static final int[] ATTRS = new int[]{
			android.R.attr.listDivider
	};

	private Drawable divider;

	private int orientation;


	public DividerItemDecoration(Context context, int orientation) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// Returns the TypedArray to the system once the drawable has been read.
		a.recycle();
		setOrientation(orientation);
	}


	public void setOrientation(int orientation) {
		// Only LinearLayoutManager's two orientation constants are accepted; anything else throws
		// before the field changes.
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}


	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);

		} else {
			drawHorizontal(c, parent);
		}


	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// Every item gets the same offset, including the last, so space is reserved after it
			// too.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}


	public void drawVertical(Canvas c, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		// Dividers span the parent's width minus its horizontal padding.
		int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Starts just past the child's bottom margin and follows its translation, so the line
			// moves with animated items; for example, bottom 100, margin 4 and translationY 2.6
			// give top 107, and a 2px drawable ends at 109.
			final int top = child.getBottom() + params.bottomMargin +
					Math.round(ViewCompat.getTranslationY(child));
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}


	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Same as the vertical case on the x axis: right edge plus right margin plus the
			// rounded translationX.
			final int left = child.getRight() + params.rightMargin +
					Math.round(ViewCompat.getTranslationX(child));
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
