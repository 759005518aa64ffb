/*
 * Stand-in for com.jcodecraeer:xrecyclerview, which no registry here serves: a RecyclerView with a
 * pull-to-refresh header and a load-more footer, holding only the members this app calls.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final float PULL_TO_REFRESH = 150;

    private final TextView mHeader;
    private final TextView mFooter;
    private LoadingListener mLoadingListener;
    private boolean mLoadingMoreEnabled = true;
    private boolean mIsLoadingData;
    private boolean mIsRefreshing;
    private boolean mIsNoMore;
    private String mLoadingHint = "正在加载...";
    private String mNoMoreHint = "已经全部加载完毕";
    private float mDownY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header and footer are plain text views in this stub, unlike the library's arrow
        // refresh header and animated loading footer.
        mHeader = hintView(context);
        mHeader.setVisibility(GONE);
        mFooter = hintView(context);
        mFooter.setVisibility(GONE);
    }

    private static TextView hintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The style is ignored by this empty stub, while in the library it sets the animation style of
     * the header's refresh indicator.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The style is ignored by this empty stub, while in the library it sets the animation style of
     * the footer's load-more indicator.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setFootViewText(String loading, String noMore) {
        mLoadingHint = loading;
        mNoMoreHint = noMore;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mFooter.setVisibility(GONE);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void refreshComplete() {
        mIsRefreshing = false;
        mHeader.setVisibility(GONE);
        setNoMore(false);
    }

    public void loadMoreComplete() {
        mIsLoadingData = false;
        mFooter.setVisibility(GONE);
    }

    public void setNoMore(boolean noMore) {
        mIsLoadingData = false;
        mIsNoMore = noMore;
        mFooter.setText(mNoMoreHint);
        mFooter.setVisibility(noMore ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(new WrapAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && isOnTop() && e.getRawY() - mDownY > 0) {
                    mHeader.setText(e.getRawY() - mDownY > PULL_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
                    mHeader.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && isOnTop() && e.getRawY() - mDownY > PULL_TO_REFRESH
                        && !mIsRefreshing && mLoadingListener != null) {
                    mIsRefreshing = true;
                    mHeader.setText("正在刷新...");
                    mLoadingListener.onRefresh();
                } else if (!mIsRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isOnTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager layoutManager = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !mLoadingMoreEnabled
                || mIsLoadingData || mIsRefreshing || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 2) {
            mIsLoadingData = true;
            if (!mIsNoMore) {
                mFooter.setText(mLoadingHint);
                mFooter.setVisibility(VISIBLE);
            }
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Puts the header before and the footer after the app's own items, so an item's position in
     * this RecyclerView is its data index plus one.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View view = viewType == TYPE_HEADER ? mHeader : mFooter;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return new ViewHolder(view) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
