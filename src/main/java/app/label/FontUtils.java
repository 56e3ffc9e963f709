package app.label;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syrovia.editor.label.control.LabelControl.HorAlign;
import com.syrovia.editor.label.control.LabelControl.VerAlign;
import com.syrovia.editor.label.control.TextControl.AutoReturnMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out in a box, in pixels: lines break at '\n' and, when the box has a width, by
 * character or by word; each line is aligned left, centred, right, justified (Stretch) or scaled
 * to the width (LaShen), and the lines top, centre, bottom, spread over the height (Stretch) or
 * scaled to it (LaShen). Character spacing is added between the characters of a line and line
 * spacing between lines. Text that does not fit the box is drawn smaller, down to the minimum
 * text size. A width or height of 0 means the box takes the text's own size on that axis.
 */
public class FontUtils {
    /** Laid-out size: the box size, or the text's own size where the box has none. */
    public float width;
    public float height;

    public final String text;
    public final float minTextSize;
    public final float charSpace;
    public final float lineSpace;
    public final AutoReturnMode autoReturn;
    public final HorAlign horAlign;
    public final VerAlign verAlign;
    /** The box as given (0: no limit on that axis). */
    public final float boxWidth;
    public final float boxHeight;
    /** Text size the lines were laid out with (the paint's, or smaller to fit the box). */
    public float textSize;
    public List<String> lines = new ArrayList<>();
    /** Width of the widest line and height of all lines at textSize. */
    public float contentWidth;
    public float contentHeight;

    public FontUtils(Paint paint, String text, float minTextSize, float charSpace, float lineSpace,
                     AutoReturnMode autoReturn, HorAlign horAlign, VerAlign verAlign, float width, float height) {
        this.text = text == null ? "" : text;
        this.minTextSize = minTextSize;
        this.charSpace = charSpace;
        this.lineSpace = lineSpace;
        this.autoReturn = autoReturn == null ? AutoReturnMode.None : autoReturn;
        this.horAlign = horAlign == null ? HorAlign.Left : horAlign;
        this.verAlign = verAlign == null ? VerAlign.Top : verAlign;
        this.boxWidth = positive(width);
        this.boxHeight = positive(height);

        Paint measure = new Paint(paint);
        float size = paint.getTextSize();
        if (!layout(measure, size)) {
            float low = Math.min(Math.max(minTextSize, 1), size);
            if (!layout(measure, low)) {
                size = low;
            } else {
                // The largest size between the minimum and the paint's size that still fits.
                float high = size;
                for (int i = 0; i < 12 && high - low > 0.1f; i++) {
                    float middle = (low + high) / 2;
                    if (layout(measure, middle)) low = middle;
                    else high = middle;
                }
                size = low;
            }
            layout(measure, size);
        }
        this.width = boxWidth > 0 ? boxWidth : contentWidth;
        this.height = boxHeight > 0 ? boxHeight : contentHeight;
    }

    private static float positive(float value) {
        return value > 0 && !Float.isInfinite(value) && !Float.isNaN(value) ? value : 0;
    }

    /** Breaks the text into lines at the given size; false when the lines do not fit the box. */
    private boolean layout(Paint paint, float size) {
        paint.setTextSize(size);
        textSize = size;
        lines.clear();
        for (String paragraph : splitChars(text)) {
            if (boxWidth > 0 && autoReturn != AutoReturnMode.None) {
                breakParagraph(paint, paragraph, lines);
            } else {
                lines.add(paragraph);
            }
        }
        contentWidth = 0;
        for (String line : lines) {
            contentWidth = Math.max(contentWidth, lineWidth(paint, line));
        }
        contentHeight = lines.size() * getTextHeight(paint) + (lines.size() - 1) * lineSpace;

        boolean fitsWidth = boxWidth <= 0 || horAlign == HorAlign.LaShen || contentWidth <= boxWidth + 0.5f;
        boolean fitsHeight = boxHeight <= 0 || verAlign == VerAlign.LaShen || contentHeight <= boxHeight + 0.5f;
        return fitsWidth && fitsHeight;
    }

    private void breakParagraph(Paint paint, String paragraph, List<String> out) {
        List<String> pieces = autoReturn == AutoReturnMode.Word ? splitWords(paragraph) : splitCharacters(paragraph);
        StringBuilder line = new StringBuilder();
        for (String piece : pieces) {
            if (lineWidth(paint, (line + piece).trim()) <= boxWidth) {
                line.append(piece);
                continue;
            }
            if (line.length() > 0) {
                out.add(trimEnd(line.toString()));
                line.setLength(0);
            }
            if (piece.trim().isEmpty()) continue;
            if (autoReturn == AutoReturnMode.Word && lineWidth(paint, piece) > boxWidth) {
                // A word wider than the box is broken by character.
                for (String character : splitCharacters(piece)) {
                    if (line.length() > 0 && lineWidth(paint, line + character) > boxWidth) {
                        out.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(character);
                }
            } else {
                line.append(piece);
            }
        }
        out.add(trimEnd(line.toString()));
    }

    private static String trimEnd(String line) {
        int end = line.length();
        while (end > 0 && line.charAt(end - 1) == ' ') end--;
        return line.substring(0, end);
    }

    private static List<String> splitCharacters(String text) {
        List<String> characters = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            int next = text.offsetByCodePoints(i, 1);
            characters.add(text.substring(i, next));
            i = next;
        }
        return characters;
    }

