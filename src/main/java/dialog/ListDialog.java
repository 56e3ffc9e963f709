/*
 * Builds the list dialog on the dialog_list layout. The Builder hides the confirm button, puts a
 * ListAdapter in the RecyclerView and reacts to row clicks. setList replaces the adapter's strings
 * and refreshes every row. A row click dismisses the dialog first, then passes the position and
 * the string at that position to listener. The adapter's holders bind text from the shared items
 * list and apply itemColorRes when it is nonzero.
 */
package dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.xuanma.R;

import java.util.ArrayList;
import java.util.List;

import core.RecyclerListeners;
import x5.MenuDialogs;

/**
 * The list dialog: a title over rows of text and a cancel button; tapping a row dismisses the
 * dialog and hands its position and text to the listener.
 */
public final class ListDialog {
    private ListDialog() {
    }

    /** The list dialog's callback under the name its callers use. */
    public interface Listener<T> extends MenuDialogs.MenuCallback<T> {
    }

    public static class Builder extends CommonDialogs.CommonDialogBuilder<Builder> {
        public final ListAdapter adapter;
        public MenuDialogs.MenuCallback<String> listener;

        public Builder(Context context) {
            super(context, R.layout.dialog_list);
            // There is no confirm step here: a choice is made by tapping a row, and the cancel
            // button reports through onCancel.
            confirmView.setVisibility(android.view.View.GONE);
            adapter = new ListAdapter(context);
            adapter.setOnItemClickListener((recyclerView, itemView, position) -> {
                dialog.dismiss();
                if (listener != null) {
                    // The position indexes adapter.items, which setList keeps in step with the
                    // rows shown.
                    listener.onSelected(dialog, position, adapter.items.get(position));
                }
            });
            RecyclerView listView = findViewById(R.id.dialog_list);
            listView.setAdapter(adapter);
        }

        public Builder setList(List<String> items) {
            // Clearing before adding makes a second call replace the rows rather than append. Only
            // the elements are taken; the caller's list object is not kept.
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
            return this;
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public static class ListAdapter extends RecyclerListeners<ListAdapter.ItemHolder> {
        public final List<String> items = new ArrayList<>();
        /** The rows' text colour; 0 keeps the layout's. */
        @ColorRes
        public int itemColorRes;

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder();
        }

        public final class ItemHolder extends RecyclerListeners<ItemHolder>.BaseHolder {
            public final TextView textView;

            public ItemHolder() {
                super(R.layout.dialog_list_item);
                textView = findViewById(R.id.dialog_item_text);
            }

            @Override
            public void bind(int position) {
                textView.setText(items.get(position));
                // The colour is resolved through ContextCompat on each bind; a value of 0 leaves
                // the layout's colour alone.
                if (itemColorRes != 0) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), itemColorRes));
                }
            }
        }
    }
}
