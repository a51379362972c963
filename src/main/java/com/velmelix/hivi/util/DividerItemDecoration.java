/*
 * Reserves space after each RecyclerView child in getItemOffsets and paints a divider drawable
 * into that space in onDraw, with both keyed on one orientation. The drawable comes from a
 * resource id, either a fixed default or one the caller passes; the styled attributes are read
 * only to reach the Resources.
 */
package com.velmelix.hivi.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velmelix.hivi.R;

/**
 * Draws a divider drawable between RecyclerView items. A VERTICAL orientation puts it under each
 * item; HORIZONTAL puts it to the right.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = {android.R.attr.listDivider};
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getResources().getDrawable(R.mipmap.music_lindrvidre);
        a.recycle();
        // Runs last, so an invalid orientation throws after the drawable is already loaded.
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int dividerId) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getResources().getDrawable(dividerId);
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Example: a 2-pixel-high divider gives each item 2 extra pixels below it in a
            // vertical list.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // A vertical list needs horizontal lines, so VERTICAL calls drawHorizontal and
            // HORIZONTAL calls drawVertical.
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each vertical line spans the parent's height inside its top and bottom padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Starts just past the child's right margin, where getItemOffsets left room.
            int left = child.getRight() + ((RecyclerView.LayoutParams) child.getLayoutParams()).rightMargin;
            mDivider.setBounds(left, top, mDivider.getIntrinsicWidth() + left, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Each horizontal line spans the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Example: a child ending at y=100, with a 4-pixel bottom margin and a 2-pixel
            // divider, gets a divider from y=104 to y=106.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            mDivider.setBounds(left, top, right, mDivider.getIntrinsicHeight() + top);
            mDivider.draw(c);
        }
    }

    /**
     * Only HORIZONTAL and VERTICAL are accepted; any other value throws, including from the
     * constructors.
     */
    public void setOrientation(int orientation) {
        if (orientation == LinearLayoutManager.HORIZONTAL || orientation == LinearLayoutManager.VERTICAL) {
            mOrientation = orientation;
            return;
        }
        throw new IllegalArgumentException("invalid orientation");
    }
}