    /**
     * Words are runs of letters and digits with the punctuation attached to them; each space, and
     * each Chinese, Japanese or Korean character, stands alone.
     */
    private static List<String> splitWords(String text) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (String character : splitCharacters(text)) {
            int codePoint = character.codePointAt(0);
            if (Character.isWhitespace(codePoint) || isIdeographic(codePoint)) {
                if (word.length() > 0) words.add(word.toString());
                word.setLength(0);
                words.add(character);
            } else {
                word.append(character);
            }
        }
        if (word.length() > 0) words.add(word.toString());
        return words;
    }

    private static boolean isIdeographic(int codePoint) {
        Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL
                || (codePoint >= 0x3000 && codePoint <= 0x303F) || (codePoint >= 0xFF00 && codePoint <= 0xFFEF);
    }

    private float lineWidth(Paint paint, String line) {
        if (line.isEmpty()) return 0;
        if (charSpace == 0) return paint.measureText(line);
        List<String> characters = splitCharacters(line);
        return paint.measureText(line) + charSpace * (characters.size() - 1);
    }

    public void draw(Canvas canvas, Paint paint) {
        draw(canvas, paint, 0, 0);
    }

    public void draw(Canvas canvas, Paint paint, float x, float y) {
        if (lines.isEmpty()) return;
        float oldSize = paint.getTextSize();
        Paint.Align oldAlign = paint.getTextAlign();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float areaWidth = boxWidth > 0 ? boxWidth : contentWidth;
        float areaHeight = boxHeight > 0 ? boxHeight : contentHeight;

        int count = canvas.save();
        canvas.translate(x, y);
        float top = 0;
        float pitch = lineHeight + lineSpace;
        switch (verAlign) {
            case Center:
                top = (areaHeight - contentHeight) / 2;
                break;
            case Bottom:
                top = areaHeight - contentHeight;
                break;
            case Stretch:
                if (lines.size() > 1) pitch += (areaHeight - contentHeight) / (lines.size() - 1);
                else top = (areaHeight - contentHeight) / 2;
                break;
            case LaShen:
                if (contentHeight > 0) canvas.scale(1, areaHeight / contentHeight);
                break;
            default:
                break;
        }
        for (int i = 0; i < lines.size(); i++) {
            drawLine(canvas, paint, lines.get(i), top + i * pitch - metrics.ascent, areaWidth);
        }
        canvas.restoreToCount(count);
        paint.setTextSize(oldSize);
        paint.setTextAlign(oldAlign);
    }

    private void drawLine(Canvas canvas, Paint paint, String line, float baseline, float areaWidth) {
        if (line.isEmpty()) return;
        float lineWidth = lineWidth(paint, line);
        float gap = charSpace;
        float left = 0;
        switch (horAlign) {
            case Center:
                left = (areaWidth - lineWidth) / 2;
                break;
            case Right:
                left = areaWidth - lineWidth;
                break;
            case Stretch: {
                int characters = splitCharacters(line).size();
                if (characters > 1) gap += (areaWidth - lineWidth) / (characters - 1);
                else left = (areaWidth - lineWidth) / 2;
                break;
            }
            case LaShen:
                if (lineWidth > 0) {
                    int count = canvas.save();
                    canvas.scale(areaWidth / lineWidth, 1);
                    drawCharacters(canvas, paint, line, 0, baseline, charSpace);
                    canvas.restoreToCount(count);
                }
                return;
            default:
                break;
        }
        drawCharacters(canvas, paint, line, left, baseline, gap);
    }

    private static void drawCharacters(Canvas canvas, Paint paint, String line, float left, float baseline, float gap) {
        if (gap == 0) {
            canvas.drawText(line, left, baseline, paint);
            return;
        }
        float x = left;
        for (String character : splitCharacters(line)) {
            canvas.drawText(character, x, baseline, paint);
            x += paint.measureText(character) + gap;
        }
    }

    /** Height of one line of text: from the font's ascent to its descent. */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /** Distance between the baselines of two lines, the font's leading included. */
    public static float getLineHeight(Paint paint) {
        return paint.getFontSpacing();
    }

    /** Width of a full-width character, which is one em: the text size. */
    public static float getCharWidth(Paint paint) {
        return paint.getTextSize();
    }

    /** The text's lines: it is split at each line break ("\n" or "\r\n"); null gives one empty line. */
    public static String[] splitChars(String text) {
        if (text == null) return new String[]{""};
        return text.replace("\r\n", "\n").split("\n", -1);
    }
}
