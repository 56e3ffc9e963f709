/*
 * Builds a compound button from an inflated layout: an image inside a frame, a text label, and
 * spacer views above the image, below the image and below the text. XML attributes are applied
 * once in the three-argument constructor, where sizes given as whole-number percentages are scaled
 * by a shared base size; the one-argument constructor only inflates and binds. After construction
 * the public setters change image, padding, tint and text directly on the bound child views.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DimenUtils;

public class ImageTextButton extends LinearLayout {
    /**
     * inflate with attachToRoot true returns the parent, so this holds this view itself, not the
     * layout's own root element.
     */
    public View rootView;

    public ImageView imageView;
    public FrameLayout imageLayout;

    public View imageTopView;
    public View imageBottomView;

    public View textBottomView;
    public TextView textView;

    /**
     * Static, so it is shared by all instances; each attribute-based construction overwrites it
     * before scaling that button's sizes.
     */
    public static int baseSize;

    public ImageTextButton(Context context) {
        super(context, null);
        rootView = LayoutInflater.from(context).inflate(
                R.layout.image_text_button, this, true);
        // Binding must follow inflation, since the ids only resolve once the layout is attached.
        bindViews();
    }

    /**
     * Caches the child views by id; every setter below relies on these fields.
     */
    public final void bindViews() {
        imageLayout = findViewById(R.id.imageLayout);
        imageView = (ImageView)findViewById(R.id.imgView);
        textView = (TextView)findViewById(R.id.textView);
        imageTopView = findViewById(R.id.image_top);
        imageBottomView = findViewById(R.id.image_bottom);
        textBottomView = findViewById(R.id.text_bottom);
    }

    public void setImageBackground(Drawable bg) {
        // A null drawable leaves the current background in place rather than clearing it.
        if (bg != null) {
            imageLayout.setBackground(bg);
        }
    }

    public void setImageForeground(Drawable fg) {
        // A null drawable leaves the current foreground in place rather than clearing it.
        if (fg != null) {
            imageLayout.setForeground(fg);
        }
    }

    public void setImagePadding(int p) {
        imageView.setPadding(p, p, p, p);
    }

    public void setImgResource(Object img) {
        // Passes the untyped value on to ViewHelper.setImageObject to apply to the image.
        ViewHelper.setImageObject(imageView, img);
    }

    public void setImgTintColor(int color) {
        // -1 leaves the tint unchanged; other values go through ResourceUtils.getColor and are
        // applied as a tint list, whereas the XML tint attribute uses a color filter instead.
        if (color != -1) {
            imageView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(color)));
        }
    }

    public void setText (String t) {
        textView.setText(t);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        // Sets the label's size, not this layout's; the float overload takes sp.
        textView.setTextSize(size);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rootView = LayoutInflater.from(context).inflate(
                R.layout.image_text_button, this, true);
        bindViews();

        // Read before the attribute loop because every percentage-based size below scales by it.
        baseSize = DimenUtils.getBaseSize(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton, defStyleAttr, 0);
        // Counts only the attributes actually set, so unset ones keep the layout's defaults.
        int indexCount = typedArray.getIndexCount();

        for (int index = 0; index < indexCount; index++) {
            int attr = typedArray.getIndex(index);
            if (attr == R.styleable.ImageTextButton_imageDrawable) {
                imageView.setImageResource(typedArray.getResourceId(attr, 0));
            } else if (attr == R.styleable.ImageTextButton_imageForegroundDrawable) {
                Drawable fg = typedArray.getDrawable(attr);
                if (fg != null) {
                    imageLayout.setForeground(fg);
                }
            } else if (attr == R.styleable.ImageTextButton_imageBackgroundDrawable) {
                Drawable bg = typedArray.getDrawable(attr);
                if (bg != null) {
                    imageLayout.setBackground(bg);
                }
            } else if (attr == R.styleable.ImageTextButton_imagePadding) {
                // Padding is read as a plain integer and applied as pixels on all four sides.
                int p = typedArray.getInt(attr, 0);
                imageView.setPadding(p, p, p, p);
            } else if (attr == R.styleable.ImageTextButton_text) {
                textView.setText(typedArray.getString(attr));
            } else if (attr == R.styleable.ImageTextButton_textColor) {
                textView.setTextColor(typedArray.getColor(attr, Color.BLACK));
            } else if (attr == R.styleable.ImageTextButton_imageTintColor) {
                // A missing value falls back to black as the color filter.
                imageView.setColorFilter(typedArray.getColor(attr, Color.BLACK));
            } else if (attr == R.styleable.ImageTextButton_imageTop) {
                int p = typedArray.getInt(attr, 0);
                // The cast requires this spacer to sit in a LinearLayout in the inflated layout.
                LinearLayout.LayoutParams topLayoutParams = (LayoutParams) imageTopView.getLayoutParams();
                // Percent of the base size: p = 25 with baseSize 400 gives 100px; fractions are
                // truncated toward zero.
                topLayoutParams.height = (int) (((double) p / 100) * baseSize);
                imageTopView.setLayoutParams(topLayoutParams);
            } else if (attr == R.styleable.ImageTextButton_imageBottom) {
                int p = typedArray.getInt(attr, 0);
                LinearLayout.LayoutParams topLayoutParams = (LayoutParams) imageBottomView.getLayoutParams();
                topLayoutParams.height = (int) (((double) p / 100) * baseSize);
                imageBottomView.setLayoutParams(topLayoutParams);
            } else if (attr == R.styleable.ImageTextButton_textBottom) {
                int p = typedArray.getInt(attr, 0);
                LinearLayout.LayoutParams topLayoutParams = (LayoutParams) textBottomView.getLayoutParams();
                topLayoutParams.height = (int) (((double) p / 100) * baseSize);
                textBottomView.setLayoutParams(topLayoutParams);
            } else if (attr == R.styleable.ImageTextButton_imageHeight) {
                int p = typedArray.getInt(attr, 0);
                // The image sits in a FrameLayout, hence this params type; one percentage sets
                // both sides, so the image stays square.
                FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                topLayoutParams.height = (int) (((double) p / 100) * baseSize);
                topLayoutParams.width = (int) (((double) p / 100) * baseSize);
                imageView.setLayoutParams(topLayoutParams);
            } else if (attr == R.styleable.ImageTextButton_textHeight) {
                int p = typedArray.getInt(attr, 0);
                // The label is cast to LinearLayout params, so it must be a direct child of a
                // LinearLayout.
                LinearLayout.LayoutParams topLayoutParams = (LayoutParams) textView.getLayoutParams();
                topLayoutParams.height = (int) (((double) p / 100) * baseSize);
                textView.setLayoutParams(topLayoutParams);
            }
        }

        // Recycled only after every read; the array can't be used afterwards.
        typedArray.recycle();
    }
}
