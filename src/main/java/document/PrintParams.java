package document;

import com.syrovia.editor.label.control.LabelPage;

/**
 * The page's mirror layout, read when drawing mirrored copies. With same-direction mirroring the
 * label holds rowCount x colCount cells separated by the gaps; a cell's step is its size plus the
 * gap (millimetres).
 */
public class PrintParams {
    public LabelPage.MirrorMode mirrorMode;
    public int rowCount;
    public int colCount;
    public float rowGap;
    public float colGap;
    public boolean multirow;
    public float width;
    public float height;

    public LabelPage.MirrorMode getMirrorMode() {
        return mirrorMode;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public double getColumnStep() {
        if (colCount <= 0) return 0;
        return (width - colGap * (colCount - 1)) / colCount + colGap;
    }

    public double getRowStep() {
        if (rowCount <= 0) return 0;
        return (height - rowGap * (rowCount - 1)) / rowCount + rowGap;
    }
}
