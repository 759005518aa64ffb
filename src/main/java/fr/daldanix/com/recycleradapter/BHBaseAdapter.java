/*
 * Base RecyclerView adapter that keeps rows of T in a list it owns, inflates a layout the subclass
 * picks and hands binding back to the subclass. When the list is empty and a state text is set, it
 * reports one extra row of type -1, a centred TextView showing that text, instead of data rows.
 * The data and state methods change the list or text and then refresh everything with
 * notifyDataSetChanged; taps go to the single registered listener.
 */
package fr.daldanix.com.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的通用adapter：子类给出布局和绑定；列表为空时可显示空页面或错误页面
 */
public abstract class BHBaseAdapter<T> extends RecyclerView.Adapter<BHBaseViewHolder> {
    /**
     * Must differ from 0, the type every data row gets, so onCreateViewHolder can tell the state
     * row apart.
     */
    private static final int TYPE_STATE = -1;

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    /**
     * Null means no state row; only addData resets it to null, and clearData leaves it as it was.
     */
    private String mStateText;
    private OnItemClickListener mOnItemClickListener;

    public BHBaseAdapter(Context context, View rootView) {
        mContext = context;
    }

    protected abstract int getLayoutResId(int viewType);

    protected abstract void onBindByViewHolder(BHBaseViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        // Data rows always report type 0, so getLayoutResId receives 0 unless a subclass overrides
        // this method.
        return mData.isEmpty() && mStateText != null ? TYPE_STATE : 0;
    }

    @Override
    public BHBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATE) {
            TextView state = new TextView(mContext);
            state.setGravity(Gravity.CENTER);
            state.setPadding(0, 120, 0, 120);
            state.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BHBaseViewHolder(state);
        }
        View view = LayoutInflater.from(mContext).inflate(getLayoutResId(viewType), parent, false);
        // Final so the click listener can capture it; the listener reads the layout position at
        // tap time, which stays correct after rows move.
        final BHBaseViewHolder holder = new BHBaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // 位置是在RecyclerView里的位置，含刷新头
                    mOnItemClickListener.onItemClick(BHBaseAdapter.this, v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BHBaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_STATE) {
            ((TextView) holder.itemView).setText(mStateText);
        } else {
            onBindByViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty list after setErrorView gives 1; an empty list with no state text
        // gives 0; three rows give 3 whatever the text.
        return mData.isEmpty() && mStateText != null ? 1 : mData.size();
    }

    public List<T> getData() {
        // Returns the live list, not a copy; changing it directly needs a notify call afterwards.
        return mData;
    }

    public void addData(List<T> data) {
        mStateText = null;
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setEmptyView() {
        mStateText = "暂无数据";
        notifyDataSetChanged();
    }

    public void setErrorView() {
        mStateText = "加载失败，下拉刷新重试";
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BHBaseAdapter adapter, View view, int position);
    }
}
