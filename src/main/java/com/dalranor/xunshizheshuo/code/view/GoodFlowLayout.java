/*
 * Lays its children out in rows, left to right, wrapping to a new row when the next child would
 * pass the right edge. onMeasure and onLayout use the same wrap rule, so the rows measured are the
 * rows laid out. GONE children take no space. With a content width of 100, three children 40 wide
 * and marginRight 10, the first row holds two (40 + 10 + 40 = 90) and the third wraps. The
 * measured width is 90, since the gap after a row's last child is not counted.
 */
package com.dalranor.xunshizheshuo.code.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * marginRight is the gap between two children of a line, marginTop the gap between two lines.
 */
public class GoodFlowLayout extends ViewGroup {

	private int marginRight;
	private int marginTop;

	public GoodFlowLayout(Context context) {
		super(context);
	}

	public GoodFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
		requestLayout();
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit, all children stay on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int usedWidth = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// The first child of a row is always placed, even if it is wider than maxWidth, so the
			// loop never makes an empty row.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				// lineWidth includes a trailing marginRight after the last child, which is taken
				// off here.
				usedWidth = Math.max(usedWidth, lineWidth - marginRight);
				// marginTop is added only between rows, never after the last one.
				height += lineHeight + marginTop;
				lineWidth = 0;
				lineHeight = 0;
			}
			// The gap is added after every child, including the last one on the row.
			lineWidth += childWidth + marginRight;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		if (lineWidth > 0) {
			usedWidth = Math.max(usedWidth, lineWidth - marginRight);
			height += lineHeight;
		}
		// resolveSize caps the wanted size at an AT_MOST limit and uses an EXACTLY size as given.
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final width given by the parent, which can differ from the measured width.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			// Same test as onMeasure's, with x in place of lineWidth, so the wrapping matches.
			if (x > 0 && x + childWidth > maxWidth) {
				y += lineHeight + marginTop;
				x = 0;
				lineHeight = 0;
			}
			// x is relative to the content area, so the left padding is added here.
			int left = getPaddingLeft() + x;
			child.layout(left, y, left + childWidth, y + child.getMeasuredHeight());
			x += childWidth + marginRight;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
