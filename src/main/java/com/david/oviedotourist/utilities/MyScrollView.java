/*
 * A ScrollView that passes every scroll position change to one optional listener after the normal
 * scroll handling, so a screen can react to scrolling. It has only the constructor that takes an
 * AttributeSet, which is the one used when the view is inflated from a layout.
 */
package com.david.oviedotourist.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to an OnScrollViewListener.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * One listener at a time: setting another replaces it, and null stops the forwarding.
     */
    private OnScrollViewListener onScrollViewListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
        this.onScrollViewListener = onScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The superclass runs first, so the view's own handling is done before the listener sees
        // the new offsets.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (onScrollViewListener != null) {
            onScrollViewListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
