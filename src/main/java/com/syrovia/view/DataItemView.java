/*
 * Draws one table row: an optional select-icon cell, an optional row-number cell, then maxLine
 * data cells, each showing up to two lines of text or a scaled bitmap, with vertical separators
 * and a bottom line. Sizes come from screen metrics at construction, and setMaxLine derives
 * columnWidth from them, so it must be called before measuring and drawing. The setters only store
 * values; the caller has to invalidate or request layout. onMeasure and onDraw add up the same
 * cell widths, so they must change together.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.common.BitmapUtils;
import com.syrovia.common.ResourceValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataItemView extends View {
    /**
     * Text by column index; an index found here wins over bitmaps for the same column.
     */
    public Map<Integer, String>         contents;        // 要更新的数据
    public Map<Integer, Bitmap> bitmaps;
    public int                       bgColor;         // 背景颜色
    public int                       textColor;       // 文本颜色
    /**
     * Number of data columns onDraw draws; set through setMaxLine, which also recomputes
     * columnWidth.
     */
    public int                       maxLine;         // table行总数
    /**
     * Shown in the index cell when greater than 0; otherwise the string resource is shown.
     */
    public int                       currRowIndex;    // 当前行号
    public boolean                   isShownRowIndex; // 行号是否显示
    public boolean                   isShownSelectImg;
    public boolean                   isSelect;

    public DisplayMetrics        displayMetrics;  // 屏幕的宽高
    public int                   screenWidth;               // 屏幕的宽度
    public int                   screenHeight;              // 屏幕的高度
    public float                 density;                   // 屏幕的密度

    public int                   rowHeight;                 // 行高
    public int                   columnWidth;               // 列宽
    public int                   textSize;                  // 数据字体大小
    /**
     * Width budget per text line for truncate, where characters above 0xff count 2 and others 1.
     */
    public int                   maxLineChars;              // 文本一行的最大字符数
    /**
     * Raw pixels, not scaled by density.
     */
    public int                   textPadding;               // 文本边距
    public int                   padding;                   // 选择图标边距

    public DataItemView(Context context) {
        super(context);

        displayMetrics = this.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        columnWidth = 0;
        // On a 1080x1920 screen at density 3: rowHeight (int)128.64 = 128, textSize 39, padding
        // (int)35.64 = 35.
        rowHeight = (int)(screenHeight * 0.067);
        textSize = (int)(13 * density);
        maxLineChars = 11;
        padding = (int) (screenWidth * 0.033);
        textPadding = 12;

        isSelect = false;
    }

    public DataItemView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);

        displayMetrics = this.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        columnWidth = 0;
        rowHeight = (int)(screenHeight * 0.067);
        textSize = (int)(13 * density);
        maxLineChars = 11;
        padding = (int) (screenWidth * 0.033);
        textPadding = 12;

        isSelect = false;

        // Only this and the three-argument constructor read the two display flags from XML, both
        // defaulting to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DataItemView);
        isShownRowIndex = typedArray.getBoolean(R.styleable.DataItemView_shownRowIndex, false);
        isShownSelectImg = typedArray.getBoolean(R.styleable.DataItemView_shownSelectImg, false);
        typedArray.recycle();
    }

    public DataItemView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        displayMetrics = this.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        columnWidth = 0;
        rowHeight = (int)(screenHeight * 0.067);
        textSize = (int)(13 * density);
        maxLineChars = 11;
        padding = (int) (screenWidth * 0.033);
        textPadding = 12;

        isSelect = false;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DataItemView);
        isShownRowIndex = typedArray.getBoolean(R.styleable.DataItemView_shownRowIndex, false);
        isShownSelectImg = typedArray.getBoolean(R.styleable.DataItemView_shownSelectImg, false);
        typedArray.recycle();
    }

    /**
     *  输入一个字符串，计算后返回最大一行的长度（中文按2个字母长度计算），并返回截取后的字符串
     * @param str
     * @param maxLen
     * @return
     */
    public static String truncate(String str, int maxLen) {
        if (TextUtils.isEmpty(str)) return "";
        if (maxLen <= 0) return str;
        int len = 0;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The first pass measures the whole string; if it fits, the input is returned as is.
            int w = c > 0xff ? 2 : 1;
            len += w;
        }
        if (len <= maxLen) return str;
        len = 0;
        String result = "";
        // Keeps the longest prefix within maxLen: "ABC中文" with 5 has width 7, so A, B, C and 中
        // (width 5) are kept and 文 (width 7) stops the loop.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int w = c > 0xff ? 2 : 1;
            len += w;
            if (len > maxLen) break;
            result +=c;
        }
        return result;
    }

    /**
     * 获取字符串，至多分成2行
     * @param str
     * @param maxLen
     * @return
     */
    public final List<String> splitText(String str, int maxLen) {
        List<String> result = null;
        if (TextUtils.isEmpty(str)) return null;
        String line1 = truncate(str, maxLen);
        // When the first character alone is wider than maxLen, e.g. a wide character with maxLen
        // 1, line1 is empty and null is returned, so onDraw leaves that cell blank.
        if (!TextUtils.isEmpty(line1)) {
            result = new ArrayList<String>();
            result.add(line1);
            // At most two lines: the second is the truncated remainder and the rest is dropped,
            // e.g. 16 ASCII letters with maxLen 11 give 11 and 5.
            if (line1.length() < str.length()) {
                String line2 = truncate(str.substring(line1.length()), maxLen);
                result.add(line2);
            }
        }
        return result;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void toggleSelect() {
        this.isSelect = !this.isSelect;
    }

    public void setIsShownSelectImg(boolean shown) {
        this.isShownSelectImg =shown;
    }

    public void setIsShownRowIndex(boolean isShowRowIndex) {
        this.isShownRowIndex = isShowRowIndex;
    }


    public void setCurrRowIndex(int currRowIndex) {
        this.currRowIndex = currRowIndex;
    }

    public void setBitmaps(Map<Integer, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setContents(Map<Integer, String> contents) {
        this.contents = contents;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        // A third of the screen per column; if maxLine columns plus a 1.3*rowHeight index cell
        // fit, the leftover is shared out. With width 1080 and rowHeight 128, 2 columns get (1080
        // - 166.4)/2 = 456, while 3 columns keep 356 and the row is wider than the screen.
        columnWidth = (int)(screenWidth * 0.33);

        if ((columnWidth * maxLine + rowHeight * 1.3) < screenWidth) {
            // A zero or negative maxLine gets width 0 instead of a division.
            columnWidth = maxLine > 0 ? (int)((screenWidth - rowHeight * 1.3)/maxLine) : 0;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so no View background is set; onDraw paints this color.
        bgColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without text and bitmaps nothing is drawn, not even the background or lines.
        if (((this.contents == null || this.contents.size() <= 0))
                && (this.bitmaps == null || this.bitmaps.size() <= 0)) {
            return;
        }

        Paint bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), bgPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setStyle(Paint.Style.FILL);// 填充
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics(); // 获得FontMetrics对象

        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);// 抗锯齿
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(ResourceUtils.getColor(R.color.iOS_gray_color));

        int currPointX = 0; // 当前位置的水平坐标
        // top is negative and bottom positive, so centerY - (top + bottom)/2 centers the font box:
        // e.g. centerY 64, top -36, bottom 10 give 77.
        float  top = textFontMetrics.top;// top为基线到字体上边框的距离
        float  bottom = textFontMetrics.bottom;// bottom为基线到字体下边框的距离
        // The select cell is a rowHeight square at x 0 with the icon inset by padding; isSelect
        // picks the drawable.
        if (isShownSelectImg) {
            Rect rectF = null;
            Bitmap selectBitmap = (isSelect ? BitmapUtils.loadBitmap(R.drawable.button_data_select)
                    : BitmapUtils.loadBitmap(R.drawable.button_data_unselect));
            rectF = new Rect(padding, padding, rowHeight - padding,rowHeight -padding);
            Paint paintImg = new Paint();
            paintImg.setAntiAlias(true);//抗锯齿
            paintImg.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawBitmap(selectBitmap, null, rectF, paintImg);
            // 添加竖向分隔线
            currPointX = rowHeight;
            canvas.drawLine(currPointX, 0, currPointX, rowHeight, linePaint); // 每行数据中，每个数据区域左边框的竖线
        }
        if (this.isShownRowIndex) {
            // 显示行号
            Rect rectF = null;
            String text = ResourceValues.getStringOr(R.string.DzCommon_str_index, null);
            if (currRowIndex > 0)
                text = String.valueOf(currRowIndex);
            // The index cell is (int)(rowHeight*1.3) wide, the same width onMeasure adds.
            rectF = new Rect(currPointX +textPadding, textPadding, currPointX + (int)(rowHeight*1.3) - textPadding, rowHeight - textPadding);
            int baseLineY = (int) (rectF.centerY() - top / 2 - bottom / 2); // 基线中间点的y轴计算公式
            canvas.drawText(text, rectF.centerX(), baseLineY, textPaint);

            // 添加竖向分隔线
            currPointX += (int)(rowHeight*1.3);
            canvas.drawLine(currPointX, 0, currPointX, rowHeight, linePaint);
        }

        // A column with no entry in either map still advances currPointX and draws its separator.
        for (int i = 0; i < maxLine; i++) {
            if (this.contents != null && this.contents.containsKey(i)) {
                List<String> lines = splitText(this.contents.get(i), maxLineChars);
                if (lines != null) {
                    if (lines.size() == 1) {
                        Rect rectF = null;
                        rectF = new Rect(currPointX + textPadding, textPadding, currPointX + columnWidth - textPadding, rowHeight - textPadding);
                        int baseLineY = (int) (rectF.centerY() - top * 0.5 - bottom * 0.5); // 基线中间点的y轴计算公式
                        canvas.drawText(lines.get(0), rectF.centerX(), baseLineY, textPaint);
                    } else {
                        Rect rectF = null;
                        rectF = new Rect(currPointX+ textPadding, textPadding, currPointX + columnWidth - textPadding, rowHeight - textPadding);
                        // The two lines sit 0.66*textSize above and below the single-line
                        // baseline, e.g. 25.74 px for textSize 39.
                        int baseLineY1 = (int) (rectF.centerY() - top * 0.5 - bottom * 0.5  - textSize * 0.66);
                        int baseLineY2 = (int) (rectF.centerY() - top * 0.5 - bottom * 0.5 + textSize * 0.66);
                        canvas.drawText(lines.get(0), rectF.centerX(), baseLineY1, textPaint);
                        canvas.drawText(lines.get(1), rectF.centerX(), baseLineY2, textPaint);
                    }
                }
            } else if (this.bitmaps != null && this.bitmaps.containsKey(i)) {
                Rect rectF = null;
                Bitmap bmMatch = this.bitmaps.get(i);
                if (bmMatch == null) continue;

                // The test below multiplies as long so large bitmaps cannot overflow int.
                int bmMatchWidth = bmMatch.getWidth();
                int bmMatchHeight = bmMatch.getHeight();
                int paddingWidth = columnWidth - 24;
                int paddingHeight = rowHeight - 12;
                // 按比例缩放图片并在单元格内居中
                if ((long) bmMatchWidth * paddingHeight < (long) paddingWidth * bmMatchHeight) {
                    // Aspect ratios are compared by cross-multiplying. Example: a box of 332x116
                    // (ratio about 2.9) and an image of 300x200 (ratio 1.5) fit by height, giving width 174
                    // and 79 px on each side.
                    int caculateW = bmMatchWidth * paddingHeight / bmMatchHeight;
                    double space = (paddingWidth - caculateW) * 0.5;
                    rectF = new Rect((int)(currPointX + 12 + space), 6, (int)(currPointX + columnWidth - 12 - space), rowHeight -6);
                } else {
                    // Fits by width and centers vertically: a 332x116 box in a 128 px row and a
                    // 400x100 image give height 83, space 16.5, rect from y 22 to 105.
                    int caculateH = bmMatchHeight * paddingWidth /bmMatchWidth;
                    double space = (paddingHeight - caculateH) * 0.5;
                    rectF = new Rect(currPointX + 12, (int)(6 + space), currPointX + columnWidth - 12, (int)(rowHeight - 6 - space));
                }

                Paint pt = new Paint();
                pt.setAntiAlias(true);//抗锯齿
                pt.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawBitmap(bmMatch, null, rectF, pt);
            }
            // 添加竖向分隔线
            currPointX += columnWidth;
            canvas.drawLine(currPointX, 0, currPointX, rowHeight, linePaint);
        }

        // 底部分割线
        canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, linePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Sum of the cells onDraw walks, e.g. 3 columns of 356 plus 128 and 166 for both extra
        // cells gives 1362.
        int maxColumnWidth = maxLine * columnWidth;
        if (maxLine > 0) {
            if (isShownSelectImg) {
                maxColumnWidth += rowHeight;
            }

            if (isShownRowIndex) {
                maxColumnWidth += (int) (rowHeight * 1.3);
            }

            // The spec width is a floor: the row grows past it but is never narrower.
            widthSize = (maxColumnWidth >= widthSize) ? maxColumnWidth : widthSize;
        }

        // Height is always rowHeight, whatever the height spec.
        setMeasuredDimension(widthSize, rowHeight);

    }
}
