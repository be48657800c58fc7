/*
 * Stand-in for the sticky-headers library (no version is served): a LinearLayoutManager that pins
 * the current section's header row, the nearest StickyHeader item at or above the first visible
 * row, over the list in the provider's parent view. The header row is made and bound through the
 * list's own adapter.
 */
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.a.b_2;
import com.brandongogetap.stickyheaders.exposed.StickyHeader;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {

    private final b_2 headerProvider;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder headerHolder;

    public StickyLayoutManager(Context context, b_2 headerProvider) {
        super(context);
        this.headerProvider = headerProvider;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateStickyHeader();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateStickyHeader();
        return scrolled;
    }

    private void updateStickyHeader() {
        List<?> items = headerProvider.a();
        int position = -1;
        for (int i = Math.min(findFirstVisibleItemPosition(), items.size() - 1); i >= 0; i--) {
            if (items.get(i) instanceof StickyHeader) {
                position = i;
                break;
            }
        }
        ViewGroup parent = headerProvider.b();
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (position < 0 || adapter == null || position >= adapter.getItemCount()) {
            // Hidden, not removed: this runs while the parent lays out its children.
            if (headerHolder != null) {
                headerHolder.itemView.setVisibility(View.GONE);
            }
            return;
        }
        if (headerHolder == null) {
            headerHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
            // The pinned copy is not a row of the list, so it takes no row clicks.
            headerHolder.itemView.setOnClickListener(null);
            headerHolder.itemView.setClickable(false);
        }
        if (headerHolder.itemView.getParent() == null) {
            parent.addView(headerHolder.itemView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerHolder.itemView.setVisibility(View.VISIBLE);
        adapter.bindViewHolder(headerHolder, position);
    }
}
