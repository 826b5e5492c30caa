/*
 * Wraps a RecyclerView in a FrameLayout inside a SwipeRefreshLayout, and shows the caller's
 * adapter through FooterAdapter, which adds one footer row at the end. Since the footer comes
 * last, dataObserver can pass the caller's change notifications on at the same positions, and it
 * also updates the empty view. A pull or requestRefresh clears the noMore and loadingMore flags
 * and calls onRefresh. Scrolling down to the end calls loadMore, which sets loadingMore before
 * calling onLoadMore. The flags are kept until the caller reports back through stopLoadingMore or
 * onNoMore. Any change to the flags is drawn at once on every footer view created so far.
 */
package com.lannovia.exhibition.component.list;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表：SwipeRefreshLayout 包着 RecyclerView，列表末尾是 SimpleFooterView。
 * Reaching the end of the list while neither refreshing, loading nor out of data asks the
 * listener for more; the caller ends that with stopLoadingMore() or onNoMore().
 */
public class SwipeRecyclerView extends FrameLayout {

    /**
     * onCreateViewHolder, onBindViewHolder and onViewRecycled tell the footer apart from the
     * caller's rows only by this value.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final FrameLayout listContainer;
    /**
     * Holds every footer view ever created, so a change of state reaches whichever one is on
     * screen without a rebind.
     */
    private final List<SimpleFooterView> footerViews = new ArrayList<>();
    private View emptyView;

    private RecyclerView.Adapter adapter;
    private final FooterAdapter footerAdapter = new FooterAdapter();
    private OnLoadListener onLoadListener;

    private boolean loadingMore = false;
    private boolean noMore = false;
    private String noMoreMessage;

    /**
     * Registered on the caller's adapter. It forwards changes to the wrapping adapter, which
     * RecyclerView actually observes, so the caller can keep notifying its own adapter as usual.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            footerAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // The caller's rows keep their positions in the wrapper because the footer is last, so
            // ranges are passed on unchanged.
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            footerAdapter.notifyItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            footerAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are forwarded as a full refresh instead of a ranged move.
            footerAdapter.notifyDataSetChanged();
        }
    };

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listContainer = new FrameLayout(context);
        recyclerView = new RecyclerView(context);

        // The view tree is this > swipeRefreshLayout > listContainer > recyclerView, with the
        // empty view added later over the list inside listContainer.
        listContainer.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(listContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The refresh target is the container, so ask the list whether it can still scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return recyclerView.canScrollVertically(-1);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Triggers only on downward scrolling that has reached the bottom. A list too
                // short to scroll gives no dy and so never triggers.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setColorResource(@ColorRes int colorRes) {
        swipeRefreshLayout.setColorSchemeResources(colorRes);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        // Only a GridLayoutManager gets the wrapper. The lookup it already had is kept and still
        // decides the span of the caller's rows.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            // The footer takes a whole row.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, the footer spans 3 and other positions are passed to
                    // the earlier lookup.
                    return footerAdapter.isFooter(position) ? gridManager.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    /**
     * The adapter given here is returned by getAdapter(); the list shows it with the footer added.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Unregisters from the old adapter so its changes stop driving the wrapper.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // The RecyclerView always holds the wrapper, even when the caller's adapter is null, so
        // the footer row is always there.
        recyclerView.setAdapter(footerAdapter);
        footerAdapter.notifyDataSetChanged();
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        // Once a refresh ends, the empty view is checked again.
        if (!refreshing) {
            updateEmptyView();
        }
    }

    /**
     * Starts a refresh from code, as a pull would: the listener's onRefresh is called.
     * @param showRefreshing whether the refresh spinner is shown
     */
    public void requestRefresh(boolean showRefreshing) {
        if (showRefreshing) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Called directly because the listener must run whether or not the spinner is shown.
        startRefresh();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Shown over the list while the adapter holds no rows.
     */
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            listContainer.removeView(this.emptyView);
        }
        this.emptyView = emptyView;
        if (emptyView != null) {
            // Starts hidden, and the next data change or the end of a refresh decides whether it
            // shows.
            emptyView.setVisibility(GONE);
            listContainer.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Ends a load-more; the footer is hidden unless there is no more data.
     */
    public void stopLoadingMore() {
        loadingMore = false;
        updateFooters();
    }

    /**
     * Shows the message in the footer; no more loads are asked for until the next refresh.
     */
    public void onNoMore(String message) {
        loadingMore = false;
        noMore = true;
        noMoreMessage = message;
        updateFooters();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling turns the pull-to-refresh off.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    private void startRefresh() {
        // Clearing both flags lets load-more trigger again after a refresh and hides the footers.
        noMore = false;
        loadingMore = false;
        updateFooters();
        if (onLoadListener != null) {
            onLoadListener.onRefresh();
        }
    }

    private void loadMore() {
        if (loadingMore || noMore || isRefreshing() || onLoadListener == null) {
            return;
        }
        // An empty list never asks for more, so scrolling an empty view does not call onLoadMore.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Set before onLoadMore so repeated scroll callbacks do not ask again before the caller
        // answers.
        loadingMore = true;
        updateFooters();
        onLoadListener.onLoadMore();
    }

    private void updateFooters() {
        for (SimpleFooterView footerView : footerViews) {
            updateFooter(footerView);
        }
    }

    /**
     * Nothing shows under the list until loading more or running out of data.
     */
    private void updateFooter(SimpleFooterView footerView) {
        // noMore wins over loadingMore. A null message is shown as empty text.
        if (noMore) {
            footerView.setVisibility(VISIBLE);
            footerView.onNoMore(noMoreMessage == null ? "" : noMoreMessage);
        } else if (loadingMore) {
            footerView.setVisibility(VISIBLE);
            footerView.onLoadingMore();
        } else {
            footerView.setVisibility(GONE);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shows the caller's adapter and the footer as its last row.
     */
    private class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        boolean isFooter(int position) {
            // The footer is always the last position: with 5 caller rows, the count is 6 and
            // position 5 is the footer.
            return position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // With no caller adapter the count is 1, the footer alone.
            return (adapter == null ? 0 : adapter.getItemCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // When the caller's adapter is null, the only position is 0, which is the footer, so
            // that adapter is not dereferenced.
            return isFooter(position) ? TYPE_FOOTER : adapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                SimpleFooterView footerView = new SimpleFooterView(parent.getContext());
                // The same view is added to footerViews, so updateFooters reaches it from then on.
                footerViews.add(footerView);
                footerView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(footerView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (isFooter(position)) {
                // A footer that is rebound shows the current flags rather than the state it held
                // when recycled.
                updateFooter((SimpleFooterView) holder.itemView);
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // Footer holders belong to the wrapper and are not passed to the caller's adapter.
            if (holder.getItemViewType() != TYPE_FOOTER) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
