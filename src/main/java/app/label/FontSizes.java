/*
 * Converts between millimetres and points (72 pt per 25.4 mm) and snaps sizes onto a fixed
 * ascending table of preset font sizes. Lookups binary-search the table with
 * PrecisionFloat.compareFloat at DEFAULT_SCALE. The floor, ceiling and previous-step helpers turn
 * a found index or insertion point into a neighbouring preset, clamped to the ends of the table.
 * Each preset's display label is built once when the class initialises: from a string resource
 * when one is given and the language is not English, otherwise from the formatted number.
 */
package app.label;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.BaseApplication;
import com.syrovia.common.PrecisionFloat;
import com.syrovia.view.ResourceUtils;
import versioning.R;

import java.util.Arrays;

/**
 * 字号列表及字号与长度的换算。
 */
public class FontSizes {

    /**
     * This scale is passed to every compareFloat call here, so table lookups and the min/max
     * checks compare the same way.
     */
    public static final int DEFAULT_SCALE = 1;

    public static float toPoints(double mm) {
        return toPoints((float) mm);
    }

    public static float toPoints(float mm) {
        // Results below FONTSIZE_MIN are raised to it: 1 mm is about 2.83 pt and returns 3, while
        // 10 mm gives about 28.35 pt.
        return Math.max((float) (mm * 72f / 25.4), FONTSIZE_MIN);
    }

    public static float toMillimetres(double pt) {
        return toMillimetres((float) pt);
    }

    public static float toMillimetres(float pt) {
        // There is no clamp in this direction: 3 pt returns about 1.058 mm.
        return (float) (pt * 25.4 / 72.0);
    }

    /**
     * 检查字号是否小于支持的最大值。
     */
    public static boolean isBelowMax(float points) {
        // The test is strictly below the last entry (300 pt), so a value comparing equal to 300
        // returns false.
        return PrecisionFloat.compareFloat(points, FONT_SIZES[FONT_SIZES.length - 1].points, DEFAULT_SCALE) < 0;
    }

    /**
     * 检查字号是否大于支持的最小值。
     */
    public static boolean isAboveMin(float points) {
        // The test is strictly above the first entry (3 pt), so 3 itself returns false.
        return PrecisionFloat.compareFloat(points, FONT_SIZES[0].points, DEFAULT_SCALE) > 0;
    }

    /**
     * 在常用字体列表中查找指定字号的位置。
     */
    public static int findIndex(float points) {
        // A throwaway FontSize from the plain constructor serves as the search key, so no resource
        // is read. Arrays.binarySearch needs FONT_SIZES in ascending order and returns -(insertion
        // point) - 1 for absent values.
        FontSize item0 = new FontSize(points);
        return Arrays.binarySearch(FONT_SIZES, item0, (o1, o2) -> PrecisionFloat.compareFloat(o1.points, o2.points, DEFAULT_SCALE));
    }

    /**
     * 格式化字号显示。
     */
    public static String formatSize(float points) {
        int index = findIndex(points);
        // A preset value shows its table label, which may be resource text; any other value shows
        // only the formatted number.
        if (index >= 0) {
            return FONT_SIZES[index].toString();
        } else {
            return FontSize.formatLabel(points);
        }
    }

    /**
     * 将长度值映射到常用字号。映射的结果总小于等于输入值。
     */
    public static float snapToFontSize(float mm) {
        // The input makes a round trip through points: 5 mm is about 14.17 pt, floors to the 14 pt
        // preset and comes back as about 4.94 mm. Because toPoints clamps, the result is never
        // below about 1.058 mm.
        return toMillimetres(floorFontSize(toPoints(mm)));
    }

