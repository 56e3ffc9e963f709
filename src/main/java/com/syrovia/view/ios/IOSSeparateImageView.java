/*
 * A LinearLayout holding one equally weighted ImageView per image resource id, laid out as a row
 * or column. Each child gets a rounded background and an optional tint, picked by whether its
 * index is not supported, selected, or normal. Colours come from XML attributes with resource
 * defaults. The setters only change fields: nothing is redrawn until updateViews adds or removes
 * children to match imageIds and repaints each one. A click on a supported child is reported to
 * the listener with the child's index; the view itself never changes selection on click.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.syrovia.common.DisplayUtils;
import com.syrovia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS SeparatedItemView
 */
public class IOSSeparateImageView extends LinearLayout implements View.OnClickListener {

    /**
     * Read into a local in onClick before the null check; receives the view, 0, the clicked index
     * and UIClick.
     */
    public ItemActions.ActionListener onChangedListener;

    /**
     * Image resource ids whose order sets each child's index in updateViews.
     */
    public List<Integer> imageIds = new ArrayList<>();
    // 冻结的Index
    public List<Integer> notSupportIndexList = new ArrayList<>();
    /**
     * Indices matched by value through contains; changed only by the setter or addSelectedIndex,
     * never by clicks.
     */
    public List<Integer> selectedIndexList = new ArrayList<>();
    public int selectedType = 0;
    public boolean supportedTintColor;

    /**
     * Applied only when createImageView builds a child, so children that already exist keep their
     * old margins.
     */
    public int marginLeft, marginTop, marginRight, marginBottom;
    /**
     * Like the margins, padding is applied only to newly created children.
     */
    public int imagePadding;

    public int foregroundNormal, backgroundNormal;
    public int foregroundSelected, backgroundSelected;
    public int foregroundNotSupported, backgroundNotSupported;

    public IOSSeparateImageView(Context context) {
        this(context, null);
    }

    public IOSSeparateImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSeparateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Each colour falls back to an app resource when the attribute is absent; the not-supported
     * foreground defaults to the same resource as the normal one. Padding is always 4dp (e.g.
     * density 2 gives 8 px) and is not read from the attributes. The TypedArray is recycled after
     * all reads.
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // 读取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IOSSeparateImageView);
        Resources resources = getResources();

