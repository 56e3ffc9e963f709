/*
 * A plain image view on top of AppCompatImageView; its three constructors hand context, XML
 * attributes and the default style attribute to the parent, so layouts can inflate it unchanged.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 工具包的 ImageView 基类（IOSImageView 等继承它）
 */
public class DzImageView extends AppCompatImageView {
    public DzImageView(Context context) {
        super(context);
    }

    public DzImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DzImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
