/*
 * Behaves as a plain ViewPager; the attribute constructor lets layouts inflate it by class name.
 */
package com.meldarix.anatomy.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the image pages.
 */
public class ExtendedViewPager extends ViewPager {
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
