/*
 * Shows a table that scrolls both ways, with every cell coming from one SimpleRecyclerAdapter
 * addressed by row and column. The corner cell (row 0, column 0) sits in firstItem, and the rest
 * of row 0 sits in the horizontal headerList. Each later row is an item of the vertical content
 * list, holding its column-0 cell and its own horizontal line list. PanelAdapter feeds the content
 * list and enrols the header and every row's line list in one set, so a horizontal scroll in any
 * of them is copied to all the others. HeaderAdapter fills a single row. A source must come from
 * the two-argument constructor or from setPanelAdapter before anything is bound.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.panel.SimpleRecyclerAdapter;

import java.util.HashSet;

/**
 * 两列滚动布局
 *
 */
public class ScrollablePanel extends FrameLayout {
    public RecyclerView headerList;
    public RecyclerView contentList;
    public FrameLayout firstItem;
    public PanelAdapter adapter;
    /**
     * Cell provider. It is null when the panel is built from XML until setPanelAdapter is called,
     * and while it is null initViews and fillFirstItem bind nothing.
     */
    public SimpleRecyclerAdapter source;

    public ScrollablePanel(Context context, SimpleRecyclerAdapter source) {
        super(context);
        // The source must be stored before initViews runs, because initViews builds the adapter
        // only when a source is present.
        this.source = source;
        initViews();
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScrollablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the panel layout into this view and sets up the lists. All three constructors call
     * it, but only the first has a source by then, so the other two leave adapter unset.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_scrollable_panel,
                this, true);

        contentList = findViewById(R.id.recycler_content_list);
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
        firstItem = findViewById(R.id.first_item);