        foregroundNormal = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_foregroundNormal, resources.getColor(R.color.iOS_separateForegroundNormal));
        backgroundNormal = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_backgroundNormal, resources.getColor(R.color.iOS_separateBackgroundNormal));

        foregroundSelected = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_foregroundSelected, resources.getColor(R.color.iOS_separateForegroundSelected));
        backgroundSelected = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_backgroundSelected, resources.getColor(R.color.iOS_separateBackgroundSelected));

        backgroundNotSupported = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_backgroundNotSupport, resources.getColor(R.color.MY_HIG_BACKGROUND_COLOR));
        foregroundNotSupported = typedArray.getColor(R.styleable.IOSSeparateImageView_siv_foregroundNotSupport, resources.getColor(R.color.iOS_separateForegroundNormal));

        imagePadding = (int) (4 * DisplayUtils.getDensity(context));

        typedArray.recycle();
    }

    /**
     * Returns the list the view itself reads, so changes made through it affect the next
     * updateViews.
     */
    public List<Integer> getSelectedIndexList() {
        return selectedIndexList;
    }

    public final int getImageCount() {
        return imageIds.size();
    }

    public final boolean isSelected(int index) {
        return selectedIndexList.contains(index);
    }

    // 是否可用
    public final boolean isSupported(int index) {
        return !notSupportIndexList.contains(index);
    }

    /**
     * A not-supported index gets foregroundNotSupported.
     */
    public final ColorStateList getStateTintColor(int index) {
        // Support is checked before selection, so an index that is in both lists gets the
        // not-supported colour.
        if (isSupported(index)) {
            if (isSelected(index)) {
                return ColorStateList.valueOf(foregroundSelected);
            } else {
                return ColorStateList.valueOf(foregroundNormal);
            }
        } else {
            return ColorStateList.valueOf(foregroundNotSupported);
        }
    }

    public final ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams;
        // Orientation is read when the child is created; zero size along the main axis with weight
        // 1 shares the space evenly, and a later orientation change does not update existing
        // children.
        if (getOrientation() == LinearLayout.VERTICAL) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        } else {
            layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imageView.setSelected(false);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * 创建一个指定颜色圆角背景
     */
    public final Drawable createItemBackground(int index) {
        // The same radius is used for the x and y of all four corners; null inset arguments give a
        // filled shape, and a new drawable is built on each call.
        int defaultRadius = getResources().getDimensionPixelSize(
                R.dimen.iOS_segment_corner_radius);
        float[] radiusArray = new float[]{defaultRadius, defaultRadius,
                defaultRadius, defaultRadius,
                defaultRadius, defaultRadius,
                defaultRadius, defaultRadius};
        RoundRectShape roundRectShape = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // Same order as the tint: not supported wins over selected.
        if (isSupported(index)) {
            if (isSelected(index)) {
                shapeDrawable.getPaint().setColor(backgroundSelected);
            } else {
                shapeDrawable.getPaint().setColor(backgroundNormal);
            }
        } else {
            shapeDrawable.getPaint().setColor(backgroundNotSupported);
        }

        return shapeDrawable;
    }

    public final void addSelectedIndex(int index) {
        // Unsupported and already selected indices are ignored, so the list holds no duplicates
        // from this method; nothing is redrawn until updateViews.
        if (!isSupported(index)) return;
        if (isSelected(index)) return;
        selectedIndexList.add(index);
    }

    // 根据图片Id更新子控件
    public void updateViews() {
        int imageCount = getImageCount();
        int childCount = getChildCount();
        // Adds children at the end or removes them from the end until the count matches; an empty
        // imageIds removes every child.
        if (imageCount != childCount) {
            // 增加View
            for (; childCount < imageCount; childCount++) {
                addView(createImageView());
            }

            // 删除View
            for (; childCount > imageCount; childCount--) {
                removeView(getChildAt(childCount - 1));
            }
        }

        for (int i = 0; i < imageCount; i++) {
            // Assumes every child is an ImageView; any other child added to this layout would make
            // this cast throw.
            ImageView imageView = (ImageView) getChildAt(i);
            // 图片
            imageView.setImageResource(imageIds.get(i));
            // 背景
            imageView.setBackground(createItemBackground(i));
            // 滤镜
            if (supportedTintColor) {
                // With tinting off, no tint is set, and a tint applied earlier is not cleared.
                imageView.setImageTintList(getStateTintColor(i));
            }
        }
        // Clears the layout's own background on every update, since each child draws its own.
        setBackground(null);
    }

    @Override
    public void onClick(View v) {
        // Index follows child order, which updateViews keeps matched to imageIds.
        int index = indexOfChild(v);
        if (!isSupported(index)) return;
        ItemActions.ActionListener onChangedListener = this.onChangedListener;
        if (onChangedListener != null) {
            onChangedListener.onAction(this, 0, index, ItemActions.ActionType.UIClick);
        }
    }

    // 禁用的Index
    public void setNotSupportIndexList(List<Integer> notSupportIndexList) {
        // A null or empty list is ignored, so this setter cannot clear the unsupported set; the
        // list is kept by reference.
        if (notSupportIndexList != null && notSupportIndexList.size() > 0) {
            this.notSupportIndexList = notSupportIndexList;
        }
    }

    public void setOnChangedListener(ItemActions.ActionListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    // 设置默认选择Index
    public void setSelectedIndexList(List<Integer> selectedIndexList) {
        // Null is ignored but an empty list is accepted and replaces the selection; kept by
        // reference.
        if (selectedIndexList != null) {
            this.selectedIndexList = selectedIndexList;
        }
    }

    // 选择类型
    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    // 正常背景色
    public void setSeparateBackgroundNormal(int backgroundNormal) {
        this.backgroundNormal = backgroundNormal;
    }

    // 冻结的背景色
    public void setSeparateBackgroundNotSupported(int backgroundNotSupported) {
        this.backgroundNotSupported = backgroundNotSupported;
    }

    // 选择的背景色
    public void setSeparateBackgroundSelected(int backgroundSelected) {
        this.backgroundSelected = backgroundSelected;
    }

    // 设置禁用的前景色
    public void setSeparateBackgroundUnSupport(int foregroundNotSupported) {
        // Writes foregroundNotSupported, the same field as setSeparateForegroundNotSupported.
        this.foregroundNotSupported = foregroundNotSupported;
    }

    // 正常的前景色
    public void setSeparateForegroundNormal(int foregroundNormal) {
        this.foregroundNormal = foregroundNormal;
    }

    // 冻结的前景色
    public void setSeparateForegroundNotSupported(int foregroundNotSupported) {
        this.foregroundNotSupported = foregroundNotSupported;
    }

    // 选择的前景色
    public void setSeparateForegroundSelected(int foregroundSelected) {
        this.foregroundSelected = foregroundSelected;
    }

    // 图像Id
    public void setSeparateImageId(List<Integer> imageIdList) {
        // A null or empty list is ignored, so the image ids cannot be emptied through this setter.
        if (imageIdList != null && imageIdList.size() > 0) {
            this.imageIds = imageIdList;
        }
    }

    // 图片的间隙
    public void setSeparateImagePadding(int imagePadding) {
        this.imagePadding = imagePadding;
    }

    /**
     * Only children created after this call pick up the new margins.
     */
    public void setSeparateMargin(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    // 是否支持ImageTintList
    public void setSupportedTintColor(boolean supportedTintColor) {
        this.supportedTintColor = supportedTintColor;
    }
}
