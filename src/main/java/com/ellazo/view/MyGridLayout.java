/*
 * Plain GridLayout subclass with only the XML-inflation constructor, so it is created from
 * layouts.
 */
package com.ellazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/**
 * Grid of the dialpad keys.
 */
public class MyGridLayout extends GridLayout {
    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
