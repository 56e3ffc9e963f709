/*
 * Models a label table as a grid of child controls stored row-major in the child list, with row
 * heights, column widths, merged ranges and line width held as properties. Structural edits (count
 * changes, inserting or removing rows and columns, merging and unmerging) update the size lists,
 * the children and the merged ranges together. clearPendingChange refits the sizes and builds a
 * new TableLayout. That layout positions each cell, shows or hides it, records its span and
 * computes the grid-line rectangles that drawContent paints; drawChild paints each cell's
 * background from the same layout. Cells are addressed by Point, with x as the 1-based column and
 * y as the 1-based row. Saving brackets property output with a TableSnapshot that trims the lists
 * and merges to the current counts.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;

import app.editor.ElementRegistry;
import app.editor.Property;
import app.editor.PropertyList;
import app.editor.XmlDocuments;
import app.editor2.LabelViewSettings;
import app.editor2.SelectionManager;
import app.label.LengthValue;
import util.RectList;
import util.ValueList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Cell (row r, column c) is child (r - 1) * stride + (c - 1), where stride is the size of the
 * column-width list rather than the column count. Lowering a count leaves the lists and the cells
 * in place; the layout marks the extra cells Gone, and the snapshot trims the width and height
 * lists when saving.
 */
public class TableControl extends ControlParent {
    public static final String TAG_NAME = "Cells";
    /**
     * Non-null only between writeOpenTag and writeCloseTag, and writeProperty reads it only during
     * that window.
     */
    public TableControl.TableSnapshot snapshot;
    /**
     * Maps each child index to the controls that have occupied that cell, keyed by cell type, so
     * switching a cell back to an earlier type reuses the earlier control. buildCellMap fills it
     * and setCellType reads and extends it.
     */
    public Map<Integer, Map<Integer, DataTextControl>> cellMaps;
    /**
     * Sorts merged ranges by first row descending, then by first column descending; TableSnapshot
     * applies it before saving.
     */
    public static final Comparator<Rect> MERGE_ORDER;
    public static final int DIMENSION_COUNT = 2;
    public static final int CELL_TYPE_COUNT = 3;
    public static final ElementRegistry.CreatorEntry TABLE_FACTORY;
    /**
     * The methods test the literal 30 for both row and column limits; 31 in getSelectionRect and
     * mergeCells starts an inverted, empty range just past that limit.
     */
    public static final int MAX_ROWS = 30;
    public static final Property ROW_COUNT;
    public static final int MAX_COLS = 30;
    public static final Property COL_COUNT;
    /**
     * Used when a row-height list is empty and must be padded. Two rows of 5 plus three 0.25 lines
     * give the default table height of 10.75.
     */
    public static final float DEFAULT_ROW_HEIGHT = 5.0F;
    /**
     * Used when a column-width list is empty and must be padded. Three columns of 8 plus four 0.25
     * lines give the default table width of 25.
     */
    public static final float DEFAULT_COL_WIDTH = 8.0F;
    public static final Property ROW_HEIGHTS;
    public static final Property COL_WIDTHS;
    // Merged ranges keep rows in left/right and columns in top/bottom, all 1-based.
    public static final Property MERGED_CELLS;
    public static final Property TABLE_WIDTH_PROPERTY;
    public static final Property TABLE_HEIGHT_PROPERTY;
    /**
     * The line width doubles as the cell spacing: every row and column is separated by one line of
     * this thickness, and the outer border adds one more, so n cells need n + 1 lines.
     */
    public static final Property LINE_WIDTH;
    public static final float HEADER_PADDING_X = 0.5F;
    public static final float HEADER_PADDING_Y = 0.5F;
    /**
     * TableLayout insets each spanned cell by a literal 0.25 on every side, so a child gets 0.5
     * less than its span in each direction.
     */
    public static final float MERGE_PADDING_X = 0.25F;
    public static final float MERGE_PADDING_Y = 0.25F;
    public static final float CELL_PADDING_X = 0.5F;
    public static final float CELL_PADDING_Y = 0.5F;
    public static final float BORDER_WIDTH_FACTOR = 0.25F;
    public static final float TEXT_PADDING = 0.5F;
    /**
     * Rebuilt by clearPendingChange after any change other than XOR_Y_PROPERTY; drawContent and
     * drawChild both read it, so it must exist before drawing.
     */
    public TableControl.TableLayout layout;

    public TableControl(LabelViewSettings settings) {
        super(settings, "Cells", 2);
    }

    /**
     * True when the text is non-empty and at least one child accepts it; the loop stops at the
     * first child that does, and a table with no children accepts nothing.
     */
    @Override
    public boolean acceptsText(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        } else {
            List<Object> children = this.getItemList().getList();
            if (children != null && children.size() > 0) {
                Iterator iterator = children.iterator();

                LabelControl child;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    child = (LabelControl) iterator.next();
                } while (!child.acceptsText(text));

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same scan as acceptsText, asking each child about a file path: the first child that accepts
     * ends the loop with true.
     */
    @Override
    public boolean acceptsFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        } else {
            List<Object> children = this.getItemList().getList();
            if (children != null && children.size() > 0) {
                Iterator iterator = children.iterator();

                LabelControl child;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    child = (LabelControl) iterator.next();
                } while (!child.acceptsFileName(path));

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Nothing is added to the table itself: the object is forwarded to the table's parent, and
     * false comes back for null or when there is no parent. Code here that must append a cell
     * calls super.addChild instead.
     */
    @Override
    public boolean addChild(Object child) {
        return child != null && this.getParent() != null ? this.getParent().addChild(child) : false;
    }

    /**
     * A drag on any cell is applied to the table as a whole through the four-argument overload, so
     * cells never move independently.
     */
    @Override
    public LabelControl applyDrag(LabelControl child, LabelControl.HitArea area, float dx, float dy, Map<LabelControl, Boolean> applies) {
        return this.applyDrag(area, dx, dy, applies);
    }

    /**
     * Clips two ranges to their common part. Disjoint ranges give an inverted result; for example
     * rows 1..3 with rows 4..5 give left 4 and right 3, which isEmptyRect reports.
     */
    public static Rect intersect(Rect r1, Rect r2) {
        return new Rect(Math.max(r1.left, r2.left), Math.max(r1.top, r2.top), Math.min(r1.right, r2.right), Math.min(r1.bottom, r2.bottom));
    }

    /**
     * Empty means inverted in either direction. A single cell, where right equals left and bottom
     * equals top, is not empty.
     */
    public static boolean isEmptyRect(Rect rect) {
        return rect.right < rect.left || rect.bottom < rect.top;
    }

    /**
     * True only when the range is not inverted and covers at least two cells. A single cell gives
     * false, so this is the test used to drop merges that have shrunk to one cell.
     */
    public static boolean isNonEmptyRect(Rect rect) {
        return rect.right > rect.left && rect.bottom >= rect.top || rect.right >= rect.left && rect.bottom > rect.top;
    }

    public static boolean isSinglePoint(Rect rect) {
        return rect.right == rect.left && rect.bottom == rect.top;
    }

    /**
     * Row goes into left/right and column into top/bottom. An empty range is replaced by exactly
     * that one cell instead of being widened from its inverted bounds.
     */
    public static void expandToInclude(Rect rect, int row, int col) {
        if (rect != null) {
            if (isEmptyRect(rect)) {
                rect.right = rect.left = row;
                rect.top = rect.bottom = col;
            } else {
                if (rect.left > row) {
                    rect.left = row;
                }

                if (rect.right < row) {
                    rect.right = row;
                }

                if (rect.top > col) {
                    rect.top = col;
                }

                if (rect.bottom < col) {
                    rect.bottom = col;
                }
            }

        }
    }

    /**
     * Point x is the column and y the row, so they swap into the row-in-left/right,
     * column-in-top/bottom layout of the range.
     */
    public static Rect rectFromPoints(Point p1, Point p2) {
        return new Rect(p1.y, p1.x, p2.y, p2.x);
    }

    /**
     * Same as expandToInclude, taking the row from p.y and the column from p.x; a null range or
     * point is ignored.
     */
    public static void expandToIncludePoint(Rect rect, Point p) {
        if (rect != null && p != null) {
            if (isEmptyRect(rect)) {
                rect.left = rect.right = p.y;
                rect.top = rect.bottom = p.x;
            } else {
                if (rect.left > p.y) {
                    rect.left = p.y;
                }

                if (rect.right < p.y) {
                    rect.right = p.y;
                }

                if (rect.top > p.x) {
                    rect.top = p.x;
                }

                if (rect.bottom < p.x) {
                    rect.bottom = p.x;
                }
            }

        }
    }

    /**
     * Grows result to the smallest range covering both. An empty result is overwritten by a copy
     * of rect, so starting from an inverted range collects an exact union.
     */
    public static void unionInto(Rect result, Rect rect) {
        if (result != null && rect != null) {
            if (isEmptyRect(result)) {
                result.left = rect.left;
                result.top = rect.top;
                result.right = rect.right;
                result.bottom = rect.bottom;
            } else {
                if (result.left > rect.left) {
                    result.left = rect.left;
                }

                if (result.right < rect.right) {
                    result.right = rect.right;
                }

                if (result.top > rect.top) {
                    result.top = rect.top;
                }

                if (result.bottom < rect.bottom) {
                    result.bottom = rect.bottom;
                }
            }

        }
    }

    /**
     * Bounds are inclusive, so ranges sharing even one cell overlap. Rows 1..2 and 2..3 in the
     * same column intersect at row 2.
     */
    public static boolean intersects(Rect r1, Rect r2) {
        if (Math.max(r1.left, r2.left) > Math.min(r1.right, r2.right)) {
            return false;
        } else {
            return Math.max(r1.top, r2.top) <= Math.min(r1.bottom, r2.bottom);
        }
    }

    /**
     * Inclusive test: the point's row (y) must lie in left..right and its column (x) in
     * top..bottom.
     */
    public static boolean containsPoint(Rect rect, Point p) {
        return p.y >= rect.left && p.y <= rect.right && p.x >= rect.top && p.x <= rect.bottom;
    }

    /**
     * Returns the first cell as a Point with x the first column and y the first row.
     */
    public static Point topLeftOf(Rect rect) {
        return new Point(rect.top, rect.left);
    }

    public static Point bottomRightOf(Rect rect) {
        return new Point(rect.bottom, rect.right);
    }

    /**
     * Returns the smallest range covering every selected cell of this table, or null when none is
     * selected. The cheaper scan is chosen by comparing selection size against cell count.
     */
    public Rect getSelectionRect() {
        SelectionManager sel = this.getSelection();
        // Starts inverted so the first cell found replaces it.
        Rect rect = new Rect(31, 31, 0, 0);
        // For a 3 × 3 table, two selected controls give 8 < 9, so only the selection is walked;
        // four or more switch to scanning every visible cell for its selected state.
        if (sel.getCount() * 4 < this.getRowCount() * this.getColumnCount()) {
            Iterator iterator = sel.getSelectedControls().iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof LabelControl) {
                    LabelControl ctrl = (LabelControl) item;
                    // Selected controls belonging to other parents are skipped, so selections
                    // elsewhere on the label do not widen the range.
                    if (ctrl.getParent() == this) {
                        expandToIncludePoint(rect, this.getCellOf(ctrl));
                    }
                }
            }
        } else {
            // The child stride is the width-list size, which can exceed the column count after
            // columns were removed; the loops stay within the counts.
            int nColCount = this.getColumnWidths().size();
            int row = this.getRowCount();

            while (row > 0) {
                int col = this.getColumnCount();

                while (col > 0) {
                    Object child = this.getChild((row - 1) * nColCount + col - 1);
                    if (child instanceof LabelControl) {
                        LabelControl labChild = (LabelControl) child;
                        if (labChild.hasSelectedType()) {
                            expandToInclude(rect, row, col);
                        }
                    }

                    --col;
                }

                --row;
            }
        }

