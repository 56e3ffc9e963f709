/*
 * Tints a non-stateful image by view state. drawableStateChanged picks a lighting color from the
 * disabled, pressed, focused, selected or normal state, blends it with foregroundColor through
 * blendColors, and turns the result into a ColorMatrixColorFilter through createColorFilter.
 * Filters are cached by color in a static map shared by all instances. appliedColor holds the last
 * chosen lighting color, so the filter is rebuilt only when that choice changes;
 * setForegroundColor and refreshDrawableState clear it to force a rebuild. Each color setter
 * re-runs the state check only when its value actually changes.
 */
package com.syrovia.view.ios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.common.BitmapUtils;
import com.syrovia.view.R;
import com.syrovia.view.DzImageView;

import java.util.HashMap;

/**
 * iOS风格的ImageView对象
 *
 */
public class IOSImageView extends DzImageView implements ItemActions {
    /**
     * Keyed by the blended ARGB value and shared across every instance; all access to it is
     * synchronized on the map itself.
     */
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, ColorFilter> FILTER_CACHE = new HashMap<Integer, ColorFilter>(7);

    /**
     * When false, drawableStateChanged returns right after super, so whatever filter is set stays
     * in place.
     */
    public boolean drawableStateChangeable = true;
    /**
     * Holds the unblended lighting color last applied, with 0 meaning none. Because of this, a
     * chosen color of 0 does not set a filter while this field is also 0.
     */
    public int appliedColor = 0;
    public int foregroundColor;
    public int lightingColorNormal;
    public int lightingColorPressed;
    public int lightingColorFocused;
    public int lightingColorSelected;
    public int lightingColorDisabled;

    public IOSImageView(Context context) {
        this(context, null);
    }

