package core;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's RecyclerView adapter base: holders built from a layout id, item and child click
 * listeners, and a layout manager set on the attached RecyclerView when it has none.
 * core.CoreAdapter, core.RecyclerAdapter, framework.BaseAdapter, framework.RecyclerListeners and
 * ui.RecyclerListeners are this class under the names their callers use.
 */
public abstract class RecyclerListeners<VH extends RecyclerListeners<?>.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final Context context;
    public RecyclerView recyclerView;
    public OnItemClickListener itemClickListener;
    /** Child view id to its click listener. */
    public final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

    public RecyclerListeners(@NonNull Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(@StringRes int id) {
        return context.getString(id);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(position);
    }

    /**
     * The layout manager given to an attached RecyclerView that has none: a vertical list.
     */
    @NonNull
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(createLayoutManager(context));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Clicks on the child view with this id, in any row created from now on, go to the listener.
     */
    public void setOnChildClickListener(@IdRes int id, OnChildClickListener listener) {
        childClickListeners.put(id, listener);
    }

    public void addChildClickViewId(@IdRes int id, OnItemChildClickListener listener) {
        setOnChildClickListener(id, listener::onItemChildClick);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView recyclerView, View childView, int position);
    }

    /**
     * A row: its view comes from a layout id (inflated into the attached RecyclerView) or is given.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            this(LayoutInflater.from(context).inflate(id, recyclerView, false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            for (int i = 0; i < childClickListeners.size(); i++) {
                View child = itemView.findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
        }

        public abstract void bind(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            OnChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onChildClick(recyclerView, view, position);
            }
        }
    }

    /**
     * The row base the adapters' holders extend.
     */
    public abstract class BaseHolder extends ViewHolder {
        public BaseHolder(@LayoutRes int id) {
            super(id);
        }

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}
