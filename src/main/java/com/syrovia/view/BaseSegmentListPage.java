/*
 * Base page that pairs a title bar, a segment control and a list: segment calls are forwarded
 * straight to segmentView, and the page manages which adapter listView shows. The title-option and
 * segment-selection handlers are empty hooks for subclasses to override. The adapter field tracks
 * only a MenuAdapter installed through setMenuAdapter. The segment methods need segmentView
 * assigned first, and the list methods need listView.
 */
package com.syrovia.view;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.ItemActions;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.MenuItem2;

import java.util.List;

public abstract class BaseSegmentListPage extends DzActivity.ForwardingActivityCallback {

    public GroupListActivity titleBar;
    public DzListView listView;
    public MenuAdapter adapter;
    public IOSSegmentView segmentView;

    public BaseSegmentListPage(DzActivity.ActivityCallback p) {
        super(p);
    }

    /// TitleBar 事件

    /**
     * 点击Title选项事件
     */
    public void onTitleOptionClick(View v) {

    }


    /**
     * 点击Title选项2事件
     */
    public void onTitleOption2Click(View v) {

    }

    /**
     * 点击Title选项3事件
     */
    public void onTitleOption3Click(View v) {

    }

    /// Segment 事件

    public boolean isSegmentEnabled(int index) {
        return segmentView.isSegmentEnabled(index);
    }

    public void onSegmentSelected(View v, int index, int binH, ItemActions.ActionType actionType) {

    }


    public void setSegments(Object text) {
        segmentView.setSegments(text);
    }

    public void setSegments(String text) {
        segmentView.setSegments(text);
    }

    public void setSegments(CharSequence[] items) {
        segmentView.setSegments(items);
    }

    public void setSegments(Iterable<?> iter) {
        segmentView.setSegments(iter);
    }

    public int getSelectedSegment() {
        return segmentView.getSelectedIndex();
    }

    public void setSelectedSegment(int i) {
        segmentView.setSelectedIndex(i);
    }

    public void setSegmentEnabled(int i, boolean enabled) {
        segmentView.setSegmentEnabled(i, enabled);
    }

    public void setTitle2(CharSequence txt) {
        segmentView.selectSegment(txt);
    }

    public void addSegment(Object s) {
        segmentView.selectSegmentByTag(s);
    }

    public void setListAdapter(ListAdapter adapter) {
        // Clearing the field records that the list now holds a non-menu adapter, so a later
        // setMenuAdapter attaches its argument instead of copying into an adapter the list no
        // longer shows.
        this.adapter = null;
        listView.setAdapter(adapter);
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        if (this.adapter == null) {
            listView.setAdapter(this.adapter = adapter);
        } else {
            this.adapter.copyFrom(adapter);
            listView.refreshData();
        }
    }

    public void setMenu(MenuBuilder builder) {
        setMenuAdapter(builder.createAdapter());
    }

    public void setMenuItems(List<MenuItem2> items) {
        // Changes the caller's list in place, so it must be modifiable. For example, [A, B]
        // becomes [Margin, A, B, Margin], while an existing MarginItem at either end is kept. An
        // empty list gets no margins.
        if (items.size() > 0) {
            // 首尾加间隔线
            if (!(items.get(0) instanceof MarginItem)) {
                items.add(0, new MarginItem(0));
            }
            if (!(items.get(items.size() - 1) instanceof MarginItem)) {
                items.add(new MarginItem(0));
            }
        }
        setMenuAdapter(new MenuAdapter(items));
    }


}
