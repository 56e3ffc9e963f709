/*
 * Base for list rows that pair a name with an IOSSegmentView selector; subclasses choose the
 * layout and any value text derived from the selection. The chosen index lives in segmentIndex,
 * and initView applies it to the segment view. While the row is attached, a listener copies each
 * user change back into the field and then calls onSegmentChanged. The listener is removed on
 * detach.
 */
package com.syrovia.view.menu;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.ViewHelper;
import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.ItemActions;

import com.syrovia.view.R;

@SuppressLint("InflateParams")
public abstract class SegmentItem extends GroupItem {
    /**
     * Passed as is to IOSSegmentView.setSegments on each bind.
     */
    public Object segments;
    public int segmentIndex = 0;
    /**
     * 0 keeps the segment view's own colors; any other value is applied both as the normal
     * foreground and as the selected background.
     */
    public int selectedColor = 0;

    public abstract int getLayoutId4();

    public abstract Object getValueText();

    public SegmentItem(Object name,int segmentIndex, Object segments) {
        // Puts null in the first slot of the four-argument constructor, so name ends up as the
        // superclass's second argument.
        this((Object) null, name, segmentIndex, segments);
    }

    public SegmentItem(Object name, Object value,Object center, int segmentIndex, Object segments) {
        super(name, value, center);
        this.segmentIndex = segmentIndex;
        this.segments = segments;
    }

    /**
     * Despite the parameter names, name and value go straight to the two-argument superclass
     * constructor, which subclasses call with an icon and a name in that order.
     */
    public SegmentItem(Object name, Object value, int segmentIndex, Object segments) {
        super(name, value);
        this.segmentIndex = segmentIndex;
        this.segments = segments;
    }

    public SegmentItem(Object name, Object value, Object center, int segmentIndex, Object segments, int selectedColor) {
        super(name, value, center);
        this.segmentIndex = segmentIndex;
        this.segments = segments;
        this.selectedColor = selectedColor;
    }

    /**
     * Hook for subclasses, run after segmentIndex already holds newIndex; empty by default.
     */
    public void onSegmentChanged(View view, int oldIndex, int newIndex, ItemActions.ActionType actionType) {
    }

    public IOSSegmentView getSegmentView() {
        return (IOSSegmentView) this.getChild(R.id.listitem_segment);
    }

    public int getSegmentIndex() {
        return this.segmentIndex;
    }

    /**
     * Does nothing when the index is unchanged. With no bound segment view, only the field changes
     * and the next initView applies it; otherwise the selection and the value text are updated in
     * place.
     */
    public void setSegmentIndex(int segmentIndex) {
        if (this.segmentIndex != segmentIndex) {
            this.segmentIndex = segmentIndex;
            IOSSegmentView segmentView = getSegmentView();
            if (segmentView != null) {
                segmentView.setSelectedIndex(segmentIndex);
                TextView value = (TextView) this.getChild(R.id.listitem_value);
                if (value != null) {
                    value.setVisibility(ViewHelper.setTextObject(value, this.getValueText()) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId4(), null);
        }

        ImageView beginIcon = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView name = (TextView) view.findViewById(R.id.listitem_name);
        TextView value = (TextView) view.findViewById(R.id.listitem_value);
        LinearLayout line1 = (LinearLayout) view.findViewById(R.id.listview_item_line1);
        IOSSegmentView segmentView = (IOSSegmentView) view.findViewById(R.id.listitem_segment);

        if (name == null) {
            return null;
        }
        beginIcon.setVisibility(ViewHelper.setImageObject(beginIcon, this.beginIcon) ? View.VISIBLE : View.GONE);
        ViewHelper.setTextObject(name, getShownName());

        if (line1 != null) {
            // The first line stays visible for every subclass except SegmentValueItem3.
            line1.setVisibility(!(this instanceof SegmentValueItem3)?View.VISIBLE:View.GONE);
        }

        value.setVisibility(ViewHelper.setTextObject(value, getValueText()) ? View.VISIBLE : View.GONE);

        segmentView.setSegments(segments);
        segmentView.setSelectedIndex(this.segmentIndex);
        if(selectedColor != 0){
            segmentView.setForegroundNormal(selectedColor);
            segmentView.setBackgroundSelected(selectedColor);
        }
        return view;

    }

    @Override
    public void onAttachedToWindow(final View view) {
        super.onAttachedToWindow(view);
        IOSSegmentView segmentView = getSegmentView();
        if (segmentView != null) {

            // Reacts only while the item still has a view; the field is updated before the hook
            // runs.
            segmentView.setOnChangedListener(new ItemActions.ActionListener() {
                @Override
                public void onAction(View v, int oldIndex, int newIndex, ItemActions.ActionType actionType) {
                    View nView = SegmentItem.this.getView();
                    if (nView != null) {
                        setSegmentIndex(newIndex);
                        onSegmentChanged(v, oldIndex, newIndex, actionType);
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow(View view) {
        IOSSegmentView segmentView = getSegmentView();
        if (segmentView != null) {
            // Clearing the listener on detach keeps a reused segment view from reporting changes
            // to this item.
            segmentView.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }
}
