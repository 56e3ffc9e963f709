/*
 * Collects static helpers for Android screen units and widget setup. They convert between dp and
 * pixels using the display density, read display metrics, format decimal numbers for display, and
 * configure EditText, CheckBox and ImageView widgets. The density-based helpers read the scale
 * from the context's resources on every call, so results follow the current configuration. The
 * metric getters return 0 for a null context, but dpToPx and pxToDp have no such guard and need a
 * non-null context. The widget helpers change only the view passed in and share no state.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHelper;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 显示工具类,有关屏幕适配
 */
public class DisplayUtils {
    public static int dpToPx(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28 px. For negative input, truncation goes toward zero, so -10 dp gives
        // -27.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static float getDensity(Context ctx) {
    	// A null context or null metrics gives 0 instead of throwing; the other metric getters
    	// below use the same guard.
    	if (ctx == null) {
    		return 0;
    	}
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm != null ? dm.density : 0;
    }

    public static int getDensityDpi(Context ctx) {
    	if (ctx == null) {
    		return 0;
    	}
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm != null ? dm.densityDpi : 0;
    }
    
    public static int getScreenHeight(Context ctx) {
    	if (ctx == null) {
    		return 0;
    	}
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm != null ? dm.heightPixels : 0;
    }
    
    public static float getScaledDensity(Context ctx) {
    	if (ctx == null) {
    		return 0;
    	}
    	
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm != null ? dm.scaledDensity : 0;
    }
    
    public static String formatDouble(double value) {
    	// Formats to exactly 2 decimals first, then passes the text to
    	// NumberUtils.trimTrailingZeros.
    	return NumberUtils.trimTrailingZeros(formatDoubleWithDigits(value, false, 2));
    }
    
    public static String formatDoubleTwoDigits(double value) {
    	return formatDoubleWithDigits(value, false, 2);
    }
    
    public static String formatDoubleGrouping(double value, boolean grouping) {
    	return formatDoubleWithDigits(value, grouping, 2);
    }
    
    public static String formatDoubleWithDigits(double value, boolean grouping, int digits) {
    	// getInstance uses the default locale, so the decimal and grouping separators follow the
    	// device setting; 1234.5 with grouping and 2 digits reads "1,234.50" under an English
    	// locale. Setting the minimum and maximum fraction digits to the same value forces exactly
    	// that many decimals, padded with zeros. HALF_UP rounds ties away from zero, so 2.5 with 0
    	// digits gives "3".
    	NumberFormat fmt = NumberFormat.getInstance();
    	fmt.setGroupingUsed(grouping);
    	fmt.setMinimumFractionDigits(digits);
    	fmt.setMaximumFractionDigits(digits);
    	fmt.setRoundingMode(RoundingMode.HALF_UP);
    	return fmt.format(value);
    }
    
    public static String emptyIfBlank(String value) {
    	// Blankness is judged on the trimmed copy, but a non-blank value is returned unchanged,
    	// surrounding whitespace included.
    	return TextUtils.isEmpty(StringUtils.trimOrEmpty(value)) ? "" : value;
    }

    public static int getScreenWidth(Context ctx) {
    	if (ctx == null) {
    		return 0;
    	}

    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm != null ? dm.widthPixels : 0;
    }

    public static int pxToDp(Context ctx, float pxValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Uses the same rounding as dpToPx in reverse: 100 px at density 2.75 is 36.36 + 0.5 =
        // 36.86, which truncates to 36 dp.
        return (int)(pxValue / scale + 0.5f);
    }

    public static void tintCheckBox(Activity ctx, CheckBox cb, int iconReach, int color) {
        // mutate() gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        Drawable iconBase = ctx.getResources().getDrawable(iconReach).mutate();
        Drawable icon = ImageUtils.tintList(iconBase, ColorStateList.valueOf(ResourceUtils.getColor(color)));
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set from
        // its minimum size first; without this the icon would not be sized. The icon goes in the
        // right-hand slot.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        cb.setCompoundDrawables(null, null, icon, null);
        // The same colour is also applied as the compound drawable tint and as the text colour, so
        // the icon and the label match.
        cb.setCompoundDrawableTintList(ColorStateList.valueOf(ResourceUtils.getColor(color)));
        cb.setTextColor(ResourceUtils.getColor(color));
    }

    public static void setupEditText(final EditText et, String hint, String text, int inputType) {
        if (!TextUtils.isEmpty(hint))
            et.setHint(hint);
        et.setMaxLines(1);
        et.setSingleLine();
        // The single-argument setTextSize is in scaled pixels (sp).
        et.setTextSize(15);
        et.setInputType(inputType);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Text is set only when non-empty, and the cursor is then placed after its last character.
        if (!TextUtils.isEmpty(text)) {
            et.setText(text);
            et.setSelection(text.length());
        }
    }

    public static void setupDecimalEditText(final EditText et, String hint, String text, boolean isFloatOrNot) {
        if (!TextUtils.isEmpty(hint))
            et.setHint(hint);
        et.setMaxLines(1);
        et.setSingleLine();
        et.setTextSize(15);
        // Without the flag, the input type stays as the widget already had it; with the flag,
        // digits and a decimal point are allowed.
        if (isFloatOrNot)
            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//可输入浮点数
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (!TextUtils.isEmpty(text)) {
            et.setText(text);
            et.setSelection(text.length());
        }
    }

    public static void setCharFilter(EditText editText, final boolean matchValue) {
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted chunk by returning "" as soon as one character's
                // isSpecialChar result equals matchValue; returning null keeps the input. With
                // matchValue true, special characters are blocked; with false, every character
                // isSpecialChar does not flag is blocked. A pasted string with one offending
                // character is dropped entirely.
                for (int i = start; i < end; i++) {
                    boolean matchFound = matchValue == StringUtils.isSpecialChar(source.charAt(i));
                    if (matchFound)
                        return "";
                }
                return null;
            }
        };
        // setFilters replaces any filters already on the EditText, such as a length limit, with
        // this single one.
        editText.setFilters(new InputFilter[]{charFilter});
    }

    public static void setImageLayout(Activity activity, ImageView img, int w, int h, int lm, int id) {
        // The cast requires the ImageView's layout params to be LinearLayout.LayoutParams;
        // otherwise it throws ClassCastException. w, h and lm are in dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        params.width = DisplayUtils.dpToPx(activity, w);
        params.height = DisplayUtils.dpToPx(activity, h);
        params.leftMargin = DisplayUtils.dpToPx(activity, lm);
        img.setLayoutParams(params);
        // The view is shown only when ViewHelper.setImageObject returns true for the given id;
        // otherwise it is set to GONE and takes no layout space.
        img.setVisibility(ViewHelper.setImageObject(img, Integer.valueOf(id)) ? View.VISIBLE : View.GONE);
    }
}
