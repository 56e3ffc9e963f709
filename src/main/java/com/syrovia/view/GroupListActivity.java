/*
 * Hosts a screen with a segmented control and a list view, and hands both views, plus itself as
 * the title bar, to the callback when that callback is a BaseSegmentListPage. Title option clicks
 * first run the base handling and are then forwarded to that page. Segment changes arrive through
 * onAction and are passed on as onSegmentSelected. Callbacks of any other type get only the base
 * handling.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.ItemActions;

@SuppressLint("HandlerLeak")
public class GroupListActivity extends DzActivity implements ItemActions.ActionListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouplist_ios);

        listView = findViewById(R.id.lv_listview);
        segmentView = findViewById(R.id.lv_group);
        segmentView.setOnChangedListener(this);
        // The views are looked up before this point because the page receives these references. A
        // callback of another type never sees them.
        if (callback instanceof BaseSegmentListPage) {
            ((BaseSegmentListPage)callback).titleBar = this;
            ((BaseSegmentListPage)callback).listView = listView;
            ((BaseSegmentListPage)callback).segmentView = segmentView;
        }
    }

    /**
     * Opens this activity through showClass with the given callback, which onCreate and the click
     * handlers later inspect.
     */
    public static void launch(Context context, ActivityCallback callback) {
        showClass(GroupListActivity.class, context, callback);
    }

    public IOSSegmentView getSegmentView() {
        return segmentView;
    }

    public DzListView getListView() {
        return listView;
    }

    public DzListView listView;
    public IOSSegmentView segmentView;

	@Override
	public void onTitleOptionClick(View target) {
		// The base handling always runs first, whatever the callback type.
		super.onTitleOptionClick(target);
        if (callback instanceof BaseSegmentListPage) {
            ((BaseSegmentListPage) callback).onTitleOptionClick(target);
        }
	}

	@Override
	public void onTitleOption2Click(View target) {
		super.onTitleOption2Click(target);
        if (callback instanceof BaseSegmentListPage) {
            ((BaseSegmentListPage) callback).onTitleOption2Click(target);
        }
	}

	@Override
	public void onTitleOption3Click(View target) {
		super.onTitleOption3Click(target);
        if (callback instanceof BaseSegmentListPage) {
            ((BaseSegmentListPage) callback).onTitleOption3Click(target);
        }
	}

    @Override
    public void onAction(View target, int index, int Id, ItemActions.ActionType type) {
        if (callback instanceof BaseSegmentListPage) {
            ((BaseSegmentListPage)callback).onSegmentSelected(target, index, Id, type);
        }
    }
}
