/*
 * Builds a dialog of checkable rows on the dialog_list layout. SelectDialogBuilder puts a
 * SelectAdapter into the RecyclerView, and every setItems overload and alias ends in setData. The
 * adapter keeps the row strings and a sorted set of ticked positions. Row clicks go through
 * toggle, and bind reads the set to check each CheckedTextView. On confirm the builder takes
 * getSelectedData from the adapter and passes that map to listener.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.xuanma.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import core.RecyclerListeners;

/**
 * The select dialog: a list of texts to tick (several, or one after setSingleSelect); confirm
 * hands the ticked rows to the callback keyed by position.
 */
public class SelectDialogs extends x5.SelectDialogs {

    public static class SelectDialogBuilder extends CommonDialogs.CommonDialogBuilder<SelectDialogBuilder> {
        public final SelectAdapter adapter;
        /**
         * Same object as adapter.
         */
        public final SelectAdapter selectAdapter;
        public SelectCallback listener;

        public SelectDialogBuilder(Context context) {
            super(context, R.layout.dialog_list);
            adapter = new SelectAdapter(context);
            selectAdapter = adapter;
            RecyclerView listView = findViewById(R.id.dialog_list);
            listView.setAdapter(adapter);
        }

        public SelectDialogBuilder setItems(String... items) {
            return setItems(Arrays.asList(items));
        }

        public SelectDialogBuilder setItems(List<String> items) {
            adapter.setData(items);
            return this;
        }

        public SelectDialogBuilder setSelectItems(String... items) {
            return setItems(items);
        }

        public SelectDialogBuilder setList(String... items) {
            return setItems(items);
        }

        public SelectDialogBuilder setList(List<String> items) {
            return setItems(items);
        }

        @Override
        public void onConfirm() {
            if (listener != null) {
                listener.onSelected(dialog, adapter.getSelectedData());
            }
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public static class SelectAdapter extends RecyclerListeners<SelectAdapter.ItemHolder> {
        public final List<String> items = new ArrayList<>();
        /** Ticked positions, in order. */
        public final TreeSet<Integer> selected = new TreeSet<>();
        public boolean singleSelect;

        public SelectAdapter(Context context) {
            super(context);
            setOnItemClickListener((recyclerView, itemView, position) -> toggle(position));
        }

        public void setData(List<String> data) {
            items.clear();
            // New data clears every tick, since old positions would not match the new rows.
            selected.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * This only affects later setSelect and toggle calls; ticks already present stay as they
         * are.
         */
        public void setSingleSelect() {
            singleSelect = true;
        }

        /**
         * Ticks the given positions; positions outside the list are ignored.
         */
        public void setSelect(int... positions) {
            selected.clear();
            for (int position : positions) {
                // Out-of-range positions are skipped. In single mode the loop stops at the first
                // valid one. For example, setSelect(9, 2, 4) on five rows ticks only 2.
                if (position >= 0 && position < items.size()) {
                    selected.add(position);
                    if (singleSelect) {
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void setSelectedItems(int... positions) {
            setSelect(positions);
        }

        public void setSelectedPositions(int... positions) {
            setSelect(positions);
        }

        public void toggle(int position) {
            // Tapping a ticked row unticks it, in single mode too, so that mode can end with
            // nothing ticked.
            if (selected.contains(position)) {
                selected.remove(position);
            } else {
                if (singleSelect) {
                    // In single mode, ticking a row first drops the previous tick.
                    selected.clear();
                }
                selected.add(position);
            }
            // Every row is refreshed, because a single-mode tick may uncheck a row other than the
            // one tapped.
            notifyDataSetChanged();
        }

        public HashMap<Integer, String> getSelectedData() {
            HashMap<Integer, String> data = new HashMap<>();
            // The TreeSet yields positions in ascending order, but the HashMap result does not
            // keep that order. Each value is the row text at that position.
            for (int position : selected) {
                data.put(position, items.get(position));
            }
            return data;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
            return new ItemHolder();
        }

        public final class ItemHolder extends RecyclerListeners<ItemHolder>.BaseHolder {
            public final CheckedTextView textView;

            public ItemHolder() {
                super(R.layout.dialog_select_item);
                textView = findViewById(R.id.dialog_item_text);
            }

            @Override
            public void bind(int position) {
                textView.setText(items.get(position));
                textView.setChecked(selected.contains(position));
            }
        }
    }
}
