/*
 * Grid layout manager whose horizontal and vertical scrolling can each be switched off at runtime.
 * Both flags start true, so it behaves like GridLayoutManager until a setter clears one. The
 * four-argument constructor is the one RecyclerView uses when the manager is named in layout XML.
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class ConstonGridLayoutManager extends GridLayoutManager {

    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;

    public ConstonGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    
    @Override
    public boolean canScrollHorizontally() {
        // Returns false while the flag is off, and otherwise the value of super.canScrollHorizontally().
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    
    /**
     * Same gating as the horizontal case, applied to vertical scrolling.
     */
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled && super.canScrollVertically();
    }

    /**
     * The flag is read each time the manager is asked whether it can scroll, so a change applies
     * from the next check.
     */
    public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }
}
