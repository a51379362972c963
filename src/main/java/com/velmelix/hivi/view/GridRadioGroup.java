/*
 * RadioGroup that places its buttons in a grid of equal-width columns, filling each row from left
 * to right. onMeasure measures every child at the column width and sums the rows into its own
 * height, then onLayout places each child using its measured height.
 */
package com.velmelix.hivi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.velmelix.hivi.StyleableAttrs;

public class GridRadioGroup extends RadioGroup {
    private float verticalSpacing = 20f;
    private float horizontalSpacing = 12f;
    private int columns = 3;

    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices follow the StyleableAttrs array: 0 is the horizontal spacing, 1 the
        // column count and 2 the vertical spacing; the spacing defaults are 10dp and 15dp
        // converted to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.GRID_RADIO_GROUP_ATTRS);
        columns = typedArray.getInt(1, columns);
        horizontalSpacing = typedArray.getDimension(0, (int) (10 * context.getResources().getDisplayMetrics().density));
        verticalSpacing = typedArray.getDimension(2, (int) (15 * context.getResources().getDisplayMetrics().density));
        // 回收TypedArray
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int all_width = r - l - getPaddingRight() - getPaddingLeft();

        // Column width is the inner width less the gaps, split evenly: 300 px with 3 columns and
        // 12 px spacing gives (300 - 24) / 3 = 92.
        int c_width = (int) (all_width - (columns - 1) * horizontalSpacing) / columns;
        int row = 0;
        int left = getPaddingLeft();

        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);

            int h = childView.getMeasuredHeight();

            int right = left + c_width;
            // Every columns-th child opens a new row at the left padding.
            if (i % columns == 0) {
                row++;
                right = getPaddingLeft() + c_width;
            }

            // Uses this child's height for every row above it, so rows line up only when all
            // children are equally tall: height 40, spacing 15 and row 2 give a bottom of 95 plus
            // the top padding.
            int bottom = row * h + (row - 1) * (int) verticalSpacing + getPaddingTop();
            childView.layout(right - c_width, bottom - h, right, bottom);
            left = (int) (right + horizontalSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int all_width = size - getPaddingRight() - getPaddingLeft();
        int c_width = (int) (all_width - (columns - 1) * horizontalSpacing) / columns;
        int row = 0;
        int all_height = 0;

        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // A height spec of 0 means unspecified, so each child takes its natural height.
            childView.measure(MeasureSpec.makeMeasureSpec(c_width, MeasureSpec.EXACTLY), 0);
            int h = childView.getMeasuredHeight();
            if (i % columns == 0) {
                row++;
            }

            // Recomputed for each child, so the final height follows the last child's height; with
            // no children it stays 0.
            all_height = row * h + (row - 1) * (int) verticalSpacing + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(size, all_height);
    }
}
