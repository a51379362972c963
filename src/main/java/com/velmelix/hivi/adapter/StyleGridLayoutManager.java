/*
 * Grid layout manager whose vertical scrolling is gated by a flag, while horizontal scrolling is
 * left to GridLayoutManager. Its four-argument constructor is the one RecyclerView uses when the
 * manager is named in layout XML.
 */
package com.velmelix.hivi.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class StyleGridLayoutManager extends GridLayoutManager {
     /**
      * Starts as true, so canScrollVertically() defers to super.canScrollVertically() unless this is cleared.
      */
     private boolean verticalScrollEnabled = true;

    public StyleGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
    }

    
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
