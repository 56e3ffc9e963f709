/*
 * A text view that inserts hard line breaks so every line fits the content width, measured with
 * the view's own paint. setAdaptiveText first sets the raw text so getJustifiedText can read it
 * back, then replaces it with the broken version.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {
    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final String getJustifiedText(TextView textView) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();

        // Content width excludes horizontal padding; before layout getWidth is 0, so every
        // non-empty line takes the per-character path and, since a line's first character is
        // always kept, each character lands on its own line.
        float containerWith = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Carriage returns are dropped, and the -1 limit keeps trailing empty strings, so "a\n"
        // becomes ["a", ""] and the final newline survives.
        String[] lines = text.replaceAll("\r", "").split("\n", -1);

        StringBuilder stringBuilder = new StringBuilder();

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex];
            if (lineIndex > 0) {
                // 保留原有的换行
                stringBuilder.append("\n");
            }
            float lineWith = paint.measureText(line);
            if (lineWith <= containerWith) {
                // 长度小于容器宽度无需处理
                stringBuilder.append(line);
            } else {
                // 长度大于容器宽度，逐字符计算并换行
                float lineWith_fix = 0;
                // Widths of single characters are summed until they pass the limit; e.g. width 10
                // with 4-wide glyphs turns "abc" into a (4), b (8), then c gives 12, so a break is
                // added.
                for (int i = 0; i != line.length(); ++i) {
                    char ch = line.charAt(i);
                    float charWith = paint.measureText(String.valueOf(ch));
                    lineWith_fix += charWith;
                    // 行首字符即使超宽也直接保存，避免无限换行
                    if (lineWith_fix <= containerWith || lineWith_fix == charWith) {
                        // 长度小于容器宽度，保存字符
                        stringBuilder.append(ch);
                    } else {
                        // 长度大于容器宽度超过了时，添加换行，行长度清零。再次添加当前字符
                        stringBuilder.append("\n");
                        lineWith_fix = 0;
                        // Together with ++i this retries the same character after the break; since
                        // the running width was reset, it then equals that character's width and
                        // is accepted, so "abc" ends as "ab\nc".
                        --i;
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    public void setAdaptiveText(String text) {
        setText(text);
        // getJustifiedText reads the text back from this view, so the plain setText must come
        // first; breaks depend on the width at call time.
        setText(getJustifiedText(this));
    }
}
