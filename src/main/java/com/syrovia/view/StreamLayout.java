/*
 * Flow layout that places its children left to right and wraps to a new row when the running width
 * reaches the available width. Children come from a StringListAdapter: on a data change,
 * DataObserver rebuilds all child views and clears rows. The next onMeasure, which computes rows
 * only while that list is empty, then groups the children into rows and sums their height.
 * onLayout places each row from the rows and totalHeight left by that measure, so measuring must
 * come first.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DisplayUtils;

import app.panel.DataSetObserver;
import app.panel.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平宽度优先合并的布局
 *
 */
public class StreamLayout extends ViewGroup {

    /**
     * Default gaps in dp. The constructor converts them to pixels and lets XML attributes override
     * them, so after construction both fields hold pixels.
     */
    public int horizontalSpace = 5, verticalSpace = 5;//dp

    public StreamLayout(Context context) {
        this(context, null);
    }

    public StreamLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public StreamLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.StreamLayout);
        horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.StreamLayout_horizontalSpace,
                DisplayUtils.dpToPx(context, horizontalSpace));
        verticalSpace = typedArray.getDimensionPixelSize(R.styleable.StreamLayout_verticalSpace,
                DisplayUtils.dpToPx(context, verticalSpace));
        typedArray.recycle();
    }


    public StringListAdapter adapter;
    public DataSetObserver observer;
    public List<List<View>> rows = new ArrayList<>();

    /**
     * Detaches the observer from the previous adapter before attaching a new one. setAdapter
     * itself adds no child views; they are created when the observer's onChanged runs.
     */
    public void setAdapter(StringListAdapter adapter) {
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            observer = new DataObserver();
            this.adapter.registerDataObserver(observer);
            requestLayout();
        }
    }

    public class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Replaces the item views and rows with one newly created view per item, passing a
            // null convertView, then asks for layout, which builds the rows again.
            removeAllViews();
            rows.clear();
            int count = adapter.getCount();
            if (count > 0) {
                View itemView;
                for (int i = 0; i < count; i++) {
                    itemView = adapter.getView(i, null, StreamLayout.this);
                    if (itemView != null) {
                        addView(itemView);
                    }
                }
            }
            requestLayout();
        }

    }

    /**
     * Running state of the row grouping in onMeasure. totalHeight is also read by onLayout and
     * reused by later measures that skip regrouping.
     */
    public int rowWidth, measuredWidth, totalHeight;

    public List<View> currentRow;//the current row views

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Rows are regrouped only when the list is empty, i.e. on the first measure after a data
        // change. Later measures reuse the old rows and height even if the width has changed.
        if (rows.size() == 0) {
            // this is first measure since the items were set
            rowWidth = 0;
            totalHeight = 0;
            currentRow = null;

            int width = widthSpaceSize;
            int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);


            View view;
            int itemWidth, itemHeight;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                view = getChildAt(i);
                // measure each item for its width and height
                view.measure(
                        MeasureSpec.makeMeasureSpec(width,
                                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                        MeasureSpec.makeMeasureSpec(height,
                                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode));
                // A parent size in EXACTLY mode becomes AT_MOST for children, so each child takes
                // its own size, up to the full width and height.
                itemWidth = view.getMeasuredWidth();
                itemHeight = view.getMeasuredHeight();

                // Example with 300 px free, 10 px spacing and widths 120, 120, 100: the running
                // width goes to 120, then 130 after the gap, then 250 and 260, then 360, which is
                // 300 or more, so the third child starts row two at 100.
                rowWidth += itemWidth;
                if (currentRow == null) {
                    currentRow = new ArrayList<>();
                    rows.add(currentRow);
                    // The first row adds its opening child's height plus the top padding.
                    totalHeight += itemHeight + getPaddingTop();
                }


                if (rowWidth >= widthSpaceSize) {
                    currentRow = new ArrayList<>();
                    rows.add(currentRow);
                    rowWidth = itemWidth;
                    // Each new row adds the height of the child that opens it plus the vertical
                    // gap; the other children in that row do not change the total.
                    totalHeight += itemHeight + verticalSpace;
                }
                // Adds the child and reserves one horizontal gap after it.
                if (!currentRow.contains(view)) {
                    currentRow.add(view);
                    rowWidth += horizontalSpace;
                }
            }
            totalHeight += getPaddingBottom();
        }
        // The width is the spec size whatever its mode, and the height is the computed total.
        setMeasuredDimension(measuredWidth = MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        for (int i = 0; i < rows.size(); i++) {
            List<View> row = rows.get(i);
            // Rows are spaced evenly over the content height plus one gap. For example, paddings
            // of 8, a vertical gap of 10 and two rows of 40 px give totalHeight 106 and a step of
            // (106 - 16 + 10) / 2 = 50, so the rows start at 8 and 58.
            int testTop = top + (totalHeight - getPaddingBottom() - getPaddingTop() + verticalSpace)
                    / rows.size() * i;
            int testLeft = left;
            for (int j = 0; j < row.size(); j++) {
                View child = row.get(j);
                child.layout(testLeft, testTop,
                        testLeft + child.getMeasuredWidth(),
                        testTop + child.getMeasuredHeight());
                // Children are top-aligned within their row, and each is followed by one
                // horizontal gap.
                testLeft += child.getMeasuredWidth() + horizontalSpace;
            }
        }
    }
}