        // A range still inverted means no cell was found.
        return isEmptyRect(rect) ? null : rect;
    }

    /**
     * Used by the insert and remove methods when they are given 0 or less, so the row or column
     * comes from the selection.
     */
    public Point getTopLeftCell() {
        Rect rect = this.getSelectionRect();
        return rect == null ? null : topLeftOf(rect);
    }

    public Point getBottomRightCell() {
        Rect rect = this.getSelectionRect();
        return rect == null ? null : bottomRightOf(rect);
    }

    /**
     * Hands the text to the first child that accepts it and returns that child's result; empty
     * text, no children or no accepting child give null.
     */
    @Override
    public String transformText(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        } else {
            List<Object> children = this.getItemList().getList();
            if (children != null && children.size() > 0) {
                Iterator iterator = children.iterator();

                LabelControl sourceCtrl;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    sourceCtrl = (LabelControl) iterator.next();
                } while (!sourceCtrl.acceptsText(text));

                return sourceCtrl.transformText(text);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public void drawContent(LabelControl.DrawContext context) {
        super.drawContent(context);
        // The line width is stored in millimetres and converted to pixels for the stroke.
        float bw = this.getHistory().mmToPixels(this.getCellSpacing());
        context.paint.setStrokeWidth(bw);
        context.paint.setStyle(Paint.Style.STROKE);
        // Drawing the border rectangle inset by half the stroke keeps the whole stroke inside the
        // table's scaled bounds.
        bw /= 2.0F;
        context.canvas.drawRect(bw, bw, context.scaledWidth - bw, context.scaledHeight - bw, context.paint);
        // Style goes back to fill because the layout's line rectangles are already in pixels and
        // are painted as solid bands.
        context.paint.setStyle(Paint.Style.FILL);
        Iterator iterator = this.layout.cellRects.iterator();

        while (iterator.hasNext()) {
            RectF r = (RectF) iterator.next();
            context.canvas.drawRect(r, context.paint);
        }

    }

    /**
     * Paints the cell's background over its full span from the layout, then draws the cell itself.
     */
    @Override
    public void drawChild(LabelControl child, Canvas canvas, LabelControl.DrawMode mode) {
        LabelViewSettings settings = this.getHistory();
        int antiColor = 0;
        if (mode == LabelControl.DrawMode.Print) {
            // In print mode the fill is one of two fixed ARGB values chosen by the child's
            // anti-colour flag.
            antiColor = child.isAntiColor() ? -16777216 : -1;
        } else if (mode == LabelControl.DrawMode.Editor && child.hasSelectedType()) {
            antiColor = settings.getTableCellSelectedColor();
        } else if (child.isAntiColor()) {
            int[] colors = child.getCustomColors();
            if (colors != null && colors.length > 0) {
                antiColor = colors[0];
            } else {
                antiColor = this.getHistory().defaultColor;
            }
        }

        // Cells covered by a merge, or beyond the counts, have no bounds in the layout and get no
        // background.
        TableLayout.CellBounds bounds = this.layout.boundsOf(child);
        if (bounds != null) {
            Paint bgPaint = createBorderPaint(getBorderFlags());
            bgPaint.setColor(antiColor);
            bgPaint.setStyle(Paint.Style.FILL);
            // Bounds are kept in millimetres and converted here, so the fill covers the whole
            // span, including the 0.5 the child's own size is inset by.
            RectF bgRect = settings.mmToPixelsRectF(bounds.bounds);
            canvas.drawRect(bgRect, bgPaint);
        }

        // Text cells with empty text are skipped, so only their background shows.
        if (!(child instanceof TextControl2) || !((DataTextControl) child).isEmptyText()) {
            child.drawWithTransform(canvas, mode);
        }
    }

    @Override
    public void drawDecorations(LabelControl.DrawContext context) {
    }

    /**
     * Hit testing a cell uses a 0.5 inset.
     */
    @Override
    public LabelControl.HitResult hitChild(LabelControl child, PointF p) {
        return child.hitTestInset(p, 0.5F);
    }

    public int getDimensionCount() {
        return 2;
    }

    /** The cells, as the template manager reads them. */
    public PropertyList getCells() {
        return getItemList();
    }

    /**
     * The list can hold more entries than the column count; entries past the count belong to
     * hidden columns.
     */
    public ValueList getColumnWidths() {
        return (ValueList) this.getValueOf(COL_WIDTHS);
    }

    public ValueList getRowHeights() {
        return (ValueList) this.getValueOf(ROW_HEIGHTS);
    }

    public int getRowCount() {
        return this.getIntOf(ROW_COUNT);
    }

    public int getColumnCount() {
        return this.getIntOf(COL_COUNT);
    }

    /**
     * Takes a 1-based column and gives 0 for any column outside the list, not just outside the
     * count.
     */
    public float getColumnWidth(int col) {
        ValueList widths = this.getColumnWidths();
        return col > 0 && col <= widths.size() ? widths.get(col - 1).value : 0.0F;
    }

    public float getRowHeight(int row) {
        ValueList heights = this.getRowHeights();
        return row > 0 && row <= heights.size() ? heights.get(row - 1).value : 0.0F;
    }

    public float getCellSpacing() {
        return this.getFloatOf(LINE_WIDTH);
    }

    /**
     * Sizes a cell at 4% of the smaller default dimension, rounded down to a multiple of 0.25 with
     * a floor of 0.25. For the locked default of 30: 30 × 0.04 = 1.2, 1.2 / 0.25 = 4.8, floor 4,
     * giving 1.0.
     */
    public double getDefaultCellSize() {
        return Math.max(1, (int) Math.floor(Math.min(this.getDefaultWidth(), this.getDefaultHeight()) * 0.04 / 0.25)) * 0.25;
    }

    /**
     * Accepts 1 to 30; returns false outside that range or when setIntValueOf reports failure. New
     * cells are created only when the count outgrows the width list.
     */
    public boolean setColumnCount(int count) {
        if (count >= 1 && count <= 30) {
            if (!this.setIntValueOf(COL_COUNT, count)) {
                return false;
            } else {
                ValueList widths = this.getColumnWidths();
                int widthCount = widths.size();
                if (count > widthCount) {
                    widths = (ValueList) widths.clone();
                    // New columns copy the width of the current last column; the redistribution
                    // below then scales all of them.
                    float wd = widths.get(widthCount - 1).value;

                    int i;
                    for (i = widthCount; i < count; ++i) {
                        widths.add(new LengthValue(wd));
                    }

                    this.setPropertyValue(COL_WIDTHS, widths);
                    i = this.getRowHeights().size();

                    // Inserts the new cells at the end of each row, working from the last row up
                    // so that earlier rows' indices are still the old ones. With 2 rows, stride 3
                    // and count 4, cells go in at 6 and then at 3.
                    while (i > 0) {
                        for (int j = widthCount; j < count; ++j) {
                            this.insertChild(i * widthCount, this.newCell());
                        }

                        --i;
                    }
                }

                // Rescales all columns so the table keeps its current width.
                this.distributeColumnWidths(this.getWidth());
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Changes a single 1-based column and then resizes the table to fit, unlike
     * distributeColumnWidths, which keeps the table size. Returns false for an out-of-range column
     * or an approximately equal width.
     */
    public boolean setColumnWidth(int col, double value) {
        ValueList widths = this.getColumnWidths();
        if (col > 0 && col <= widths.size()) {
            --col;
            if (widths.get(col).approxEqualToDouble(value)) {
                return false;
            } else {
                // The stored list is cloned before editing, so the new list is handed to
                // setPropertyValue as a fresh value.
                ValueList newWidths = (ValueList) widths.clone();
                newWidths.set(col, new LengthValue(value));
                this.setPropertyValue(COL_WIDTHS, newWidths);
                this.updateWidthFromColumns();
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setColumnWidthF(int col, float value) {
        return this.setColumnWidth(col, value);
    }

    /**
     * Accepts 1 to 30, and like setColumnCount only creates cells when the count outgrows the
     * height list, then refits heights to the effective height.
     */
    public boolean setRowCount(int count) {
        if (count >= 1 && count <= 30) {
            if (!this.setIntValueOf(ROW_COUNT, count)) {
                return false;
            } else {
                ValueList heights = this.getRowHeights();
                int heightCount = heights.size();
                if (count > heightCount) {
                    heights = (ValueList) heights.clone();
                    float h = heights.get(heightCount - 1).value;

                    int newCount;
                    for (newCount = heightCount; newCount < count; ++newCount) {
                        heights.add(new LengthValue(h));
                    }

                    this.setPropertyValue(ROW_HEIGHTS, heights);
                    // Rows are last in row-major order, so a whole row of stride cells can simply
                    // be appended for each new row.
                    newCount = (count - heightCount) * this.getColumnWidths().size();

                    while (newCount > 0) {
                        // super.addChild is required because this class's addChild forwards to the
                        // parent.
                        super.addChild(this.newCell());
                        --newCount;
                    }
                }

                this.distributeRowHeights(this.getEffectiveHeight());
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Changes one 1-based row and then resizes the table height to the sum of rows and lines; an
     * approximately equal value returns false without change.
     */
    public boolean setRowHeight(int row, double value) {
        ValueList heights = this.getRowHeights();
        if (row > 0 && row <= heights.size()) {
            --row;
            if (heights.get(row).approxEqualToDouble(value)) {
                return false;
            } else {
                ValueList newHeights = (ValueList) heights.clone();
                newHeights.set(row, new LengthValue(value));
                this.setPropertyValue(ROW_HEIGHTS, newHeights);
                this.updateHeightFromRows();
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean setRowHeightF(int row, float value) {
        return this.setRowHeight(row, value);
    }

    /**
     * Inserts a row before the given 1-based row, copying its height, or before the selection's
     * first row when given 0 or less. Row count + 1 appends instead.
     */
    public boolean insertRow(int row) {
        int rowCount = this.getRowCount();
        if (rowCount >= 30) {
            return false;
        } else {
            if (row <= 0) {
                Point cell = this.getTopLeftCell();
                if (cell == null) {
                    return false;
                }

                row = cell.y;
            }

            if (row == this.getRowCount() + 1) {
                return this.appendRow();
            } else if (row > 0 && row <= this.getRowCount()) {
                ValueList heights = this.getRowHeights();
                int colCount = this.getColumnWidths().size();
                ValueList newHeights = (ValueList) heights.clone();
                // The new row copies the height of the row it is inserted above.
                float h = newHeights.get(row - 1).value;
                newHeights.add(row - 1, new LengthValue(h));
                this.setPropertyValue(ROW_HEIGHTS, newHeights);

                int i;
                for (i = 0; i < colCount; ++i) {
                    // Inserting stride cells at the same index places them all at the start of the
                    // target row, pushing that row and the ones below down.
                    this.insertChild((row - 1) * colCount, this.newCell());
                }

                // Merged ranges follow the rows: ranges starting at or below the row shift down
                // one, ranges ending above it stay, and ranges spanning it grow by one.
                RectList merged = (RectList) this.getValueOf(MERGED_CELLS);
                if (merged != null && !merged.isEmpty()) {
                    i = 0;
                    RectList newRects = new RectList(merged.size());
                    Iterator iterator = merged.iterator();

                    while (iterator.hasNext()) {
                        Rect r = (Rect) iterator.next();
                        // A merge over rows 2..3 becomes 3..4 when inserting at row 2, grows to
                        // 2..4 when inserting at row 3, and stays put when inserting at row 4.
                        if (r.left >= row) {
                            newRects.add(new Rect(r.left + 1, r.top, r.right + 1, r.bottom));
                            i = 1;
                        } else if (r.right < row) {
                            newRects.add(r);
                        } else {
                            newRects.add(new Rect(r.left, r.top, r.right + 1, r.bottom));
                            i = 1;
                        }
                    }

                    if (i != 0) {
                        this.setPropertyValue(MERGED_CELLS, newRects);
                    }
                }

                // The height and cells are already in place, so setRowCount only has to raise the
                // count and redistribute heights.
                this.appendRow();
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean appendRow() {
        int rowCount = this.getRowCount();
        if (rowCount >= 30) {
            return false;
        } else {
            ++rowCount;
            // Returns false at 30 rows; otherwise setRowCount adds the row's height and cells.
            return this.setRowCount(rowCount);
        }
    }

    /**
     * Column counterpart of insertRow: copies the width of the target column, inserts one cell per
     * row and shifts or widens merges across columns.
     */
    public boolean insertColumn(int col) {
        int colCount = this.getColumnCount();
        if (colCount >= 30) {
            return false;
        } else {
            if (col <= 0) {
                Point cell = this.getTopLeftCell();
                if (cell == null) {
                    return false;
                }

                col = cell.x;
            }

            if (col == this.getColumnCount() + 1) {
                return this.appendColumn();
            } else if (col > 0 && col <= this.getColumnCount()) {
                ValueList widths = this.getColumnWidths();
                // Indices below use the new stride, which already counts the cells inserted in
                // earlier rows.
                int newColCount = widths.size() + 1;
                int rowCount = this.getRowHeights().size();
                ValueList newWidths = (ValueList) widths.clone();
                float w = newWidths.get(col - 1).value;
                newWidths.add(col - 1, new LengthValue(w));
                this.setPropertyValue(COL_WIDTHS, newWidths);

                int changed;
                for (changed = 0; changed < rowCount; ++changed) {
                    // With 2 rows of stride 3 and col 2: a cell goes in at index 1, then at 4 + 1
                    // = 5, giving rows of 4 in row-major order.
                    this.insertChild(changed * newColCount + col - 1, this.newCell());
                }

                changed = 0;
                RectList merged = (RectList) this.getValueOf(MERGED_CELLS);
                if (merged != null && !merged.isEmpty()) {
                    RectList newRects = new RectList(merged.size());
                    Iterator iterator = merged.iterator();

                    while (iterator.hasNext()) {
                        Rect r = (Rect) iterator.next();
                        // Same three cases as in insertRow, applied to the column bounds top and
                        // bottom.
                        if (r.top >= col) {
                            newRects.add(new Rect(r.left, r.top + 1, r.right, r.bottom + 1));
                            changed = 1;
                        } else if (r.bottom < col) {
                            newRects.add(r);
                        } else {
                            newRects.add(new Rect(r.left, r.top, r.right, r.bottom + 1));
                            changed = 1;
                        }
                    }

                    if (changed != 0) {
                        this.setPropertyValue(MERGED_CELLS, newRects);
                    }
                }

                // Cells and width are already in place, so appendColumn only raises the count and
                // redistributes widths.
                this.appendColumn();
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean appendColumn() {
        int colCount = this.getColumnCount();
        if (colCount >= 30) {
            return false;
        } else {
            ++colCount;
            return this.setColumnCount(colCount);
        }
    }

    /**
     * Removes a 1-based row, or the selection's first row when given 0 or less, and keeps at least
     * one row. Afterwards the cell at the old selection position is selected again.
     */
    public boolean removeRow(int row) {
        int rowCount = this.getRowCount();
        if (rowCount <= 1) {
            return false;
        } else {
            // Captured before anything changes, so the selection can be restored at the same
            // position after the row is gone.
            Point cell = this.getTopLeftCell();
            if (row <= 0) {
                if (cell == null) {
                    return false;
                }

                row = cell.y;
            }

            if (row > 0 && row <= this.getRowCount()) {
                ValueList heights = this.getRowHeights();
                int colCount = this.getColumnWidths().size();
                ValueList newHeights = (ValueList) heights.clone();
                newHeights.remove(row - 1);
                this.setPropertyValue(ROW_HEIGHTS, newHeights);

                int i;
                for (i = 0; i < colCount; ++i) {
                    // Removing at the row's first index stride times takes out the whole row,
                    // since each removal pulls the next cell into that slot.
                    super.removeChildAt((row - 1) * colCount);
                }

                i = 0;
                RectList merged = (RectList) this.getValueOf(MERGED_CELLS);
                if (merged != null && !merged.isEmpty()) {
                    RectList newRects = new RectList(merged.size());
                    Iterator iterator = merged.iterator();

                    while (iterator.hasNext()) {
                        Rect r = (Rect) iterator.next();
                        // Ranges below shift up, ranges above stay, and ranges covering the row
                        // lose one row.
                        if (r.left >= row) {
                            newRects.add(new Rect(r.left - 1, r.top, r.right - 1, r.bottom));
                            i = 1;
                        } else if (r.right < row) {
                            newRects.add(r);
                        } else {
                            // A merge over rows 1..2 in one column shrinks to a single cell when
                            // row 2 is removed and is dropped, because isNonEmptyRect needs at
                            // least two cells.
                            Rect nr = new Rect(r.left, r.top, r.right - 1, r.bottom);
                            if (isNonEmptyRect(nr)) {
                                newRects.add(nr);
                            }

                            i = 1;
                        }
                    }

                    if (i != 0) {
                        this.setPropertyValue(MERGED_CELLS, newRects);
                    }
                }

                // Only lowers ROW_COUNT and redistributes, since the height entry and cells were
                // already removed.
                this.removeLastRow();
                if (cell != null) {
                    // The remembered row is clamped, so removing the last row selects the cell in
                    // the new last row.
                    if (cell.y > this.getRowCount()) {
                        cell.y = this.getRowCount();
                    }

                    int index = this.indexOfCell(cell);
                    if (index >= 0) {
                        Object child = this.getChild(index);
                        if (child instanceof LabelControl) {
                            this.getSelection().selectControl((LabelControl) child);
                        }
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public boolean removeLastRow() {
        int rowCount = this.getRowCount();
        if (rowCount <= 1) {
            return false;
        } else {
            --rowCount;
            return this.setRowCount(rowCount);
        }
    }

    /**
     * Column counterpart of removeRow, with the same selection handling, at-least-one-column rule
     * and merge adjustments on the column bounds.
     */
    public boolean removeColumn(int col) {
        int colCount = this.getColumnCount();
        if (colCount <= 1) {
            return false;
        } else {
            Point cell = this.getTopLeftCell();
            if (col <= 0) {
                if (cell == null) {
                    return false;
                }

                col = cell.x;
            }

            if (col > 0 && col <= this.getColumnCount()) {
                ValueList widths = this.getColumnWidths();
                int newColCount = widths.size() - 1;
                int rowCount = this.getRowHeights().size();
                ValueList newWidths = (ValueList) widths.clone();
                newWidths.remove(col - 1);
                this.setPropertyValue(COL_WIDTHS, newWidths);

                int changed;
                for (changed = 0; changed < rowCount; ++changed) {
                    // With 2 rows of stride 3 and col 2: removes index 1, then 2 + 1 = 3, leaving
                    // 2 rows of 2.
                    super.removeChildAt(changed * newColCount + col - 1);
                }

                changed = 0;
                RectList merged = (RectList) this.getValueOf(MERGED_CELLS);
                if (merged != null && !merged.isEmpty()) {
                    RectList newRects = new RectList(merged.size());
                    Iterator iterator = merged.iterator();

                    while (iterator.hasNext()) {
                        Rect r = (Rect) iterator.next();
                        if (r.top >= col) {
                            newRects.add(new Rect(r.left, r.top - 1, r.right, r.bottom - 1));
                            changed = 1;
                        } else if (r.bottom < col) {
                            newRects.add(r);
                        } else {
                            Rect nr = new Rect(r.left, r.top, r.right, r.bottom - 1);
                            if (isNonEmptyRect(nr)) {
                                newRects.add(nr);
                            }

                            changed = 1;
                        }
                    }

                    if (changed != 0) {
                        this.setPropertyValue(MERGED_CELLS, newRects);
                    }
                }

                this.removeLastColumn();
                if (cell != null) {
                    if (cell.x > this.getColumnCount()) {
                        cell.x = this.getColumnCount();
                    }

                    int index = this.indexOfCell(cell);
                    if (index >= 0) {
                        Object child = this.getChild(index);
                        if (child instanceof LabelControl) {
                            this.getSelection().selectControl((LabelControl) child);
                        }
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns false at one column; otherwise lowers the count through setColumnCount.
     */
    public boolean removeLastColumn() {
        int colCount = this.getColumnCount();
        if (colCount <= 1) {
            return false;
        } else {
            --colCount;
            return this.setColumnCount(colCount);
        }
    }

    /**
     * Merges the smallest range covering the given cells and returns its first cell, or null for
     * fewer than two cells, a range under two cells, a failed property set, or a range already
     * merged as one.
     */
    public LabelControl mergeCells(List<LabelControl> list) {
        if (list != null && list.size() >= 2) {
            Rect rect = new Rect(31, 31, 0, 0);
            for (LabelControl child : list) {
                // Each cell contributes its whole merged range, so picking any cell of an existing
                // merge takes in all of it.
                Rect cellRect = this.getCellRect(child);
                if (cellRect != null) {
                    unionInto(rect, cellRect);
                }
            }

            if (!isNonEmptyRect(rect)) {
                return null;
            }

            // Both corners falling in the same existing merge means the request adds nothing new.
            int first = this.findMergedIndex(topLeftOf(rect));
            int last = this.findMergedIndex(bottomRightOf(rect));
            if (first >= 0 && first == last) {
                return null;
            }

            RectList rects = (RectList) ((RectList) this.getValueOf(MERGED_CELLS)).clone();
            // Any existing merge touching the new range is dropped; it is not joined into the
            // union. Walking backwards keeps the remaining indices valid as entries are removed.
            for (int i = rects.size() - 1; i >= 0; --i) {
                if (intersects(rect, rects.get(i))) {
                    rects.remove(i);
                }
            }

            rects.add(rect);
            if (!this.setPropertyValue(MERGED_CELLS, rects)) {
                return null;
            }

            // The first cell of the range is the merge master, the one left visible by the layout.
            return (LabelControl) this.getChild(this.indexOfCell(new Point(rect.top, rect.left)));
        }

        return null;
    }

    /**
     * Keeps the grid full: a cell is never simply removed, so the child count stays rows × stride.
     * Objects that are not LabelControl go straight to the base class.
     */
    @Override
    public boolean removeChild(Object child) {
        if (child instanceof LabelControl) {
            int index = this.indexOfChild(child);
            if (index < 0) {
                return false;
            }

            LabelControl ctrl = (LabelControl) child;
            if (ctrl instanceof TextControl2) {
                // Text cells are reset in place instead of being removed.
                SelectionManager.SelectionRole role = ctrl.getSelectedType();
                // The selection role is saved before clearAll and put back after, so the cleared
                // cell stays selected; alignment is reapplied as for a new cell.
                ctrl.clearAll();
                this.applyCellAlignment(ctrl, true);
                ctrl.setSelectedType(role);
                return true;
            }

            // A non-text cell is replaced by a fresh text cell inserted at its index, which pushes
            // the old cell one slot on, and the selection moves to the replacement before the old
            // cell is removed.
            LabelControl cell = this.newCell();
            this.insertChild(index, cell);
            this.getSelection().replaceControl(ctrl, cell);
            return super.removeChild(child);
        }

        return super.removeChild(child);
    }

    /**
     * Reports the horizontal and vertical alignment properties as never set on the table itself;
     * all others defer to the base class.
     */
    @Override
    public boolean isSet(Property p) {
        return p != HOR_ALIGN_PROPERTY && p != VER_ALIGN_PROPERTY ? super.isSet(p) : false;
    }

    /**
     * Sets the line width, shrinking it so that n + 1 lines plus a 0.5 minimum per cell fit both
     * the effective height and the width, then refits rows and columns.
     */
    public boolean fitToWidth(double newLineWidth) {
        double lineWidth = newLineWidth;
        // For effective height 10, 3 rows and 3 requested: 4 × 3 + 1.5 = 13.5 ≥ 10, so the width
        // becomes (10 − 1.5) / 4 = 2.125.
        if ((this.getRowCount() + 1) * lineWidth + this.getRowCount() * 0.5F >= this.getEffectiveHeight()) {
            lineWidth = Math.min(lineWidth, (this.getEffectiveHeight() - this.getRowCount() * 0.5F) / (this.getRowCount() + 1));
        }

        if ((this.getColumnCount() + 1) * lineWidth + this.getColumnCount() * 0.5F >= this.getWidth()) {
            lineWidth = Math.min(lineWidth, (this.getWidth() - this.getColumnCount() * 0.5F) / (this.getColumnCount() + 1));
        }

        // Returns false when the value cannot be set, leaving sizes untouched.
        if (!this.setDoubleOf(LINE_WIDTH, lineWidth)) {
            return false;
        } else {
            this.distributeColumnWidths(this.getWidth());
            this.distributeRowHeights(this.getEffectiveHeight());
            return true;
        }
    }

    public boolean fitToWidthF(float newLineWidth) {
        return this.fitToWidth(newLineWidth);
    }

    /**
     * After the base accepts the height, the new size is passed to one of the distribute methods
     * chosen by isRotated90.
     */
    @Override
    public boolean setHeightInternal(float height) {
        if (!super.setHeightInternal(height)) {
            return false;
        } else {
            if (this.isRotated90()) {
                this.distributeRowHeights(height);
            } else {
                this.distributeColumnWidths(height);
            }

            return true;
        }
    }

    /**
     * After the base accepts the width, the new size is passed to one of the distribute methods
     * chosen by isRotated90.
     */
    @Override
    public boolean setWidth(float width) {
        if (!super.setWidth(width)) {
            return false;
        } else {
            if (this.isRotated90()) {
                this.distributeColumnWidths(width);
            } else {
                this.distributeRowHeights(width);
            }

            return true;
        }
    }

    /**
     * On every change except a move, this resets the minimum size, refits rows and columns to
     * the displayed size, and rebuilds the layout.
     */
    @Override
    public void clearPendingChange(Property p) {
        super.clearPendingChange(p);
        if (p != XOR_Y_PROPERTY) {
            int rowCount = this.getRowCount();
            int colCount = this.getColumnCount();
            // The minimum size is n + 1 lines plus 0.5 per cell; with 3 columns and 0.25 lines
            // that is 1.0 + 1.5 = 2.5.
            this.setRotatedSize(this.getCellSpacing() * (colCount + 1) + colCount * 0.5F, this.getCellSpacing() * (rowCount + 1) + rowCount * 0.5F);
            this.distributeColumnWidths(this.getDisplayWidth());
            this.distributeRowHeights(this.getDisplayHeight());
            // Built last, because the layout reads the widths and heights just refitted above.
            this.layout = new TableControl.TableLayout();
        }
    }

    /**
     * Brings loaded data into a consistent state: creates missing lists, clamps counts to 1..30,
     * refits sizes, drops invalid merges and resizes the child list to match.
     */
    @Override
    public void setLoaded(boolean isLoaded) {
        super.setLoaded(isLoaded);
        if (this.getValueOf(ROW_HEIGHTS) == null) {
            this.setPropertyValue(ROW_HEIGHTS, new ValueList());
        }

        if (this.getValueOf(COL_WIDTHS) == null) {
            this.setPropertyValue(COL_WIDTHS, new ValueList());
        }

        if (this.getValueOf(MERGED_CELLS) == null) {
            this.setPropertyValue(MERGED_CELLS, new RectList());
        }

        int i = this.getRowCount();
        if (i < 1) {
            this.setIntValueOf(ROW_COUNT, 1);
        } else if (i > 30) {
            this.setIntValueOf(ROW_COUNT, 30);
        }

        i = this.getColumnCount();
        if (i < 1) {
            this.setIntValueOf(COL_COUNT, 1);
        } else if (i > 30) {
            this.setIntValueOf(COL_COUNT, 30);
        }

        // Distributing pads each list up to its count, so the list sizes read next are at least
        // the counts.
        this.distributeRowHeights(this.getDisplayHeight());
        ValueList heights = this.getRowHeights();
        this.distributeColumnWidths(this.getDisplayWidth());
        ValueList widths = this.getColumnWidths();
        RectList merged = (RectList) this.getValueOf(MERGED_CELLS);
        if (merged == null) {
            merged = new RectList();
            this.setPropertyValue(MERGED_CELLS, merged);
        }

        int rowCount = heights.size();
        int colCount = widths.size();

        int j;
        Rect cr;
        // Walks from the end so entries can be removed by index without skipping any.
        for (j = merged.size() - 1; j >= 0; --j) {
            cr = merged.get(j);
            // A range is kept only when it starts at 1 or later, is not inverted, and ends within
            // the height and width lists.
            if (cr.left >= 1 && cr.top >= 1 && cr.width() >= 0 && cr.height() >= 0 && cr.right <= rowCount && cr.bottom <= colCount) {
                // When ranges overlap, the one earlier in the list wins and the later one is
                // removed.
                for (int k = j - 1; k >= 0; --k) {
                    if (intersects(merged.get(k), cr)) {
                        merged.remove(j);
                        break;
                    }
                }
            } else {
                merged.remove(j);
            }
        }

        // The child list must hold exactly one cell per list-size row and column; extras are cut
        // off the end and missing ones are appended as new text cells.
        i = this.getChildCount();
        j = rowCount * colCount;
        if (i > j) {
            this.items.setSize(j);
        } else if (i < j) {
            while (i < j) {
                super.addChild(this.newCell());
                ++i;
            }
        }

        // false keeps each cell's loaded alignment and only turns off auto height.
        for (i = 0; i < j; ++i) {
            Object child = this.getChild(i);
            if (child instanceof LabelControl) {
                this.applyCellAlignment((LabelControl) child, false);
            }
        }

    }

    /**
     * Clearing the snapshot makes later writeProperty calls outside a tag use the live values.
     */
    @Override
    public void writeCloseTag(XmlSerializer serializer, String tagName, Iterable<Property> properties) throws IOException {
        serializer.endTag((String) null, tagName);
        this.snapshot = null;
    }

    @Override
    public void writeOpenTag(XmlSerializer serializer, String tagName, Iterable<Property> properties) throws IOException {
        // Pending changes are applied first so the snapshot sees final counts and lists.
        this.applyPendingChange();
        // The snapshot exists before the base writes the open tag, so any property writes made in
        // that call already see the trimmed values.
        this.snapshot = new TableControl.TableSnapshot();
        super.writeOpenTag(serializer, tagName, properties);
    }

    /**
     * While a snapshot exists, the width, height and merge lists are written from it, trimmed to
     * the counts; every other property is written as usual.
     */
    @Override
    public void writeProperty(XmlSerializer serializer, Property property, String indent) throws IOException {
        TableControl.TableSnapshot snapshot = this.snapshot;
        if (snapshot == null) {
            super.writeProperty(serializer, property, indent);
        } else if (property == COL_WIDTHS) {
            XmlDocuments.writeTextElement(serializer, property.name, snapshot.columnWidths.toString(), indent);
        } else if (property == ROW_HEIGHTS) {
            XmlDocuments.writeTextElement(serializer, property.name, snapshot.rowHeights.toString(), indent);
        } else if (property == MERGED_CELLS) {
            XmlDocuments.writeTextElement(serializer, property.name, snapshot.mergedRects.toString(), indent);
        } else {
            super.writeProperty(serializer, property, indent);
        }

    }

    @Override
    public int getTypeCode() {
        return 796;
    }

    /**
     * Scales the column widths so they plus n + 1 lines fill newWidth, keeping their proportions;
     * all-zero widths are split evenly.
     */
    public void distributeColumnWidths(double newWidth) {
        int colCount = this.getColumnCount();
        // Space left for cells after the n + 1 lines.
        double available = newWidth - this.getCellSpacing() * (colCount + 1);
        ValueList oldWidths = this.getColumnWidths();
        if (oldWidths == null) {
            oldWidths = new ValueList();
            this.setPropertyValue(COL_WIDTHS, oldWidths);
        }

        // A list shorter than the count is padded with its last width, or with 8 when empty.
        if (oldWidths.size() < colCount) {
            float lastWidth = oldWidths.isEmpty() ? 8.0F : oldWidths.get(oldWidths.size() - 1).value;

            while (oldWidths.size() < colCount) {
                oldWidths.add(new LengthValue(lastWidth));
            }
        }

        double oldTotal = 0.0D;

        int i;
        for (i = 0; i < colCount; ++i) {
            oldTotal += (double) oldWidths.get(i).value;
        }

        ValueList newWidths = (ValueList) oldWidths.clone();
        // All-zero widths cannot be scaled, so the available space is split evenly.
        if (oldTotal == 0.0D) {
            for (i = 0; i < colCount; ++i) {
                newWidths.set(i, new LengthValue(available / colCount));
            }
        } else {
            // Widths 8, 8, 4 with newWidth 11 and 0.25 lines: available 10, total 20, ratio 0.5,
            // giving 4, 4, 2.
            double ratio = available / oldTotal;

            // Entries beyond the count are scaled too, so hidden columns keep their proportion if
            // brought back.
            for (i = 0; i < newWidths.size(); ++i) {
                newWidths.set(i, new LengthValue(newWidths.get(i).value * ratio));
            }
        }

        this.setPropertyValue(COL_WIDTHS, newWidths);
    }

    /**
     * Row counterpart of distributeColumnWidths, padding with the last height or 5 when empty and
     * scaling every entry by available / total.
     */
    public void distributeRowHeights(double newHeight) {
        int rowCount = this.getRowCount();
        double available = newHeight - this.getCellSpacing() * (rowCount + 1);
        ValueList oldHeights = this.getRowHeights();
        if (oldHeights == null) {
            oldHeights = new ValueList();
            this.setPropertyValue(ROW_HEIGHTS, oldHeights);
        }

        if (oldHeights.size() < rowCount) {
            float lastHeight = oldHeights.isEmpty() ? 5.0F : oldHeights.get(oldHeights.size() - 1).value;

            while (oldHeights.size() < rowCount) {
                oldHeights.add(new LengthValue(lastHeight));
            }
        }

        double oldTotal = 0.0D;

        int i;
        for (i = 0; i < rowCount; ++i) {
            oldTotal += (double) oldHeights.get(i).value;
        }

        ValueList newHeights = (ValueList) oldHeights.clone();
        if (oldTotal == 0.0D) {
            for (i = 0; i < rowCount; ++i) {
                newHeights.set(i, new LengthValue(available / rowCount));
            }
        } else {
            double ratio = available / oldTotal;

            for (i = 0; i < newHeights.size(); ++i) {
                newHeights.set(i, new LengthValue(newHeights.get(i).value * ratio));
            }
        }

        this.setPropertyValue(ROW_HEIGHTS, newHeights);
    }

    /**
     * Sets the display height to the rows plus their lines. Two rows of 5 with 0.25 lines give
     * 0.75 + 10 = 10.75.
     */
    public void updateHeightFromRows() {
        ValueList heights = this.getRowHeights();
        int rowCount = this.getRowCount();
        float h = this.getCellSpacing() * (float) (rowCount + 1);

        for (int i = 0; i < rowCount; ++i) {
            h += heights.get(i).value;
        }

        super.setDisplayHeight(h);
    }

    /**
     * Sets the display width to the columns plus their lines; only the first count entries are
     * summed.
     */
    public void updateWidthFromColumns() {
        ValueList widths = this.getColumnWidths();
        int colCount = this.getColumnCount();
        float w = this.getCellSpacing() * (float) (colCount + 1);

        for (int i = 0; i < colCount; ++i) {
            w += widths.get(i).value;
        }

        super.setDisplayWidth(w);
    }

    @Override
    public ElementRegistry.CreatorEntry getConverter() {
        return TABLE_FACTORY;
    }

    /**
     * Unlocked tables default to 80% of the page's getWidth2; locked ones use 30.
     */
    @Override
    public double getDefaultWidth() {
        return !this.isMovementLocked() ? ((LabelPage) this.getLabelFile().getRoot()).getWidth2() * 0.8D : 30.0D;
    }

    /**
     * Unlocked tables default to 80% of the page height on wide labels, else half the default
     * width; locked ones use 30.
     */
    @Override
    public double getDefaultHeight() {
        double size;
        if (!this.isMovementLocked()) {
            LabelPage page = (LabelPage) this.getLabelFile().getRoot();
            size = page.isWideLabel() ? page.getHeight() * 0.8D : this.getDefaultWidth() * 0.5D;
        } else {
            size = 30.0D;
        }

        return size;
    }

    /**
     * Bounds come from the list sizes, not the counts, so hidden cells are still addressable;
     * outside them the result is −1. With stride 3, cell x 2, y 2 gives 3 + 1 = 4.
     */
    public int indexOfCell(Point cell) {
        ValueList rowHeights = this.getRowHeights();
        ValueList columnWidths = this.getColumnWidths();
        return cell.x >= 1 && cell.x <= columnWidths.size() && cell.y >= 1 && cell.y <= rowHeights.size() ? (cell.y - 1) * columnWidths.size() + cell.x - 1 : -1;
    }

    /**
     * Inverse of indexOfCell: index 4 with stride 3 gives x 2, y 2. A child not in the table gives
     * null.
     */
    public Point getCellOf(LabelControl child) {
        int nChild = this.indexOfChild(child);
        if (nChild < 0) {
            return null;
        } else {
            int nColumn = this.getColumnWidths().size();
            return new Point(nChild % nColumn + 1, nChild / nColumn + 1);
        }
    }

    /**
     * Removes the merge containing the cell, if any; the cells keep their contents and become
     * visible on the next layout.
     */
    public boolean unmergeCell(LabelControl child) {
        int index = this.findMergedIndex(this.getCellOf(child));
        if (index < 0) {
            return false;
        }

        RectList rects = (RectList) ((RectList) this.getValueOf(MERGED_CELLS)).clone();
        rects.remove(index);
        return this.setPropertyValue(MERGED_CELLS, rects);
    }

    /**
     * Searches from the end, so where ranges overlap the one added last is reported; a null point
     * gives −1.
     */
    public int findMergedIndex(Point p) {
        if (p == null) {
            return -1;
        } else {
            RectList rects = (RectList) this.getValueOf(MERGED_CELLS);

            for (int i = rects.size() - 1; i >= 0; --i) {
                if (containsPoint(rects.get(i), p)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Returns the cell's merged range clipped to the counts, or a one-cell range when it has no
     * merge or clipping empties it.
     */
    public Rect getMergedRect(Point cell) {
        int idx = this.findMergedIndex(cell);
        if (idx < 0) {
            return rectFromPoints(cell, cell);
        } else {
            RectList rects = (RectList) this.getValueOf(MERGED_CELLS);
            Rect tableRect = new Rect(1, 1, this.getRowCount(), this.getColumnCount());
            Rect rect = intersect(rects.get(idx), tableRect);
            return isEmptyRect(rect) ? rectFromPoints(cell, cell) : rect;
        }
    }

    public Rect getCellRect(LabelControl child) {
        return this.getMergedRect(this.getCellOf(child));
    }

    /**
     * Every new cell is a centred text cell with auto height off; setLoaded(false) runs last,
     * after alignment is applied.
     */
    public LabelControl newCell() {
        TextControl2 cell = new TextControl2(this.getHistory());
        cell.setInitializing(false);
        this.applyCellAlignment(cell, true);
        cell.setLoaded(false);
        return cell;
    }

    /**
     * Auto height is always turned off for text cells; centring is only applied when asked, so
     * loaded cells keep their alignment.
     */
    public void applyCellAlignment(LabelControl cell, boolean alignCenter) {
        if (cell instanceof TextControl2) {
            TextControl2 text = (TextControl2) cell;
            text.setAutoHeight(false);
            if (alignCenter) {
                text.setHorAlign(LabelControl.HorAlign.Center);
                text.setVerAlign(LabelControl.VerAlign.Center);
            }
        }

    }

    /**
     * The merge master is the first row and first column of the clipped range; other covered cells
     * are clients. A range clipped below two cells counts as not merged.
     */
    public TableControl.MergeState getMergeState(Point cell) {
        int idx = this.findMergedIndex(cell);
        if (idx < 0) {
            return TableControl.MergeState.NotMerged;
        } else {
            RectList rects = (RectList) this.getValueOf(MERGED_CELLS);
            Rect tableRect = new Rect(1, 1, this.getRowCount(), this.getColumnCount());
            Rect rect = intersect(rects.get(idx), tableRect);
            return !isNonEmptyRect(rect) ? TableControl.MergeState.NotMerged : (rect.left == cell.y && rect.top == cell.x ? TableControl.MergeState.MergedMaster : TableControl.MergeState.MergedClient);
        }
    }

    public TableControl.MergeState getMergeStateOf(LabelControl child) {
        return this.getMergeState(this.getCellOf(child));
    }

    /**
     * Replaces the selected cell with a control of the given type, carrying over content and data
     * binding, and reselects it. Returns false when no cell is selected.
     */
    public boolean setCellType(LabelViewSettings settings, int cellType) {
        // The cache is rebuilt when missing or when the cell count has changed; each entry is keyed
        // by the cell's child index.
        if (this.cellMaps == null || this.cellMaps.size() <= 0 || this.cellMaps.size() != this.getChildCount()) {
            this.buildCellMap();
        }

        // Only the first selected control counts.
        int index = this.findSelectedCellIndex();
        if (index == -1) {
            return false;
        } else {
            // Every cell must be a DataTextControl, since this cast and buildCellMap both assume
            // it.
            DataTextControl oldCell = (DataTextControl) this.getChild(index);
            Map<Integer, DataTextControl> cellMap = this.cellMaps.get(index);
            DataTextControl cellCtrl;
            // A control used earlier for this cell and type is reused as it was, not rebuilt from
            // the current cell.
            if (cellMap.containsKey(cellType)) {
                cellCtrl = cellMap.get(cellType);
            } else {
                // 0 is a centred text cell, 1 a barcode, 2 a 2D barcode and 3 an image.
                if (cellType == 0) {
                    TextControl2 text = new TextControl2(settings);
                    text.setAutoHeight(false);
                    text.setVerAlign(LabelControl.VerAlign.Center);
                    text.setHorAlign(LabelControl.HorAlign.Center);
                    cellCtrl = text;
                } else if (cellType == 1) {
                    cellCtrl = new BarcodeControl(settings);
                } else if (cellType == 2) {
                    cellCtrl = new Barcode2DItem(settings);
                } else if (cellType == 3) {
                    cellCtrl = new ImageControl(settings);
                } else {
                    cellCtrl = null;
                }

                if (cellCtrl != null) {
                    // Content, content type, data column, its name and degree offset carry over;
                    // other settings start fresh.
                    cellCtrl.setContent(oldCell.getContent());
                    cellCtrl.setContentType(oldCell.getContentType());
                    cellCtrl.setDataColumn(oldCell.getDataColumn());
                    cellCtrl.setDataColumnName(oldCell.getDataColumnName());
                    cellCtrl.setDegreeOffset(oldCell.getDegreeOffset());
                    cellMap.put(cellType, cellCtrl);
                }
            }

            ArrayList<LabelControl> list = new ArrayList<>();
            if (cellCtrl != null) {
                // The new control enters at the same index, so the cell keeps its grid position.
                if (this.removeChildAt(index)) {
                    cellCtrl.setSelectedType(SelectionManager.SelectionRole.First);
                    this.insertChild(index, cellCtrl);
                    list.add(cellCtrl);
                }

                this.getSelection().selectControls(list);
                // Called directly so the layout is rebuilt around the new control.
                this.clearPendingChange(this.pendingProperty);
            }

            return true;
        }
    }

    /**
     * Returns the index of the first selected control among the children by identity, or −1 when
     * there is no selection or it is not a child.
     */
    public final int findSelectedCellIndex() {
        List<Object> children = this.getItemList().getList();
        if (children != null && children.size() > 0) {
            List<Object> selItems = this.getSelectedControls().getList();
            if (selItems != null && selItems.size() > 0) {
                Object selObj = selItems.get(0);

                for (int i = 0; i < children.size(); ++i) {
                    if (children.get(i) == selObj) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Starts a fresh cache in which each child index maps to its current control under its type
     * number.
     */
    public final void buildCellMap() {
        this.cellMaps = new HashMap<>();
        List<Object> children = this.getItemList().getList();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); ++i) {
                DataTextControl child = (DataTextControl) children.get(i);
                HashMap<Integer, DataTextControl> cellMap = new HashMap<>();
                if (child instanceof TextControl2) {
                    cellMap.put(0, child);
                } else if (child instanceof BarcodeControl) {
                    cellMap.put(1, child);
                } else if (child instanceof Barcode2DItem) {
                    cellMap.put(2, child);
                } else if (child instanceof ImageControl) {
                    cellMap.put(3, child);
                }

                this.cellMaps.put(i, cellMap);
            }
        }

    }

    public int getCellTypeCount() {
        return 3;
    }

    static {
        // The defaults fit together: 3 columns of 8 and 2 rows of 5 with 0.25 lines give 25 ×
        // 10.75.
        TABLE_WIDTH_PROPERTY = new Property(TableControl.class, LabelControl.WIDTH_PROPERTY, 25.0F);
        TABLE_HEIGHT_PROPERTY = new Property(TableControl.class, LabelControl.HEIGHT_PROPERTY, 10.75F);
        LINE_WIDTH = new Property(TableControl.class, "lineWidth", 0.25F, 4098);
        ROW_COUNT = new Property(TableControl.class, "rows;row;rowCount", 2, 4130);
        COL_COUNT = new Property(TableControl.class, "cols;col;colCount", 3, 4130);
        ROW_HEIGHTS = new Property(TableControl.class, "rowHeight", null, 4098,
                ValueList.sFloatListParser);
        COL_WIDTHS = new Property(TableControl.class, "colWidth", null, 4098,
                ValueList.sFloatListParser);
        MERGED_CELLS = new Property(TableControl.class, "group", null, 4130,
                RectList.sRectListParser);
        // Registers the table for XML reading under the tag "Table", creating it from the format
        // cast to LabelViewSettings.
        TABLE_FACTORY = new ElementRegistry.CreatorEntry(TableControl.class, new XmlDocuments.XmlTagged() {
            @Override
            public String getTagName() {
                return "Table";
            }

            @Override
            public Object getValue(XmlDocuments.XmlFormat format) {
                return new TableControl((LabelViewSettings) format);
            }
        });
        MERGE_ORDER = new Comparator<Rect>() {
            @Override
            public int compare(Rect prev, Rect curr) {
                // A range starting at row 3 sorts before one starting at row 1; ties on the row
                // put the larger first column first.
                int ret = curr.left - prev.left;
                return ret == 0 ? curr.top - prev.top : ret;
            }
        };
    }

    /**
     * NotMerged is a plain cell, MergedMaster the visible first cell of a merge, and MergedClient
     * a cell it covers.
     */
    public enum MergeState {
        NotMerged,
        MergedMaster,
        MergedClient;

        MergeState() {
        }
    }

    /**
     * Holds the lists as they are saved: widths and heights are cut to the counts on a clone, and
     * merges are clipped to the table, pruned and sorted.
     */
    public class TableSnapshot {
        public final ValueList columnWidths;
        public final ValueList rowHeights;
        public final RectList mergedRects;

        public TableSnapshot() {
            ValueList widths = TableControl.this.getColumnWidths();
            int colCount = TableControl.this.getColumnCount();
            if (widths.size() > colCount) {
                widths = (ValueList) widths.clone();
                widths.setSize(colCount);
            }

            this.columnWidths = widths;
            ValueList heights = TableControl.this.getRowHeights();
            int rowCount = TableControl.this.getRowCount();
            if (heights.size() > rowCount) {
                heights = (ValueList) heights.clone();
                heights.setSize(rowCount);
            }

            this.rowHeights = heights;
            // Merges are clipped to the counts; any that end up below two cells are dropped rather
            // than saved.
            RectList rects = (RectList) ((RectList) TableControl.this.getValueOf(TableControl.MERGED_CELLS)).clone();
            Rect validRect = new Rect(1, 1, rowCount, colCount);

            for (int i = rects.size() - 1; i >= 0; --i) {
                Rect newRect = TableControl.intersect(rects.get(i), validRect);
                if (TableControl.isNonEmptyRect(newRect)) {
                    rects.set(i, newRect);
                } else {
                    rects.remove(i);
                }
            }

            rects.sort(TableControl.MERGE_ORDER);
            this.mergedRects = rects;
        }
    }

    /**
     * Computes, in millimetres, each visible cell's position and span and the grid-line bands
     * between cells, broken wherever a merge covers them.
     */
    public class TableLayout {
        public final SortedArrayList<RectF> cellRects = new SortedArrayList<>();
        public final Map<LabelControl, CellBounds> cellBoundsMap = new HashMap<>();
        public final int rowCount;
        public final int colCount;

        /**
         * Gives null for a null child and for any child not laid out, such as covered or hidden
         * cells.
         */
        public CellBounds boundsOf(LabelControl child) {
            if (child == null) {
                return null;
            } else {
                return !this.cellBoundsMap.containsKey(child) ? null : this.cellBoundsMap.get(child);
            }
        }

        public TableLayout() {
            ValueList heights = TableControl.this.getRowHeights();
            ValueList widths = TableControl.this.getColumnWidths();
            int numCols = widths.size();
            this.rowCount = TableControl.this.getRowCount();
            this.colCount = TableControl.this.getColumnCount();
            Rect tableRect = new Rect(1, 1, this.rowCount, this.colCount);
            // mergeTable marks merged cells; mergeColTable[r][c] suppresses the line below cell
            // (r, c) and mergeRowTable[r][c] the line to its right.
            Rect[][] mergeTable = new Rect[this.rowCount][];
            boolean[][] mergeColTable = new boolean[this.rowCount][];
            boolean[][] mergeRowTable = new boolean[this.rowCount][];

            for (int r = 0; r < this.rowCount; ++r) {
                mergeTable[r] = new Rect[this.colCount];
                mergeColTable[r] = new boolean[this.colCount];
                mergeRowTable[r] = new boolean[this.colCount];
            }

            // Cells covered by a merge hold tableRect; the merge's first cell holds the merged range.
            RectList merged = (RectList) TableControl.this.getValueOf(TableControl.MERGED_CELLS);

            // Walking backwards writes earlier ranges last, so they prevail where ranges overlap.
            for (int m = merged.size() - 1; m >= 0; --m) {
                Rect range = TableControl.intersect(merged.get(m), tableRect);
                if (TableControl.isNonEmptyRect(range)) {
                    for (int r = range.left - 1; r < range.right; ++r) {
                        for (int c = range.top - 1; c < range.bottom; ++c) {
                            mergeTable[r][c] = tableRect;
                        }
                    }

                    // The range is clipped, so its bounds index the arrays safely.
                    mergeTable[range.left - 1][range.top - 1] = range;
                }
            }

            // Every child in the list-size grid is visited: covered cells become Invisible, cells
            // beyond the counts Gone, and the rest Visible.
            for (int r = heights.size() - 1; r >= 0; --r) {
                for (int c = numCols - 1; c >= 0; --c) {
                    Object child = TableControl.this.getChild(r * numCols + c);
                    if (child instanceof LabelControl) {
                        LabelControl labChild = (LabelControl) child;
                        if (r < this.rowCount && c < this.colCount) {
                            if (mergeTable[r][c] == tableRect) {
                                labChild.setVisibility(LabelControl.Visibility.Invisible);
                            } else {
                                labChild.setVisibility(LabelControl.Visibility.Visible);
                            }
                        } else {
                            labChild.setVisibility(LabelControl.Visibility.Gone);
                        }
                    }
                }
            }

            // Cells start one line in from the top and left edges, and each later one sits a line
            // after its neighbour.
            float spacing = TableControl.this.getCellSpacing();
            float y = spacing;

            for (int r = 0; r < this.rowCount; ++r) {
                float h = heights.get(r).value;
                float x = spacing;

                for (int c = 0; c < this.colCount; ++c) {
                    float w = widths.get(c).value;
                    Rect cellRect = mergeTable[r][c];
                    if (cellRect != tableRect) {
                        Object child = TableControl.this.getChild(r * numCols + c);
                        if (child instanceof LabelControl) {
                            float w1;
                            float h1;
                            if (cellRect != null) {
                                w1 = w;
                                // A master's width adds each further column and the line before
                                // it: columns 1..2 of width 8 with 0.25 lines give 8 + 0.25 + 8 =
                                // 16.25.
                                for (int col = cellRect.top; col < cellRect.bottom; ++col) {
                                    w1 += spacing + widths.get(col).value;

                                    for (int rc = cellRect.left - 1; rc < cellRect.right; ++rc) {
                                        // Marks the lines to the right of every spanned column but
                                        // the last, in all spanned rows.
                                        mergeRowTable[rc][col - 1] = true;
                                    }
                                }

                                h1 = h;
                                for (int row = cellRect.left; row < cellRect.right; ++row) {
                                    h1 += spacing + heights.get(row).value;

                                    for (int rc = cellRect.top - 1; rc < cellRect.bottom; ++rc) {
                                        // Marks the lines below every spanned row but the last, in
                                        // all spanned columns.
                                        mergeColTable[row - 1][rc] = true;
                                    }
                                }
                            } else {
                                w1 = w;
                                h1 = h;
                            }

                            LabelControl labChild = (LabelControl) child;
                            // A span of 16.25 at x 0.25 gives a child at 0.5 of width 15.75. Spans
                            // under 1 get width 0.5, centred when at least 0.5 and flush left
                            // below that.
                            if (w1 >= 1.0F) {
                                labChild.setX(x + 0.25F);
                                labChild.setWidth(w1 - 0.5F);
                            } else if (w1 >= 0.5F) {
                                labChild.setX((w1 - 0.5F) / 2.0F + x);
                                labChild.setWidth(0.5F);
                            } else {
                                labChild.setX(x);
                                labChild.setWidth(0.5F);
                            }

                            if (h1 >= 1.0F) {
                                labChild.setY(y + 0.25F);
                                labChild.setHeightInternal(h1 - 0.5F);
                            } else if (h1 >= 0.5F) {
                                labChild.setY((h1 - 0.5F) / 2.0F + y);
                                labChild.setHeightInternal(0.5F);
                            } else {
                                labChild.setY(y);
                                labChild.setHeightInternal(0.5F);
                            }

                            // Bounds hold the full span without the inset, so drawChild's
                            // background covers the whole cell.
                            this.cellBoundsMap.put(labChild, new CellBounds(x, y, w1, h1));
                        }
                    }

                    // Advances by the single column even for a master; covered cells are skipped
                    // but still step x.
                    x += w + spacing;
                }

                y += h + spacing;
            }

            SortedArrayList<RectF> lines = new SortedArrayList<>();
            float lineX = 0.0F;
            float lineY = 0.0F;

            // Horizontal grid lines, broken where a merged cell spans them.
            for (int r = 0; r < this.rowCount - 1; ++r) {
                // The band below row r starts after row r and the line above it, so it runs from
                // lineY to lineY + spacing.
                lineY += heights.get(r).value + spacing;
                int c = 0;
                float x = spacing;
                while (c < this.colCount) {
                    float start;
                    // Skips covered columns to find where a segment starts; −1 marks that none
                    // remained, and the check after the loop stops before it is used.
                    while (true) {
                        if (c >= this.colCount) {
                            start = -1.0F;
                            break;
                        }

                        float w = widths.get(c).value;
                        if (!mergeColTable[r][c]) {
                            start = x;
                            break;
                        }

                        ++c;
                        x += w + spacing;
                    }

                    if (c >= this.colCount) {
                        break;
                    }

                    // Extends the segment until a covered column, ending it at that column's left
                    // edge.
                    while (c < this.colCount) {
                        float w = widths.get(c).value;
                        if (mergeColTable[r][c]) {
                            lines.add(new RectF(start, lineY, x, lineY + spacing));
                            break;
                        }

                        ++c;
                        x += w + spacing;
                    }

                    if (c >= this.colCount) {
                        // A segment running to the last column ends at that column's right edge,
                        // one line short of x.
                        lines.add(new RectF(start, lineY, x - spacing, lineY + spacing));
                    }
                }
            }

            // Vertical grid lines, broken where a merged cell spans them.
            for (int c = 0; c < this.colCount - 1; ++c) {
                // Vertical bands mirror the horizontal ones, scanning rows down each line between
                // columns.
                lineX += widths.get(c).value + spacing;
                int r = 0;
                float yPos = spacing;
                while (r < this.rowCount) {
                    float start;
                    while (true) {
                        if (r >= this.rowCount) {
                            start = -1.0F;
                            break;
                        }

                        float h = heights.get(r).value;
                        if (!mergeRowTable[r][c]) {
                            start = yPos;
                            break;
                        }

                        ++r;
                        yPos += h + spacing;
                    }

                    if (r >= this.rowCount) {
                        break;
                    }

                    while (r < this.rowCount) {
                        float h = heights.get(r).value;
                        if (mergeRowTable[r][c]) {
                            lines.add(new RectF(lineX, start, lineX + spacing, yPos));
                            break;
                        }

                        ++r;
                        yPos += h + spacing;
                    }

                    if (r >= this.rowCount) {
                        // A segment running to the last row ends at that row's bottom edge.
                        lines.add(new RectF(lineX, start, lineX + spacing, yPos - spacing));
                    }
                }
            }

            LabelViewSettings settings = TableControl.this.getHistory();
            Iterator iterator = lines.iterator();

            // Line bands are converted to pixels once here, so drawContent can paint them
            // directly.
            while (iterator.hasNext()) {
                RectF line = (RectF) iterator.next();
                this.cellRects.add(new RectF(settings.mmToPixels(line.left), settings.mmToPixels(line.top), settings.mmToPixels(line.right), settings.mmToPixels(line.bottom)));
            }

        }

        /**
         * Wraps one cell's span in millimetres.
         */
        public class CellBounds {
            public final RectF bounds;

            public CellBounds(RectF bounds) {
                this.bounds = bounds;
            }

            /**
             * Builds the rectangle from a corner and a size, so right is x1 + w and bottom is y1 +
             * h.
             */
            public CellBounds(float x1, float y1, float w, float h) {
                this.bounds = new RectF(x1, y1, w + x1, h + y1);
            }
        }
    }
}
