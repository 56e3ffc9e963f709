/*
 * Page logic attached to a list activity: it forwards activity callbacks through its superclass
 * and drives the activity's list view and refresh layout. Menu content goes through setMenu or
 * setMenuItems, which pad the item list with MarginItem entries at both ends and then hand an
 * adapter to setMenuAdapter. That method keeps the first MenuAdapter and copies later ones into
 * it, while setAdapter drops it so the next menu installs a fresh one. activity and listView are
 * dereferenced without checks, so both must be set before these methods run.
 */
package com.syrovia.view;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.common.ArrayUtil;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.MenuItem2;

import java.util.List;

public abstract class DzListViewPage extends DzActivity.ForwardingActivityCallback {
    public DzListViewActivity activity;

    public DzListView listView;

    public MenuAdapter menuAdapter;

    public DzListViewPage(DzActivity.ActivityCallback activity) {
        super(activity);
    }

    public void stopRefresh() {
        // Turns refreshing off only when it is currently on.
        if (activity.refreshLayout.isRefreshing()) {
            activity.refreshLayout.setRefreshing(false);
        }
    }

    public void onTitleOption2Click(View v) {
    }

    public void onTitleOption3Click(View v) {
    }

    public void onTitleOptionClick(View v) {
    }

    public void setAdapter(ListAdapter adapter) {
        // Clearing menuAdapter makes the next setMenuAdapter call attach its adapter instead of
        // copying into one the list no longer shows.
        menuAdapter = null;
        listView.setAdapter(adapter);
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        // Example: the first call attaches adapter A; a later call with B copies B's content into
        // A and refreshes, so the list keeps showing A.
        if (menuAdapter == null) {
            listView.setAdapter(menuAdapter = adapter);
        } else {
            // Reuse the existing adapter and refresh the list
            menuAdapter.copyFrom(adapter);
            listView.refreshData();
        }
    }

    public void setMenu(MenuBuilder builder) {
        if (builder != null) {
            List<MenuItem2> lstItems = builder.getItems();
            if (!ArrayUtil.isEmpty(lstItems)) {
                // Each do/while(false) runs once, and break skips the insert when that end is
                // already a MarginItem. The builder's list is changed in place: items [a, b]
                // become [margin 0, a, b, margin 0].
                do {
                    if (lstItems.get(0) instanceof MarginItem) {
                        break;
                    }
                    lstItems.add(0, new MarginItem(0));
                } while (false);
                do {
                    if (lstItems.get(lstItems.size() - 1) instanceof MarginItem) {
                        break;
                    }
                    lstItems.add(new MarginItem(0));
                } while (false);
            }
            setMenuAdapter(builder.createAdapter());
        }
    }

    public void setMenuItems(List<MenuItem2> lstItems) {
        if (!ArrayUtil.isEmpty(lstItems)) {
            do {
                if (lstItems.get(0) instanceof MarginItem) {
                    break;
                }
                // The leading margin here is 16 where setMenu uses 0; the trailing margin is 0 in
                // both. A list ArrayUtil treats as empty gets no margins and is still wrapped in
                // an adapter.
                lstItems.add(0, new MarginItem(16));
            } while (false);
            do {
                if (lstItems.get(lstItems.size() - 1) instanceof MarginItem) {
                    break;
                }
                lstItems.add(new MarginItem(0));
            } while (false);
        }
        setMenuAdapter(new MenuAdapter(lstItems));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
    }

    public void setRefreshEnabled(boolean enabled) {
        activity.refreshLayout.setEnabled(enabled);
    }
}