        headerList = findViewById(R.id.recycler_header_list);
        headerList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false
        ));

        headerList.setHasFixedSize(true);
        if (source != null) {
            adapter = new PanelAdapter(source, contentList, headerList);
            contentList.setAdapter(adapter);
            fillFirstItem(source);
        }
    }

    /**
     * Rebinds the corner cell, the header row and all content rows. It does nothing before an
     * adapter exists.
     */
    public void refresh() {
        if (adapter != null) {
            fillFirstItem(source);
            adapter.refresh();
        }
    }

    /**
     * Makes a fresh holder for cell (0,0) on every call, using getSpanSize(0,0) as its view type,
     * binds it, and swaps it in as firstItem's only child.
     */
    public final void fillFirstItem(SimpleRecyclerAdapter source) {
        if (source != null) {
            RecyclerView.ViewHolder view = source.onCreateItem(firstItem, source.getSpanSize(0, 0));
            source.onBindItem(view, 0, 0);
            firstItem.removeAllViews();
            firstItem.addView(view.itemView);
        }
    }

    public void scrollContentTo(int index) {
        if (contentList != null) {
            contentList.scrollToPosition(index);
        }
    }

    /**
     * Reuses an existing PanelAdapter by swapping its source, which also reaches every
     * HeaderAdapter in the synced lists; otherwise it creates one and attaches it. In both cases
     * the corner cell is rebuilt from the new source.
     */
    public void setPanelAdapter(SimpleRecyclerAdapter source) {
        if (adapter != null) {
            adapter.setSource(source);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PanelAdapter(source, contentList, headerList);
            contentList.setAdapter(adapter);
        }
        this.source = source;
        fillFirstItem(source);
    }

    /**
     * Content-list adapter. Content position p shows source row p + 1, because row 0 is drawn by
     * headerList and firstItem.
     */
    public static class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.RowViewHolder> {
        public SimpleRecyclerAdapter source;
        public RecyclerView headerList;
        public RecyclerView contentList;
        /**
         * Every horizontal list that follows scrolling: headerList plus each row holder's line
         * list, added once when the holder is created. Nothing here removes entries.
         */
        public HashSet<RecyclerView> syncedLists = new HashSet<>();
        /**
         * -1 means nothing has been scrolled yet. A list bound later takes these values once a
         * scroll has been recorded, so a fresh row starts aligned with the rest.
         */
        public int firstVisiblePos = -1, firstVisibleOffset = -1;

        public PanelAdapter(SimpleRecyclerAdapter source, RecyclerView contentList, RecyclerView headerList) {
            this.source = source;
            this.headerList = headerList;
            this.contentList = contentList;
            // Binding headerList here puts it in syncedLists, so a later setSource also updates
            // its HeaderAdapter.
            bindRecycler(headerList);
            updateHeader();
        }

        /**
         * Builds a new set of headerList plus the line list of each row currently attached to the
         * content list. Unlike syncedLists, it leaves out row holders that are not on screen.
         */
        public final HashSet<RecyclerView> collectLists() {
            HashSet<RecyclerView> lists = new HashSet<>();
            lists.add(headerList);
            for (int i = 0; i < contentList.getChildCount(); i++) {
                View ref = contentList.getChildAt(i);
                RecyclerView list = (RecyclerView) ref.findViewById(R.id.recycler_line_list);
                lists.add(list);
            }
            return lists;
        }

        /**
         * Enrols a horizontal list in scroll syncing. It first jumps to the last recorded position
         * so it lines up with the others, then gets a touch listener that stops every list on
         * touch-down and a scroll listener that copies its scroll to the rest.
         */
        @SuppressLint("ClickableViewAccessibility")
        public void bindRecycler(RecyclerView recyclerView) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                if (firstVisiblePos >= 0)
                    manager.scrollToPositionWithOffset(firstVisiblePos, firstVisibleOffset);
            }
            syncedLists.add(recyclerView);
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    // A new finger on any list halts flings in all of them, so a list still
                    // coasting does not keep pushing its position onto the one being dragged.
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                        for (RecyclerView list : syncedLists) {
                            list.stopScroll();
                        }
                    }
                    // Returning false leaves the event to the RecyclerView's own touch handling.
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The first visible item and its left edge define the scroll state. For
                    // example, item 3 shifted 40 px off the left gives pos 3 and offset -40, and
                    // every other list is moved to item 3 at -40.
                    int pos = manager.findFirstVisibleItemPosition();
                    View view = manager.getChildAt(0);
                    // With no laid-out child there is no position to copy.
                    if (view == null) return;
                    int offset = manager.getDecoratedLeft(view);
                    for (RecyclerView list : syncedLists) {
                        if (recyclerView != list) {
                            manager = (LinearLayoutManager) list.getLayoutManager();
                            if (manager == null) continue;
                            // Recorded so that lists bound later start at the same place.
                            firstVisiblePos = pos;
                            firstVisibleOffset = offset;
                            manager.scrollToPositionWithOffset(pos, offset);
                        }
                    }

                }

            });
        }

        public void refresh() {
            updateHeader();
            notifyDataSetChanged();
        }

        public static class RowViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView lineList;
            public RecyclerView.ViewHolder innerHolder;
            public FrameLayout firstColumn;

            public RowViewHolder(@NonNull View itemView) {
                super(itemView);
                lineList = (RecyclerView) itemView.findViewById(R.id.recycler_line_list);
                firstColumn = (FrameLayout) itemView.findViewById(R.id.first_column_item);
                lineList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
        }


        @NonNull
        @Override
        public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RowViewHolder holder = new RowViewHolder(
                    LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.listitem_content_row, parent, false));
            bindRecycler(holder.lineList);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
            RecyclerView.Adapter headerAdapter = holder.lineList.getAdapter();
            if (headerAdapter == null) {
                headerAdapter = new HeaderAdapter(position + 1, source);
                holder.lineList.setAdapter(headerAdapter);
            } else {
                ((HeaderAdapter) headerAdapter).setLevel(position + 1);
                headerAdapter.notifyDataSetChanged();
            }
            if (holder.innerHolder == null) {
                holder.innerHolder = source.onCreateItem(holder.firstColumn,
                        source.getSpanSize(position + 1, 0));
                source.onBindItem(holder.innerHolder, position + 1, 0);
                holder.firstColumn.addView(holder.innerHolder.itemView);
            } else {
                source.onBindItem(holder.innerHolder, position + 1, 0);
            }
        }

        @Override
        public int getItemCount() {
            // One content row for each source row except row 0; for example, getSpanCount() of 10
            // gives 9 rows.
            return source.getSpanCount() - 1;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The new source must reach every HeaderAdapter, headerList's included, since each keeps
         * its own reference.
         */
        public void setSource(SimpleRecyclerAdapter source) {
            this.source = source;
            for (RecyclerView list : syncedLists) {
                if (list.getAdapter() instanceof HeaderAdapter) {
                    ((HeaderAdapter) list.getAdapter()).source = source;
                }
            }
            updateHeader();
        }

        /**
         * Gives headerList a level-0 HeaderAdapter on the first call and only notifies it
         * afterwards. It is skipped while there is no source.
         */
        public final void updateHeader() {
            if (source == null) return;
            if (headerList.getAdapter() == null) {
                RecyclerView.Adapter adapter = new HeaderAdapter(0, source);
                headerList.setAdapter(adapter);
            } else {
                headerList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills one horizontal row (level) with columns 1 onward. Position p shows column p + 1, since
     * column 0 is drawn outside the list.
     */
    public static class HeaderAdapter extends RecyclerView.Adapter {
        public SimpleRecyclerAdapter source;
        public int level;

        public HeaderAdapter(int level, SimpleRecyclerAdapter source) {
            this.level = level;
            this.source = source;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            source.onBindItem(holder, level, position + 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is the cell's span size, so source.onCreateItem receives a span size
            // as its second argument, the same as in fillFirstItem and for the first-column cell.
            return source.onCreateItem(parent, viewType);
        }

        public void setLevel(int level) {
            this.level = level;
        }

        @Override
        public int getItemCount() {
            // For example, getItemCount() of 5 gives 4 scrolling cells.
            return source.getItemCount() - 1;
        }

        @Override
        public int getItemViewType(int position) {
            return source.getSpanSize(level, position + 1);
        }

    }
}