    public IOSImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each color uses the XML attribute if present, otherwise the matching color resource.
     */
    public IOSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IOSImageView);
        Resources res = context.getResources();

        final int iOS_foregroundColor = res.getColor(R.color.iOS_foregroundColor);
        foregroundColor = a.getColor(R.styleable.IOSImageView_foregroundColor,
                iOS_foregroundColor);

        final int iOS_lightingColorNormal = res.getColor(R.color.iOS_lightingColorNormal);
        lightingColorNormal = a.getColor(R.styleable.IOSImageView_lightingColorNormal,
                iOS_lightingColorNormal);

        final int iOS_lightingColorPressed = res.getColor(R.color.iOS_lightingColorPressed);
        lightingColorPressed = a.getColor(R.styleable.IOSImageView_lightingColorPressed,
                iOS_lightingColorPressed);

        final int iOS_lightingColorFocused = res.getColor(R.color.iOS_lightingColorFocused);
        lightingColorFocused = a.getColor(R.styleable.IOSImageView_lightingColorFocused,
                iOS_lightingColorFocused);

        final int iOS_lightingColorSelected = res.getColor(R.color.iOS_lightingColorSelected);
        lightingColorSelected = a.getColor(R.styleable.IOSImageView_lightingColorSelected,
                iOS_lightingColorSelected);

        final int iOS_lightingColorDisabled = res.getColor(R.color.iOS_lightingColorDisabled);
        lightingColorDisabled = a.getColor(R.styleable.IOSImageView_lightingColorDisabled,
                iOS_lightingColorDisabled);

        a.recycle();
    }

    /**
     * A value of -1, opaque white, yields null, meaning no filter. The lookup and the insert are
     * separate locked steps, so two threads can both build a filter for one color, and the last
     * put is the one kept.
     */
    public static ColorFilter createColorFilter(int color) {
        if (color == -1)
            return null;
        synchronized (FILTER_CACHE) {
            if (FILTER_CACHE.containsKey(color)) {
                return FILTER_CACHE.get(color);
            }
        }
        ColorFilter ret;
        // An RGB part of exactly 0x010101 marks grayscale: saturation is set to 0 and only alpha
        // is scaled. Index 18 of the 4x5 matrix is the alpha-to-alpha factor.
        if ((color & 0x00FFFFFF) == 0x00010101) {
            final ColorMatrix colorMatrix = new ColorMatrix();
            // Converts the image to grayscale.
            colorMatrix.setSaturation(0.0f);
            // Scale the alpha channel by the color's alpha.
            colorMatrix.getArray()[18] = ((color >>> 24) & 0xFF) / 255.0f;
            ret = new ColorMatrixColorFilter(colorMatrix);
        } else {
            // Otherwise the matrix is a plain diagonal with zero offsets, so each channel is
            // multiplied by the color's channel divided by 255. For example, 0xFF808080 scales R,
            // G and B by about 0.502 and leaves alpha at 1.0.
            final float[] M = new float[20];
            M[0] =  ((color >>> 16) & 0xFF) / 255.0f;    //R -> R
            M[6] =  ((color >>>  8) & 0xFF) / 255.0f;    //G -> G
            M[12] = ((color >>>  0) & 0xFF) / 255.0f;    //B -> B
            M[18] = ((color >>> 24) & 0xFF) / 255.0f;    //A -> A
            ret = new ColorMatrixColorFilter(M);
        }
        synchronized (FILTER_CACHE) {
            FILTER_CACHE.put(color, ret);
        }
        return ret;
    }

    /**
     * Multiplies the two colors channel by channel. Alpha is always the product of the two alphas
     * divided by 255. For example, 0xFF808080 blended with 0xFFFF0000 gives red 128, green 0 and
     * blue 0, which is 0xFF800000. If either color carries the 0x010101 grayscale marker, the
     * result is a gray whose level comes from BitmapUtils.getColorLevel of the other color.
     */
    public static int blendColors(int inColor, int maskColor) {
        if ((inColor & 0x00FFFFFF) == 0x00010101) {
            int l = BitmapUtils.getColorLevel(maskColor);
            int a = Color.alpha(inColor);
            return Color.argb(a * Color.alpha(maskColor) / 0xFF, l, l, l);
        }
        if ((maskColor & 0x00FFFFFF) == 0x00010101) {
            int l = BitmapUtils.getColorLevel(inColor);
            int a = Color.alpha(inColor);
            return Color.argb(a * Color.alpha(maskColor) / 0xFF, l, l, l);
        }
        // -1 is opaque white, so multiplying by it would also return the other color unchanged;
        // these checks only skip that arithmetic.
        if (inColor == -1)
            return maskColor;
        if (maskColor == -1)
            return inColor;
        return Color.argb(
                Color.alpha(inColor) * Color.alpha(maskColor) / 0xFF,
                Color.red(inColor) * Color.red(maskColor) / 0xFF,
                Color.green(inColor) * Color.green(maskColor) / 0xFF,
                Color.blue(inColor) * Color.blue(maskColor) / 0xFF);
    }

    public boolean isDrawableStateChangeable() {
        return drawableStateChangeable;
    }

    public int getLightingColorNormal() {
        return lightingColorNormal;
    }

    public int getLightingColorPressed() {
        return lightingColorPressed;
    }

    public int getLightingColorFocused() {
        return lightingColorFocused;
    }

    public int getLightingColorSelected() {
        return lightingColorSelected;
    }

    public int getLightingColorDisabled() {
        return lightingColorDisabled;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setDrawableStateChangeable(boolean drawableStateChangeable) {
        this.drawableStateChangeable = drawableStateChangeable;
    }

    /**
     * Lighting setters leave appliedColor as it is, because a changed color that is currently
     * active already differs from appliedColor and so triggers a rebuild.
     */
    public void setLightingColorNormal(int lightingColorNormal) {
        if (this.lightingColorNormal != lightingColorNormal) {
            this.lightingColorNormal = lightingColorNormal;
            drawableStateChanged();
        }
    }

    public void setLightingColorPressed(int lightingColorPressed) {
        if (this.lightingColorPressed != lightingColorPressed) {
            this.lightingColorPressed = lightingColorPressed;
            drawableStateChanged();
        }
    }

    public void setLightingColorFocused(int lightingColorFocused) {
        if (this.lightingColorFocused != lightingColorFocused) {
            this.lightingColorFocused = lightingColorFocused;
            drawableStateChanged();
        }
    }

    public void setLightingColorSelected(int lightingColorSelected) {
        if (this.lightingColorSelected != lightingColorSelected) {
            this.lightingColorSelected = lightingColorSelected;
            drawableStateChanged();
        }
    }

    public void setLightingColorDisabled(int lightingColorDisabled) {
        if (this.lightingColorDisabled != lightingColorDisabled) {
            this.lightingColorDisabled = lightingColorDisabled;
            drawableStateChanged();
        }
    }

    public void setForegroundColor(int foregroundColor) {
        if (this.foregroundColor != foregroundColor) {
            this.foregroundColor = foregroundColor;
            // appliedColor is cleared here because the chosen lighting color can stay the same
            // while its blend with the new foreground changes.
            this.appliedColor = 0;
            drawableStateChanged();
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (!isDrawableStateChangeable())
            return;

        // Drawables that are stateful handle state themselves, so they are left untinted.
        Drawable imageDrawable = getDrawable();
        if (imageDrawable == null || imageDrawable.isStateful()) {
            return;
        }

        // Disabled always wins. Pressed, focused and selected apply only when their color is
        // non-zero, with 0 meaning unset. For example, a view that is pressed and focused, with a
        // pressed color of 0, gets the focused color.
        int[] s = getDrawableState();
        int curColor;
        if (!StateSet.stateSetMatches(ENABLED_STATE_SET, s)) {
            curColor = lightingColorDisabled;
        } else if (lightingColorPressed != 0 && StateSet.stateSetMatches(PRESSED_STATE_SET, s)) {
            curColor = lightingColorPressed;
        } else if (lightingColorFocused != 0 && StateSet.stateSetMatches(FOCUSED_STATE_SET, s)) {
            curColor = lightingColorFocused;
        } else if (lightingColorSelected != 0 && StateSet.stateSetMatches(SELECTED_STATE_SET, s)) {
            curColor = lightingColorSelected;
        } else {
            curColor = lightingColorNormal;
        }

        // The comparison uses the unblended color, which is why a foreground change has to clear
        // appliedColor.
        if (curColor != appliedColor) {
            appliedColor = curColor;
            setColorFilter(createColorFilter(blendColors(curColor, foregroundColor)));
        }
    }

    /**
     * Clearing appliedColor before super, which runs drawableStateChanged, makes that pass apply
     * the filter again even if the chosen color is unchanged.
     */
    @Override
    public void refreshDrawableState() {
        appliedColor = 0;
        super.refreshDrawableState();
    }
}