    /**
     * 映射到指定字号。映射的结果总小于等于输入值。
     */
    public static float floorFontSize(float points) {
        float minFontSize = FONT_SIZES[0].points;
        float maxFontSize = FONT_SIZES[FONT_SIZES.length - 1].points;
        // Inputs below 3 pt return 3 pt, and inputs at or above 300 pt return 300 pt.
        if (points < minFontSize) return minFontSize;
        if (points >= maxFontSize) return maxFontSize;
        // A linear scan looks for the bracket [entry i, entry i+1): 11.5 lies between 11 and 12
        // and returns 11. The final return is reached only when no comparison holds, as with NaN.
        for (int i = 0; i < FONT_SIZES.length; ++i) {
            if (i < FONT_SIZES.length - 1 && points >= FONT_SIZES[i].points && points < FONT_SIZES[i + 1].points) {
                return FONT_SIZES[i].points;
            }
        }
        return minFontSize;
    }

    /**
     * 映射到指定字号。映射的结果总大于输入值。
     */
    public static float ceilFontSize(float points) {
        // Unlike floorFontSize, an exact preset moves up one step. Trace: 11.5 is absent with
        // insertion point 17 (binarySearch returns -18), giving 12; 11 is found at index 16,
        // incremented to 17, also giving 12.
        if (!isBelowMax(points)) return FONT_SIZES[FONT_SIZES.length - 1].points;
        int index = findIndex(points);
        if (index < 0) {
            index = -index - 1;
        } else {
            ++index;
        }
        return FONT_SIZES[index < FONT_SIZES.length ? index : FONT_SIZES.length - 1].points;
    }

    /**
     * 获取前一预置的字号
     */
    public static float previousFontSize(float points) {
        // Inputs at or below 3 pt return the first preset. Trace: 11.5 gives -18, and -(-18) - 2 =
        // 16, the 11 pt entry just below the insertion point; an exact 11 found at 16 steps down
        // to 15, which is 10.5 pt.
        if (isAboveMin(points)) {
            int index = findIndex(points);
            if (index < 0) {
                index = -index - 2;
            } else {
                --index;
            }
            if (index < 0) index = 0;
            return FONT_SIZES[index].points;
        } else {
            return FONT_SIZES[0].points;
        }
    }

    /**
     * 最小字号，单位pt
     */
    public static final float FONTSIZE_MIN = 3;

    /**
     * 常用的字号列表。PS：这个列表要求不能有重复的字号。
     */
    public static final FontSize[] FONT_SIZES = {
            new FontSize(3.0),
            new FontSize(3.5),
            new FontSize(4.0),
            new FontSize(4.5),
            new FontSize(5.0, R.string.DzLabelEditor_font_pound_5_0),
            new FontSize(5.5, R.string.DzLabelEditor_font_pound_5_5),
            new FontSize(6.0),
            new FontSize(6.5, R.string.DzLabelEditor_font_pound_6_5),
            new FontSize(7.0),
            new FontSize(7.5, R.string.DzLabelEditor_font_pound_7_5),
            new FontSize(8.0),
            new FontSize(8.5),
            new FontSize(9.0, R.string.DzLabelEditor_font_pound_9_0),
            new FontSize(9.5),
            new FontSize(10.0),
            new FontSize(10.5, R.string.DzLabelEditor_font_pound_10_5),
            new FontSize(11.0),
            new FontSize(12.0,R.string.DzLabelEditor_font_pound_12_0),
            new FontSize(13.0),
            new FontSize(14.0,R.string.DzLabelEditor_font_pound_14_0),
            new FontSize(15.0,R.string.DzLabelEditor_font_pound_15_0),
            new FontSize(16.0,R.string.DzLabelEditor_font_pound_16_0),
            new FontSize(17.0),
            new FontSize(18.0,R.string.DzLabelEditor_font_pound_18_0),
            new FontSize(19.0),
            new FontSize(20.0),
            new FontSize(21.0),
            new FontSize(22.0,R.string.DzLabelEditor_font_pound_22_0),
            new FontSize(24.0,R.string.DzLabelEditor_font_pound_24_0),
            new FontSize(26.0,R.string.DzLabelEditor_font_pound_26_0),
            new FontSize(28.0),
            new FontSize(30.0),
            new FontSize(32.0),
            new FontSize(36.0,R.string.DzLabelEditor_font_pound_36_0),
            new FontSize(40.0),
            new FontSize(42.0,R.string.DzLabelEditor_font_pound_42_0),
            new FontSize(44.0),
            new FontSize(48.0),
            new FontSize(50.0),
            new FontSize(52.0),
            new FontSize(54.0,R.string.DzLabelEditor_font_pound_54_0),
            new FontSize(56.0),
            new FontSize(60.0),
            new FontSize(64.0),
            new FontSize(68.0),
            new FontSize(70.0),
            new FontSize(72.0),
            new FontSize(76.0),
            new FontSize(80.0),
            new FontSize(84.0),
            new FontSize(88.0),
            new FontSize(92.0),
            new FontSize(96.0),
            new FontSize(100.0),
            new FontSize(110.0),
            new FontSize(120.0),
            new FontSize(130.0),
            new FontSize(140.0),
            new FontSize(150.0),
            new FontSize(160.0),
            new FontSize(170.0),
            new FontSize(180.0),
            new FontSize(190.0),
            new FontSize(200.0),
            new FontSize(210.0),
            new FontSize(220.0),
            new FontSize(230.0),
            new FontSize(240.0),
            new FontSize(250.0),
            new FontSize(260.0),
            new FontSize(270.0),
            new FontSize(280.0),
            new FontSize(290.0),
            new FontSize(300.0),
    };

