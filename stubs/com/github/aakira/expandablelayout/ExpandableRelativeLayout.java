package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the expandable layout library, which no registry reachable here serves: a
 * RelativeLayout that starts open, and that toggle() collapses or opens.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * While open, brings the layout's bottom edge to the bottom of child index.
     */
    public void moveChild(int index) {
        if (getVisibility() == VISIBLE) {
            getLayoutParams().height = getChildAt(index).getBottom() + getPaddingBottom();
            requestLayout();
        }
    }
}
