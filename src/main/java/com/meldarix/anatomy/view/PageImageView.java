package com.meldarix.anatomy.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One image page of the pager activities.
 */
public class PageImageView extends AppCompatImageView {
    public PageImageView(Context context) {
        super(context);
    }
}
