/*
 * Wraps the layout's background in a CutoutDrawable and, after every layout pass, hands it a
 * rounded-rectangle path around the child named by the customView attribute. init runs after super
 * has applied XML attributes, so an XML background is the one wrapped. Child bounds only exist
 * once layout has run, which is why updateClipPath is called from onLayout.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.DisplayUtils;

public class DzCustomLayout extends RelativeLayout {
    public Context context;
    //自定义的绘图工具，需要继承于Drawable，并实现其绘图方法
    public CutoutDrawable clipDrawable;
    public int customViewId;
    public DzCustomLayout(@NonNull Context context) {
        super(context);	//调用父类的构造方法
        init(context, null, 0);
    }

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.context = context;
        init(context, attrs, defStyleAttr);
    }

    /**
     * 初始化方法对外样式的方法及属性进行初始化。
     */
    public final void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        //设置该控件的默认背景为自定义的Drawable
        //通过CutoutDrawable来设置可裁剪的Drawable当Background
        clipDrawable = new CutoutDrawable(getBackground());

        setBackground(clipDrawable);
        //获取该控件的样式属性。
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DzCustomLayout);
        //获取样式中的customView属性，该属性的值为需要被镂空的子控件id，此处存于customViewId。
        customViewId = typedArray.getResourceId(R.styleable.DzCustomLayout_customView, defStyleAttr);
        //每次获取样式后对typeArray需要进行recycle操作.typeArray是一个共享资源。 
        typedArray.recycle();
    }
    public final void updateClipPath() {
        //获取需要被镂空的控件
        View customView = findViewById(customViewId);
        Path path = null;
        if (customView != null) {
            path = new Path();
            // A hidden or gone child gets an empty path and a child not found leaves the previous
            // path; corners use a 10dp radius, and bounds are in this layout's coordinates.
            if (customView.getVisibility() == VISIBLE) {
                path.addRoundRect(customView.getLeft(), customView.getTop(), customView.getRight(),
                        customView.getBottom(), DisplayUtils.dpToPx(context, 10.0F), DisplayUtils.dpToPx(context,
                                10.0F), Path.Direction.CW);
            }
        }
        if (path != null) {
            //如果path不为空，则调用Drawable的setPath方法设置路径。
            clipDrawable.setPath(path);
        }
    }

    @Override
    public void onLayout(boolean changed,
                         int l,
                         int t,
                         int r,
                         int b) {
        super.onLayout(changed, l, t, r, b);

        //在布局生效之后，再更新镂空路径的范围。
        updateClipPath();
    }


}
