/*
 * Shows a titled single-choice list with OK and cancel buttons and reports the outcome through the
 * overridable onConfirm and onCancel hooks. The constructor wraps each given object as a menu
 * item, builds the list adapter from them and pre-checks the item at the given index. OK passes
 * the checked item's position in items to onConfirm and closes, while cancel only closes. Each
 * close reaches onHideStart, which calls onCancel unless confirmed was set first.
 */
package com.syrovia.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syrovia.view.menu.ContentItem;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.view.menu.MenuBuilder;
import com.syrovia.view.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection popup view.
 */
public class ConfirmListPopup extends PopupViewStack.PopupView {
    public List<MenuItem2> items;
    public DzListView listView;
    /**
     * Set just before onConfirm so that the close that follows does not also report a cancel.
     */
    public boolean confirmed;

    public ConfirmListPopup(DzActivity activity, Object title, Iterable<?> items, int index) {
        this(activity, title, null, null, items, index);
    }

    public ConfirmListPopup(DzActivity activity, Object title, Object ok, Object cancel, Iterable<?> items, int index) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_view_list_confirm, null), true, true);

        ViewHelper.setTextObject(((TextView) rootView.findViewById(R.id.tv_confirm_title)), title);
        if (ok != null) ViewHelper.setTextObject(((TextView) rootView.findViewById(R.id.tv_confirm_ok)), ok);
        if (cancel != null) ViewHelper.setTextObject(((TextView) rootView.findViewById(R.id.tv_confirm_cancel)), cancel);

        this.items = new ArrayList<>();
        if (items != null) {
            for (Object o : items) {
                MenuItem2 item = ContentItem.asItem(o);
                this.items.add(item);
            }
        }

        listView = ((DzListView) rootView.findViewById(R.id.lv_opt_container));
        MenuAdapter adapter = ContentItem.buildGroup(this.items, false, true);
        listView.setAdapter(adapter);

        // An out-of-range index selects the last item; with 3 items, -1 and 7 both become 2.
        if (index < 0 || index >= this.items.size()) index = this.items.size() - 1;

        List<MenuItem2> realItems = adapter.getItems();
        // The adapter returns its own item list, so the chosen item is located in it with indexOf
        // instead of reusing the position in items.
        int realIndex = realItems.indexOf(this.items.get(index));
        if (realIndex >= 0) {
            listView.setItemChecked(realIndex, true);
            int pos = MenuBuilder.getSelectionPosition(realItems, realIndex);
            // Scrolls only for a position past the first, since position 0 is already at the top.
            if (pos > 0) {
                listView.setSelection(pos);
            }
        }

        ((TextView) rootView.findViewById(R.id.tv_confirm_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object item = listView.getCheckedItem();
                // Maps the checked adapter entry back to its position in items; with nothing
                // checked, or an entry not in items, the result is -1, the click is ignored and
                // the popup stays open.
                int pos = ConfirmListPopup.this.items.indexOf(item);
                if (pos >= 0) {
                    confirmed = true;
                    onConfirm(pos);
                    closeWithAnimation();
                }
            }
        });

        rootView.findViewById(R.id.tv_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
    }

    /**
     * Runs for every close, including the cancel button, so the confirmed flag is what separates
     * the two outcomes.
     */
    @Override
    public void onHideStart() {
        if (!confirmed) onCancel();
    }

    public void onConfirm(int index) {
    }

    public void onCancel() {
    }
}