    /**
     * 字号描述类。每个字号提供的功能：
     * 1.字号，单位pt。
     * 2.字号标签，用于显示在UI上。
     * 3.格式化，可以按照传入的格式格式化输出字号。
     */
    public static class FontSize {
        /**
         * The size in points, the only value that is compared and searched on.
         */
        public final float points;
        /**
         * This is final and fixed at construction, so it keeps the language that was active then.
         */
        public final String label;

        /**
         * 该构造使用缺省格式
         *
         * @param points 字号，单位pt
         */
        public FontSize(double points) {
            this((float) points);
        }

        public FontSize(float points) {
            this.points = points;
            // The plain constructor always uses the formatted number.
            this.label = formatLabel(points);
        }

        /**
         * 该构造可指定标签的资源。
         * 英文环境或资源为空时使用缺省格式。
         *
         * @param points 字号，单位pt
         * @param labelResource 标签资源
         */
        public FontSize(double points, Object labelResource) {
            this((float) points, labelResource);
        }

        public FontSize(float points, Object labelResource) {
            this.points = points;
            // English always uses the number. Other languages take the resource text and fall back
            // to the number when that text is null or empty.
            switch (BaseApplication.getLanguage()) {
                case ENGLISH:
                    this.label = formatLabel(points);
                    break;
                default:
                    String label = ResourceUtils.toTextOrNull(labelResource);
                    this.label = TextUtils.isEmpty(label) ? formatLabel(points) : label;
                    break;
            }
        }

        /**
         * 格式化字号数值，保留一位小数，并去掉末尾的 ".0"。
         *
         * @return String
         */
        @SuppressLint("DefaultLocale")
        public static String formatLabel(float points) {
            // Rounds to one decimal and drops a trailing ".0": one-decimal text of "12.0" returns
            // "12", while text such as "10.5" is kept.
            String s = PrecisionFloat.formatFloat(points, 1);
            return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * 获取字号对应的毫米值文本（含单位）
         *
         * @return String
         */
        public String getMmString() {
            return formatAs(LengthValue.LengthFormat.Normal_MM);
        }

        /**
         * 按指定格式获取字号对应的毫米值文本
         *
         * @param format 格式
         * @return String
         */
        public String formatAs(LengthValue.LengthFormat format) {
            // Converts the point size to millimetres first (12 pt is about 4.233 mm), then lets
            // LengthValue apply the requested format.
            return new LengthValue(toMillimetres(points)).format(format);
        }

        @Override
        public String toString() {
            // Returns the label, so a FontSize can be shown directly where text is expected.
            return this.label;
        }
    }
}
